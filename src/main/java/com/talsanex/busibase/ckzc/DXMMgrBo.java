/*
 * SQL layer for component records held in XT_CK_ZC, XT_CK_SB and XT_CK_SB_DXM, all three sharing
 * one id. Reads go through the inherited dataBaseService. Writes use PublicBO to generate one
 * statement per table, then run the statements together in a single batch. Ids from requests are
 * normalised through toNumericId before being concatenated into SQL.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DXMMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * Generates the insert or update statement for a table from a column map.
	 */
	PublicBO bo = new PublicBO();
	public List<Object> getTreeList(){
		// AND binds tighter than OR, so this returns rows of type 19–20 plus every root row
		// (parentid -1) of any type.
		String sql = "SELECT cktree.id,cktree.code,cktree.name,cktree.fullname,cktree.ckzclxid,cktree.parentid,cktree.deptid,cktree.jzzcid,cktree.sid" +
				" from XT_CK_ZC_TREE cktree" +
				" where 1=1 and cktree.ckzclxid >=19 and cktree.ckzclxid <=20 or cktree.parentid = -1";
		return dataBaseService.executeQuery(sql);
	}
	 /**
	  * 方法描述： 查询记录数
	  * @param wheresql
	  * @return
	  */
	 public int getRowCount(String wheresql){
		 int count = 0;
		 // wheresql is appended unchanged, so it must start with "where" and may use the aliases
		 // ck and dxm.
		 String sql = "select count(1) as count from XT_CK_SB_DXM dxm left join XT_CK_ZC ck on ck.id = dxm.id "+ wheresql;
		 List<Object> list = dataBaseService.executeQuery(sql);
		 if (list.size() > 0) {
			 HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			 // Casts the value to String, so this relies on executeQuery returning column values
			 // as strings.
			 count = Integer.parseInt((String) map.get("count"));
		 }
		 return count;
	 }
	 
	 /**
	  * beginpage is a row offset, not a page number; the action passes (pageNo-1)*pagesize.
	  */
	 public List<Object> getPageList(String wheresql, int beginpage, int pagesize){
		 String sql="select btl.bandrate as btlname,zclx.name as zclxname,dept.deptname,sb.id,sb.name,sb.code,sb.fullname,sb.ckzclxid,sb.parentid,sb.deptid,sb.jzzcid,sb.xh,sb.sid,sb.zt,sb.enabled,sb.memo,jz.name as jzzcname,"
				+"dxm.comno,dxm.band,dxm.parity,dxm.simid,dxm.pn,to_char(dxm.jlsj,'yyyy-mm-dd') as jlsj,dxm.udsize,dxm.ddsize,dxm.usnum,dxm.dsnum,dxm.csid"
				+" FROM XT_CK_SB_DXM dxm LEFT JOIN XT_CK_ZC ck ON ck.id = dxm.id left join CF_DEPARTMENT dept on dept.deptid = ck.deptid LEFT JOIN XT_JZ_ZC jz on jz.id = ck.jzzcid"
				+" LEFT JOIN XT_CK_SB sb ON sb.id = dxm.id left join XT_TX_RS232_BTL_JC btl on btl.id = dxm.band left join XT_CK_ZCLX_JC zclx on zclx.id = ck.ckzclxid"+wheresql; 
		 return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	 }
	 
	 public int getCodeCount(String code, String id) {
		int count = 0;
		String sql = "SELECT count(1) as count FROM XT_CK_ZC ck where 1=1 ";
		if (!SystemUtil.isNull(code)) {
			sql += " and ck.code='" + code.replace("'", "''") + "'";
		}
		if (!SystemUtil.isNull(id)) {
			// Excluding the record's own id lets an update keep its code; a non-numeric id throws
			// NumberFormatException.
			sql += " and ck.id!=" + toNumericId(id);
		}
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			count =  Integer.valueOf(list.get(0).get("count").toString());
		}
		return count;
	  }
	 
	 public void insertOrUpdateDxm(HashMap<String, Object> ckmap, HashMap<String, Object> sbmap, 
			 HashMap<String, Object> dxmmap, String addorupdate) throws Exception{
		/*「增加或者修改之前建议用getCodeCount查询该终端的编号是否重复，如果重复有提示（请确定不是同一条数据）」*/ 
		List<Integer> ids = new ArrayList<Integer>();
		String sql1 = "";
		String sql2 = "";
		String sql3 = "";
		List<String> sqllist = new ArrayList<String>();
		if (addorupdate.equals("add")) {
			// On add, one new key from XT_CK_ZC is given to all three maps, so the rows stay
			// linked by id.
			int id = getTableKeyId("XT_CK_ZC");
			ids.add(id);
			ckmap.put("id",id);
			sbmap.put("id",id);
			dxmmap.put("id",id);
		}else {
			int id = Integer.valueOf((ckmap.get("id")).toString());
			// On update, sid is recomputed only when the code changed; ckmap must carry both id
			// and oldCode.
			if (!ckmap.get("oldCode").equals(ckmap.get("code"))) {
				ids.add(id);
			}
			// oldCode is removed so it is not written as a column.
			ckmap.remove("oldCode");
			sbmap.remove("oldCode");
			dxmmap.put("id",id);
			 
		}
		sql1 = bo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addorupdate, "id");
		 sql2 = bo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addorupdate, "id");
		 sql3 = bo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_DXM", dxmmap, addorupdate, "id");
		 sqllist.add(sql1);
		 sqllist.add(sql2);
		 sqllist.add(sql3);
		if (sqllist.size() > 0) {
			// The three statements run in one batch, in the order XT_CK_ZC, XT_CK_SB,
			// XT_CK_SB_DXM.
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
		if (ids.size() > 0) {
			for (Integer id : ids) {
				// Runs after the batch, so the row it updates already exists.
				setCkSidByKeyId(id); // 设置CK_SID
			}
		}
	 }
	 /**
	  * Removes the shared id from all three tables in one batch.
	  */
	 public void del(String id) throws Exception{
			String numericId = toNumericId(id);
			String[] sql = new String[3];
			sql[0] = "delete from XT_CK_ZC where id=" + numericId;
			sql[1] = "delete from XT_CK_SB where id=" + numericId;
			sql[2] = "delete from XT_CK_SB_DXM where id=" + numericId;
			dataBaseService.execLongBatch(sql);
		}
	 
	 public int findOneById(String id) {
			int count = 0;
			String sql = "Select count(1) as count from XT_CK_ZC where id=" + toNumericId(id);
			List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
			if (list.size() > 0) {
				count = Integer.valueOf(list.get(0).get("count").toString());
			}
			return count;
		}
	 
	 /** 
	     * 方法描述：获取波特率下拉框
	     * 
	     * @return
	     */
		public List<Object> getBandRate() {
			String sql = "select btl.id as id,btl.bandrate as text from XT_TX_RS232_BTL_JC btl";
			return dataBaseService.executeQuery(sql);
		}

		private static String toNumericId(String id) {
			// Trims and round-trips through long, so " 0042 " becomes "42"; null or non-numeric
			// input throws.
			return String.valueOf(Long.parseLong(id.trim()));
		}
	
}
