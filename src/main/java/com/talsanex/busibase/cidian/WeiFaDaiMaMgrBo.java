/*
 * Runs the SQL for the code-table action. It counts and pages rows under the alias tb, joins
 * TR_WF_WFLX_JC to add a type name, checks code uniqueness, and saves or deletes rows through
 * PublicBO. Queries are assembled from the table name and the caller's where clause. Writes close
 * the connection in a finally block, even when they throw.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeiFaDaiMaMgrBo extends BaseBO {

	private final Log log = LogFactory.getLog(getClass());

	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		// The caller's where clause refers to tb, so this alias must stay the same.
		String sql = "select count(1) as count from " + tablename + " tb " + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap) list.get(0);
			// The cast expects the count as a String before it is parsed. An empty result leaves
			// 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	public List<Object> getPageList(String tablename, String wheresql, int beginpage, int pagesize) {
		// The left join keeps rows whose wflx matches no type, giving them a null wflxname. tb.*
		// returns every column of the table.
		String sql = "select  tb.*,fl.name as wflxname from " + tablename + " tb "
				+ " left join TR_WF_WFLX_JC fl on fl.id = tb.wflx "
				+ wheresql;

		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	public int getCodeCount(String tablename, String code, String id) {
		int count = 0;
		// With an empty code, no code filter is added and every row is counted. A given id is left
		// out so an edited row does not match itself.
		String sql = "select count(1) as count from " + tablename + " where 1=1 ";
		if (!SystemUtil.isNull(code)) {
			sql += " and code = '" + code.replace("'", "''") + "'";
		}
		if (!SystemUtil.isNull(id)) {
			sql += " and id != '" + id.replace("'", "''") + "'";
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	public void insertOrUpdate(String tablename, HashMap<String, Object> domap, String addOrUpdate) throws Exception {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// The map is written exactly as the action built it, with the keys used as column
			// names.
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "id");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	// 删除表记录
	public void del(String tablename, String id) {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// A null id is sent as an empty string rather than being dropped from the clause.
			bo.delRowByWhereFromTable(conn, tablename, " where id='" + (id == null ? "" : id.replace("'", "''")) + "'");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * 查询该表的列表
	 */
	public List<Object> getCiDianList(String tablename) {
		String sql = "select tb.id as id,tb.name as text from " + tablename + "  tb";
		return dataBaseService.executeQuery(sql);
	}
}
