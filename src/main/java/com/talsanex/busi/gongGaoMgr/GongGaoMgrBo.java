/*
 * Runs the SQL for XT_GY_GGFS on behalf of the action classes, which pass in ready-made where
 * clauses. The count and page queries alias the table as g, while getGgByWheresql aliases it as
 * gg, so callers must match the alias. Writes and deletes take a connection from dataBaseService
 * and hand it to PublicBO, releasing it in a finally block.
 */
package com.talsanex.busi.gongGaoMgr;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 公告数据访问
 * 
 */
public class GongGaoMgrBo extends BaseBO{
	
	private final Log log = LogFactory.getLog(this .getClass());
	
	/**
	 * Doubles backslashes then single quotes and wraps the value in quotes; null yields the
	 * keyword null.
	 */
	private static String sqlLiteral(String value){
		if(value == null){
			return "null";
		}
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * 查询公告总量
	 * @param wheresql
	 * @return
	 */
	public int getGgCount(String wheresql){
		// Zero is returned when the query yields no row.
		int count = 0;
		String sql = "select count(1) as count from XT_GY_GGFS g "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size() > 0){
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			// The count value is cast to String before parsing.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
			
	/**
	 * 查询分页查询
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getGgPageList(String wheresql, int beginpage, int pagesize) {
		List list = new ArrayList();
		// The lookup tables are joined with left joins, so rows with no status, scope, category or
		// user match are still listed with null names. The where text, possibly ending in order
		// by, is appended after the joins.
		String sql = "select g.*,zt.name as ggztname,d.deptname as ggfwname,lb.name as jsrlbname,u1.name as fbrname,u2.name as shrname,u3.name as cxrname,to_char(g.fbsj,'yyyy-mm-dd hh24:mi') as fbsj,to_char(g.shsj,'yyyy-mm-dd hh24:mi') as shsj,to_char(g.cxsj,'yyyy-mm-dd hh24:mi') as cxsj "+
						"from XT_GY_GGFS g " +
						"left join XT_GY_GG_GGZT_JC zt on zt.id = g.ggztid " +
						"left join CF_Department d on d.deptid = g.ggfwid "+
						"left join CF_RYLB_JC lb on lb.id = g.jsrlbid " +
						"left join cf_user u1 on u1.userid = g.fbrid " +
						"left join cf_user u2 on u2.userid = g.shrid " +
						"left join cf_user u3 on u3.userid = g.cxrid " +
						" "+wheresql;
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	
	/**
	 * 新增或者修改
	 * @param doMap
	 * @throws Exception
	 */
	public void insertOrUpdateGg(HashMap<String, Object> doMap,String addOrUpdate) throws Exception {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// The row is written to XT_GY_GGFS with id as the key column, in the mode named by
			// addOrUpdate.
			bo.insertOrUpdateTable(conn, "XT_GY_GGFS", doMap, addOrUpdate, "id");
		} finally {
			// Runs even when the write throws, and the exception still reaches the caller.
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 删除公告
	 * @param id
	 */
	public void delGg(String id){
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			bo.delRowByWhereFromTable(conn, "XT_GY_GGFS", " where id="+sqlLiteral(id));
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 根据where条件查询公告
	 * @param wheresql
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<HashMap<String, Object>> getGgByWheresql(String wheresql){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Callers must refer to the table as gg in their where text, as the actions do with gg.id.
		String sql = "select * from XT_GY_GGFS gg "+wheresql;
		list = dataBaseService.executeQuery(sql);
		return list;
	}
}
