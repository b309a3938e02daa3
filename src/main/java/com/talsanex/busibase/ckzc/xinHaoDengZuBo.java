/*
 * Data access for a signal-light-group asset whose rows in XT_CK_ZC, XT_CK_SB and XT_CK_SB_HLDZ
 * share one id. getCount and getPage take the same caller-built where clause, so a caller counts
 * first and then fetches one page of joined rows. insertOrUpdate and delete write all three tables
 * through one execLongBatch call. getCodeCount and getCkZcByWhere let a caller check code
 * uniqueness and existence in XT_CK_ZC before writing.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class xinHaoDengZuBo extends BaseBO {
	private Log log = LogFactory.getLog(getClass());
	private PublicBO pbo = new PublicBO();// 公共
	
	/**
	 * The where clause may use the aliases led, sb and cktree. The count arrives as a string under
	 * the first row's "count" key and is parsed, and a null or empty result gives 0.
	 */
	public int getCount(String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from XT_CK_SB_HLDZ led  left join XT_CK_SB sb on sb.id = led.id  left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid "+ wheresql;
		 List<Object> list = dataBaseService.executeQuery(sql);
		 if(list!=null && list.size()>0){
			 HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			 count = Integer.parseInt((String) map.get("count"));
		 }
		return count;
	}

	/**
	 * wheresql is appended directly after sb.csid, so it must begin with a space. Because
	 * CKZCLXID=4 sits in the join condition, light-group rows whose base row has another type
	 * still come back, with sb columns null. ZT and ENABLED values 0 and 1 become display labels,
	 * and any other value becomes an empty string.
	 */
	public List<Object> getPage(String wheresql, int beginpage, int pagesize) {
		String sql = "select " +
				" ck.TXCSFSID,ck.TXCSXYLXID,sccj.name as sccjname,txzt.name as txztname," +
				"sb.id,sb.name,sb.code,sb.fullname,sb.ckzclxid,sb.parentid,sb.deptid," +
				"sb.jzzcid,sb.dlgxzcid,sb.sccjid,sb.mph,sb.xh,sb.azwz,sb.sbtxztid," +
				"sb.csid,to_char(sb.zhtxsj, 'yyyy-mm-dd') as zhtxsj ,sb.qslc,sb.jslc," +
				"sb.gisid,sb.jd,sb.wd,sb.gd,to_char(sb.tcsj, 'yyyy-mm-dd') as tcsj," +
				"sb.sid,sb.cj,sb.memo,jz.name as jzzcname,d.deptname," +
				"sb.zt as zt,sb.enabled as enabled," +
				"CASE sb.ZT when 0 then '初始化' when 1 then '正在使用' ELSE '' END as ledzt," +
				"CASE sb.ENABLED when 0 then '可用' when 1 then '不可用' ELSE '' END as ledenabled," +
				"ljzt.name as csname," +
				"xhdz.tcrq,xhdz.ws,xhdz.status, " +
				"xhdz.angle, cktree.name parentname  from" +
				" XT_CK_SB_HLDZ xhdz " +
				" left join XT_CK_SB sb on sb.id = xhdz.id and (CKZCLXID=4) " +
				" left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid " +
				" left join CF_DEPARTMENT d on d.deptid = sb.deptid " +
				" left join XT_CK_ZC ck on ck.id = xhdz.id " +
				"left join XT_JZ_ZC jz on jz.id = sb.jzzcid " + 
				"left join XT_SCCJ_JC sccj on sccj.id = ck.SCCJID " + 
				"left join XT_SB_TXZT_JC txzt on txzt.id = sb.SBTXZTID " + 
				"left join XT_TX_WLLJZT_JC ljzt on ljzt.id = sb.csid"+
				wheresql;
		
		return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}
	
	/**  
	* @Description: 插入或更新
	*/
	public void insertOrUpdate(HashMap<String,Object> ckmap, HashMap<String,Object> sbmap, HashMap<String,Object> xhdzmap,String addOrUpdate,String oldCode) throws Exception{
		String[] sql = new String[3];
		// bupdatesid stays true for every add and for an update whose code differs from oldCode,
		// so the sid refresh below runs only when the code may have changed.
		boolean bupdatesid = true;
		int id = -1;
		// On add a new key comes from getTableKeyId for XT_CK_ZC. On update the id is read from
		// ckmap as a string, so the caller must put it there.
		if(addOrUpdate.equals("add")){
			 id = getTableKeyId("XT_CK_ZC");
			 ckmap.put("id", id);
		}else{
			 id = Integer.parseInt((String) ckmap.get("id"));
			 if(oldCode.equals(ckmap.get("code"))){
				 bupdatesid = false;
			 }
		}
		
		// The same id goes into all three maps, so the three generated statements address one
		// asset.
		sbmap.put("id", id);
		xhdzmap.put("id", id);
		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_HLDZ", xhdzmap, addOrUpdate, "id");

		dataBaseService.execLongBatch(sql);
		
		if(bupdatesid){
			// 更新基础数据层里的编码（Sid）
			setCkSidByKeyId(id);
		}
	}
	
	/**  
	* @Description: 删除数据表里的指定数据
	*/
	public void delete(String id) throws Exception {
		// The most specific row is deleted first and the shared XT_CK_ZC row last. A non-numeric
		// id throws NumberFormatException before any SQL is built.
		String[] sql = new String[3];
		long key = Long.parseLong(id);
		sql[0] = "delete from XT_CK_SB_HLDZ where id="+key;
		sql[1] = "delete from XT_CK_SB where id="+key;
		sql[2] = "delete from XT_CK_ZC where id="+key;

		dataBaseService.execLongBatch(sql);
	}

	/**
	 * @Title: getCodeCount
	 * @Description: 返回Code重复个数 
	 */
	public int getCodeCount(String code,String id) {
		// Single quotes in code are doubled, so A'1 becomes 'A''1'. A given id is excluded, so an
		// edited asset does not count its own code. With both blank, every XT_CK_ZC row is
		// counted.
		int count=0;
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql += " and code = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			sql += " and id != "+Long.parseLong(id);
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 按条件查询测控资产
	 */
	public List<Object> getCkZcByWhere(String wheresql) {
		String sql = "select * from XT_CK_ZC "+wheresql;
		return dataBaseService.executeQuery(sql);
	}
}
