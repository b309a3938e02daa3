/*
 * Reads and writes camera device records that span four tables sharing one id: XT_CK_ZC, XT_CK_SB,
 * XT_CK_SB_SP_SXJ and XT_CK_SB_SP_SXJ_TR. Every method builds SQL as a string and runs it through
 * the dataBaseService inherited from BaseBO. The count and page queries use the same joins, so a
 * total and its page rows describe the same set. Saves and deletes send all four statements in one
 * batch.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class liuLiangSheXiangJiBo extends BaseBO {
	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();


	//获取树形
	public List<HashMap<String,Object>> getCkZcTreeList(String wheresql){
		// The base query already has a where clause, so a wheresql passed in must start with " and
		// ...". It keeps node 7 and its children, children of 8 whose type is not CKZCLX.DCLYQ,
		// and nodes with parentid -1, and drops node 13.
		String sql = "select * from XT_CK_ZC_Tree where (id=7 or parentid=7 or (parentid=8 and ckzclxid != "+CKZCLX.DCLYQ+") or parentid=-1) and id<>13";
		if(!SystemUtil.isNull(wheresql)){
			sql += wheresql;
		}
		return dataBaseService.executeQuery(sql);
	}
	
	//查询摄像机count
	public int getSheXiangJiCount(String wheresql){
		int count = 0;
		// The inner join on XT_CK_SB_SP_SXJ_TR counts only cameras that have a row there. wheresql
		// goes after the joins, so it must start with " where" and may use the aliases sxj, sb, d,
		// j, cktree and llsxj.
		String sql = "select count(1) as count from XT_CK_SB_SP_SXJ sxj  left join XT_CK_SB sb on sb.id = sxj.id left join CF_DEPARTMENT d on d.deptid = sb.deptid left join XT_JZ_ZC j on j.id = sb.jzzcid left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid  inner join XT_CK_SB_SP_SXJ_TR llsxj on sxj.id = llsxj.id " + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list!=null && list.size()>0){
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			// The cast assumes the service returns column values as strings.
			count = Integer.parseInt((String) map.get("count"));

			}
		return count;
	}
	
	//查询摄像机
	public List<Object> getSheXiangJiPage(String wheresql,int beginpage,int pagesize){
		// This uses the same joins as getSheXiangJiCount, plus lookups for the vendor, sync status
		// and link status names. Dates come back as yyyy-mm-dd text, and CASE turns zt, enabled
		// and ISSHIPIN codes 0/1 into display labels. wheresql may end with an order by.
		String sql = "select ck.TXCSFSID,ck.TXCSXYLXID,sccj.name as sccjname,txzt.name as txztname,ljzt.name as csname,sb.id,sb.name,sb.code,sb.fullname,sb.ckzclxid,sb.parentid,sb.deptid,sb.jzzcid,sb.sccjid,sb.mph,sb.xh,sb.azwz,sb.sbtxztid,sb.csid,to_char(sb.zhtxsj,'yyyy-mm-dd') as zhtxsj,sb.qslc,sb.jslc,sb.gisid,sb.jd,sb.wd,sb.gd,to_char(sb.tcsj,'yyyy-mm-dd') as tcsj,sb.sid,sb.cj,sb.zt as zt,sb.enabled,sb.memo,sxj.nwip,sxj.nwport,sxj.nwwebport,sxj.wwip,"
			+ " sxj.wwport,sxj.wwwebport,sxj.username,sxj.password,sxj.td,sxj.csid as sxjcsid,sxj.ws,d.deptname,j.name as jzzcname,cktree.name ckzcname ,llsxj.ISSHIPIN,llsxj.TDID_DH,llsxj.DevCode_HX,llsxj.DevID_DH,llsxj.DevID_HX,"
			+ "CASE sb.ZT when 0 then '初始化' when 1 then '正常' ELSE '' END as sxjzt,CASE sb.ENABLED when 0 then '启用' when 1 then '禁用' ELSE '' END as sxjenabled ,case llsxj.ISSHIPIN when 0 then '是' when 1 then '否' else '' end as isshipinname  from "
			+ "XT_CK_SB_SP_SXJ sxj  left join XT_CK_SB sb on sb.id = sxj.id  left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid  left join CF_DEPARTMENT d on d.deptid = sb.deptid  left join XT_JZ_ZC j on j.id = sb.jzzcid  "
			+ "inner join XT_CK_SB_SP_SXJ_TR llsxj on llsxj.id = sxj.id  left join XT_CK_ZC ck on ck.id = sxj.id left join XT_SCCJ_JC sccj on sccj.id = ck.SCCJID left join XT_SB_TXZT_JC txzt on txzt.id = sb.SBTXZTID left join XT_TX_WLLJZT_JC ljzt on ljzt.id = sb.csid"+ wheresql;
		return dataBaseService.executePageQuery(sql,beginpage,pagesize);
	}
	
	//添加或修改
	public void insertOrUpdateSxj(HashMap<String, Object> ckmap, HashMap<String, Object> sbmap, HashMap<String, Object> sxjmap, HashMap<String, Object> llsxjmap, String addOrUpdate) throws Exception{
		// On "add", one new key from XT_CK_ZC becomes the id of all four rows. On update the id
		// comes from ckid, and the sid is reset only when the code changed. For example, oldCode
		// "A1" and code "A1" leave bupdatesid false. The helper keys ckid and oldCode are removed
		// so they are not passed into the generated SQL.
		String[] sql = new String[4];
		boolean bupdatesid = true;
		int id = -1;
		if(addOrUpdate.equals("add")){
			id =  this.getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
		}else{
			// ckid must be a numeric string, or parseInt throws before anything is written.
			id = Integer.parseInt((String) ckmap.get("ckid"));
			ckmap.put("id", id);

			// On update, ckmap must carry oldCode.
			if(ckmap.get("oldCode").equals(ckmap.get("code"))){
				bupdatesid = false;
			}
			ckmap.remove("ckid");
			ckmap.remove("oldCode");
			sbmap.remove("oldCode");
}
		sbmap.put("id", id);
		sxjmap.put("id", id);
		llsxjmap.put("id", id);
		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate,"id");
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate,"id");
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_SP_SXJ", sxjmap, addOrUpdate,"id");
		sql[3] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_SP_SXJ_TR", llsxjmap, addOrUpdate,"id");
		dataBaseService.execLongBatch(sql);
		//id作为系统id更新
		if(bupdatesid)this.setCkSidByKeyId(id);
	}
	//删除
	public void deleteSxj(String id) throws Exception{
		String[] sql = new String[4];
		// Parsing and reformatting reduces the id to plain digits, so " 42 " becomes "42". A
		// non-numeric id throws before any delete runs.
		id = String.valueOf(Long.parseLong(id.trim()));
		sql[0] = "delete from XT_CK_SB_SP_SXJ where id=" + id;
		sql[1] = "delete from XT_CK_SB where id=" + id;
		sql[2] = "delete from XT_CK_ZC where id=" + id;
		sql[3] = "delete from XT_CK_SB_SP_SXJ_TR where id=" + id;
		dataBaseService.execLongBatch(sql);
	}
	//编号验重
	public int getCodeCount(String code,String id){
		int count = 0;
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		if(!SystemUtil.isNull(code)){
			// Single quotes are doubled, so O'Neil is matched as 'O''Neil'.
			sql += " and code = '" + code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			// Passing the record's own id leaves it out of the count, so an update that keeps its
			// code finds no duplicate. With both arguments empty, every row is counted.
			sql += " and id != " + Long.parseLong(id.trim());
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
		
	}
	//根据条件查询CK_ZC
	public List<Object> getCkZcByWhere(String wheresql){
		// wheresql must begin with " where" or be empty.
		String sql = "select * from XT_CK_ZC "+wheresql;
		return dataBaseService.executeQuery(sql);
	}
	

}
