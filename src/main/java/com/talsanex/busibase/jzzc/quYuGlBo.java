/*
 * Holds the area queries and writes behind quYuGlAction. They list area rows, count rows sharing a
 * code, and save or delete an area as a pair of rows in XT_JZ_ZC and XT_JZ_QY. The two rows share
 * one id: a save sends both statements in a single batch, then recalculates the tree sid when the
 * row is new or its code changed.
 */
package com.talsanex.busibase.jzzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.JZZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/* 区域管理BO类 */
public class quYuGlBo extends BaseBO {
	/* 日志 */
	private final Log log = LogFactory.getLog(this.getClass());
	
	/* 声明PublicBo */
	private final PublicBO publicBo = new PublicBO();
	
	/**
	 * 查询区域树
	 * @return
	 */
	public List<Object> getQuYuList() {
		// Returns every area-type row plus the root rows (parentid -1), with department and type
		// names added by left joins. Rows are ordered by id, so parents with lower ids come first.
		String sql ="select jz.id,jz.code,jz.name,jz.fullname,jz.jzzclxid,jz.parentid,jz.deptid,"
				+ "JZ.sid,JZ.cj,jz.memo,dept.deptname,zclx.name as jzzclxname from XT_JZ_ZC jz "
				+ "LEFT JOIN CF_DEPARTMENT dept on dept.deptid =  jz.deptid "
				+ "LEFT JOIN XT_JZ_ZCLX_JC zclx on zclx.id =  jz.jzzclxid where JZ.JZZCLXID ="+JZZCLX.QY+" or JZ.parentid = -1 "
				+"order by jz.id asc";
		return dataBaseService.executeQuery(sql);
	}
	
	/**
	 * 查询同编号(排除自身)的记录数
	 * @param jzmap
	 * @return
	 */
	public int getCodeCount(HashMap<String, Object> jzmap) {
		int count = 0;
		List<Object> list = new ArrayList<Object>();
		String sql = "select count(1) as count from xt_jz_zc jz where 1=1";
		String code = (String) jzmap.get("code");
		if(!SystemUtil.isNull(code)){
			// Quotes are doubled so the code stays one SQL literal. Without a code, the count is
			// not filtered by code at all.
			sql += " and jz.code='"+code.replace("'", "''")+"'";
		}
		String id = (String) jzmap.get("id");
		// id只允许数字
		if(!SystemUtil.isNull(id) && id.matches("\\d+")){
			sql += " and jz.id!="+id;
		}
		list = dataBaseService.executeQuery(sql);
		// A count query always returns exactly one row. The driver returns its value as a String,
		// which is then parsed.
		HashMap<String, Object> map = (HashMap) list.get(0);
		count = Integer.parseInt((String) map.get("count"));
		return count;
	}
	
	/**
	 * 新增或修改区域
	 * @param jzmap
	 * @param addorupdate
	 * @throws Exception 
	 */
	public void insertOrUpdateQy(HashMap<String, Object> jzmap,
			String addorupdate) throws Exception {
		List<String> sqllist = new ArrayList<String>();
		//区域表map
		HashMap<String, Object> qymap = new HashMap<String, Object>();
		
		boolean bupdatesid = true;
		
		int id = -1;
		if(addorupdate.equals("add")){
			// A new key is taken from getTableKeyId and written into both maps, so the composition
			// row and the area row share the same id.
			id = getTableKeyId("xt_jz_zc");
			jzmap.put("id", id);
			qymap.put("id", id);
			qymap.put("memo", jzmap.get("memo"));
			
		}else{
			id = Integer.valueOf(jzmap.get("id").toString());
			qymap.put("id", jzmap.get("id"));
			qymap.put("memo", jzmap.get("memo"));
			// When the code is unchanged on update, the sid is left alone. Adds always recompute
			// it.
			if(jzmap.get("oldcode").equals(jzmap.get("code"))){
				bupdatesid = false;
			}
			// oldcode is only for comparison, so it is removed before jzmap is turned into SQL.
			jzmap.remove("oldcode");
		}
		String sql1 = publicBo.getInsertOrUpdateSqlByRequestMap("xt_jz_zc", jzmap, addorupdate, "id");
		String sql2 = publicBo.getInsertOrUpdateSqlByRequestMap("XT_JZ_QY", qymap, addorupdate, "id");
		sqllist.add(sql1);
		sqllist.add(sql2);
		//事务处理
		if(sqllist.size()>0){
			// Both statements go through one execLongBatch call, so the composition row and the
			// area row are written together.
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
		if(bupdatesid){
			// The sid is set only after the batch has run, so the new or updated row already
			// exists when setJzSidByKeyId looks it up by id.
			setJzSidByKeyId(id);
		}
		
	}
	
	/**
	 * 删除建筑组成记录和区域记录
	 * @param jzid(区域)
	 * @throws Exception 
	 */
	public void delJz(String jzid,String qyid) throws Exception {
		// id只允许数字
		if (jzid == null || !jzid.matches("\\d+") || qyid == null || !qyid.matches("\\d+")) {
			throw new IllegalArgumentException("id格式不正确");
		}
		String[] sql = new String[2];
		sql[0] = "delete from XT_JZ_ZC where id="+jzid;
		sql[1] = "delete from XT_JZ_QY where id="+qyid;
		// The two deletes run as one batch, removing the composition row and its area row
		// together.
		dataBaseService.execLongBatch(sql);
	}

}
