/*
 * Runs SQL for a caller-named table and caller-built where clause, reading through dataBaseService
 * and writing through PublicBO on a connection it obtains. Both writes close the connection in
 * finally, so it is released on success or failure, and exceptions reach the caller.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JtxhjShiDuanMgrBo  extends BaseBO {

	private final Log log = LogFactory.getLog(this.getClass());

	// 取table tablename 满足条件的行数
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from " + tablename + " tb " + wheresql; 
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The first row's count value is a String and is parsed to int; no rows leaves 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	// 取table tablename 满足条件的分页行数据
	public List<Object> getPageList(String tablename, String wheresql, int beginpage, int pagesize) {
		// to_char keeps only the yyyy-mm-dd part of ksrq and jsrq, although the action's add and
		// update parse a time as well.
		String sql = "select  tb.id,tb.name,tb.xhjid,to_char(tb.ksrq, 'yyyy-mm-dd') as ksrq,to_char(tb.jsrq, 'yyyy-mm-dd') as jsrq  from "
				+ tablename + " tb " + wheresql;
		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	// 新增 修改
	public void insertOrUpdate(String tablename, HashMap<String, Object> domap, String addOrUpdate) throws Exception {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "id");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	// 删除
	public void del(String tablename, String id) {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// The id is parsed as a long before it enters the SQL; bad input throws after the
			// connection opened, and finally still closes it.
			bo.delRowByWhereFromTable(conn, tablename, " where id=" + Long.parseLong(id.trim()));
		} finally {
			dataBaseService.closeConnection();
		}
	}
	//下拉框
	public List<Object> getCiDianList(String tablename) {

		// name is returned as text, giving id/text pairs.
		String sql = "select tb.id as id,tb.name as text from " + tablename + "  tb";

		return dataBaseService.executeQuery(sql);

	}
}
