/*
 * Reads, writes and deletes records kept in XT_JZ_ZC, each paired with a row in XT_JZ_DL_LD_SXX_CD
 * that shares the same id, and serves id/text lists for lookups. Callers are expected to check
 * getCodeCount and findCheDaoSxByid before calling insertOrUpdateCD. insertOrUpdateCD writes both
 * rows in a single batch and then refreshes sid through setJzSidByKeyId. Every id placed into SQL
 * text here passes through toIdLiteral first.
 */
package com.talsanex.busibase.jzzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.JZZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ceDaoGlBo extends BaseBO {
	/**
	 * Shared helper that turns a column map into an insert or update statement for a named table.
	 */
	PublicBO bo = new PublicBO();
	public List<Object> findAllSxxList(String wheresql) {
		// wheresql is appended verbatim, so the caller supplies the leading "where" and any
		// quoting; the left joins keep records that have no link row.
		String sql = "select jz.id,jz.name,jz.fullname,jz.code,jz.parentid,jz.deptid,jz.sid,jz.jzzclxid,jz.memo,zclx.name as jzzclxname,dept.deptname,sxx.sxxid,sxjc.name as sxxname,fx.id as fxid,fx.name as fxname from XT_JZ_ZC jz LEFT JOIN CF_DEPARTMENT dept on dept.deptid = jz.deptid left join XT_JZ_ZCLX_JC zclx on zclx.id = jz.jzzclxid  left join XT_JZ_DL_LD_SXX sxx on sxx.id = jz.id left join XT_JZ_DL_SXX_JC sxjc on sxjc.id = sxx.sxxid left join TR_ZP_FXBM_JC fx on fx.id = sxx.fxid  " + wheresql;
		return dataBaseService.executeQuery(sql);
	}
	public List<Object> findAllCheDaoList(String wheresql) {
		String sql = "select jz.id,jz.id,jz.name,jz.fullname,jz.code,jz.parentid,jz.deptid,jz.sid,jz.jzzclxid,jz.memo,zclx.name as jzzclxname,dept.deptname,cd.cdsxid,cdsx.code as cdcode,cdsx.name as cdname from XT_JZ_ZC jz left join CF_DEPARTMENT dept on dept.deptid = jz.deptid left join XT_JZ_ZCLX_JC zclx on zclx.id = jz.jzzclxid  left join XT_JZ_DL_LD_SXX_CD cd on cd.id = jz.id left join XT_JZ_DL_CDSX_JC cdsx on cdsx.id = cd.cdsxid " + wheresql;
		return dataBaseService.executeQuery(sql);
	}
	public void insertOrUpdateCD(HashMap<String, Object> jzmap,String addorupdate) throws Exception {
		//取出JZ的map，封装为insert或update语句/
		List<String> sqllist = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		HashMap<String, Object> cdmap = new HashMap<String, Object>();
		// The type column is forced here, whatever the request sent.
		jzmap.put("jzzclxid", JZZCLX.CD);
		if (addorupdate.equals("add")) {
			// One fresh key serves both tables, which keeps the two rows joined on id.
			int id = getTableKeyId("XT_JZ_ZC");
			ids.add(id);
			jzmap.put("id", id);
			
			cdmap.put("id", id);
			cdmap.put("cdsxid",jzmap.get("cdsxid"));
			
			//名称
			int cdsxid = Integer.valueOf(jzmap.get("cdsxid").toString());
			switch (cdsxid) {
			case 1:
				jzmap.put("name", "车道1");
				break;
			case 2:
				jzmap.put("name", "车道2");
				break;
			case 3:
				jzmap.put("name", "车道3");
				break;
			case 4:
				jzmap.put("name", "车道4");
				break;
			default:
				break;
			}
			// cdsxid belongs only to the second table, so it is taken out before jzmap becomes
			// XT_JZ_ZC SQL.
			jzmap.remove("cdsxid");
		} else {
			int id = Integer.valueOf(jzmap.get("id").toString());
			//编号有变化 更新sid
			if (!jzmap.get("oldcode").equals(jzmap.get("code"))) {
				ids.add(id);
			}
			
			cdmap.put("id", id);
			cdmap.put("cdsxid", jzmap.get("cdsxid"));
			
			// These helper keys must not reach the generated XT_JZ_ZC statement.
			jzmap.remove("oldcode");
			jzmap.remove("cdsxid");
			jzmap.remove("oldcdsxid");
		}
		String sql1 = bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addorupdate, "id");
		String sql2 = bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX_CD", cdmap, addorupdate, "id");
		sqllist.add(sql1);
		sqllist.add(sql2);	
		if(sqllist.size() > 0)
		{
			// Both statements go in one batch call, so the two tables are written together.
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));  	
		} 
		if (ids.size() > 0) {
			// Runs only after the batch, so the row with its new code is already stored when
			// setJzSidByKeyId is called; at most one id is ever queued.
			for (int id : ids) {
				//id 变化成功 更新sid
				setJzSidByKeyId(id);
			}
		}		
	}
	
	
	public void delCheDao(String id) throws Exception{
		List<Object> sqllist = new ArrayList<Object>();
		
		// Parsing first means a non-numeric id throws before any delete runs.
		String key = toIdLiteral(id);
		String sql1 = "delete from XT_JZ_ZC jz where jz.id ="+key;
		String sql2 = "delete from XT_JZ_DL_LD_SXX_CD cd where cd.id ="+key;
		sqllist.add(sql1);
		sqllist.add(sql2);
		
		if (sqllist.size() > 0) {
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
	}
	/**
	 * Returns how many other records already use the given code, so 0 means the code is free;
	 * without an id every match counts (add), with an id the record itself is excluded (update).
	 */
	public int getCodeCount(HashMap<String, Object> jzmap) {
		int count = 0;
		String sql = "select count(1) as count from XT_JZ_ZC jz where 1=1";
		String code = (String) jzmap.get("code");
		if (!SystemUtil.isNull(code)) {
			// Single quotes are doubled, so A'1 becomes 'A''1'.
			sql += " and jz.code='" + code.replace("'", "''") + "'";
		}
		String id = (String) jzmap.get("id");
		if (!SystemUtil.isNull(id)) {
			sql += " and jz.id!=" + toIdLiteral(id);
		}
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			Map map=(Map)list.get(0);
			count=Integer.valueOf(map.get("count").toString());
		}
		return count;
	}
	/**
	 * 在添加车道之前先查询出这个路段下所有的车道 看是否有车道为当前添加的车道
	 * @param jzmap
	 * @param addorupdate 
	 * @return
	 */
	public HashMap<String, Object> findCheDaoSxByid(HashMap<String, Object> jzmap, String addorupdate) {
		// Lists the cdsxid of every child of this type under the given parentid.
		String sql = "select CD.CDSXID from XT_JZ_ZC jz LEFT JOIN XT_JZ_DL_LD_SXX_CD cd on CD.id = JZ.id LEFT JOIN XT_JZ_DL_CDSX_JC cdsx on cdsx.id = cd.cdsxid where JZ.JZZCLXID ="+JZZCLX.CD+" and JZ.PARENTID ="+ toIdLiteral(jzmap.get("parentid"));
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// cdnum is the number of such children, and isexist turns true on the first equal cdsxid;
		// for example, existing values 1 and 3 with a new 3 give cdnum 2 and isexist true.
		map.put("cdnum", list.size());
		map.put("isexist", false);
		//逐个比较已有车道的车道属性
		int cdsxid= Integer.valueOf(jzmap.get("cdsxid").toString());
		if (list.size() > 0) {
			for (HashMap<String, Object> tmap:list) {
				int cdsx = Integer.valueOf(tmap.get("cdsxid").toString());
				if (cdsxid == cdsx) {
					map.put("isexist", true);
					break;
				}
			}
		}
		return map;
	}
	public List<Object> getCheDaoList() {
		// The id/text aliases give rows shaped for a selection list.
		String sql = "select cd.id as id,cd.name as text from XT_JZ_DL_CDSX_JC cd";
		return dataBaseService.executeQuery(sql);
	}
	public List<Object> getFxList() {
		String sql = "SELECT fx.id as id,fx.name as text from TR_ZP_FXBM_JC fx";
		return dataBaseService.executeQuery(sql);
	}
	/**
	 * Trims, parses as long and prints the number back, so " 007 " becomes "7"; null or non-digit
	 * input throws NumberFormatException.
	 */
	private static String toIdLiteral(Object value) {
		return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
	}
}
