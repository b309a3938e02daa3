/*
 * Builds and runs the SQL for the traffic-condition dictionary through the dataBaseService
 * inherited from BaseBO, with the table name supplied by the caller and joined into each
 * statement. Counting and paging wrap caller-built WHERE text, and a separate query lists every
 * row's id and name. Insert, update and delete go through PublicBO on a connection that is closed
 * in a finally block, so it is released whether or not the statement throws.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字典——交通路况
 */
public class JTLuKuangLxMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 得到总条数
	 * 
	 * @param tablename
	 * @param wheresql
	 * @return
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		// wheresql must be empty or start with " where", and may name columns only through the
		// alias tb.
		String sql = "select count(1) as count from " + tablename + " tb "
				+ wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The cast relies on executeQuery returning the count column as a String; no rows
			// leaves the result at 0.
			count = Integer.parseInt((String) map.get("count"));

		}
		return count;
	}

	/**
	 * 分页查询
	 * 
	 * @param tablename
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	public List<Object> getPageList(String tablename, String wheresql,
			int beginpage, int pagesize) {
		String sql = "select  tb.* "
			 + " from " + tablename + " tb " + wheresql;
		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	/**
	 * 插入或修改一行
	 * 
	 * @param tablename
	 * @param domap
	 * @param addOrUpdate
	 * @throws Exception
	 */
	public void insertOrUpdate(String tablename, HashMap<String, Object> domap,
			String addOrUpdate) throws Exception {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// The literal "id" names the key column PublicBO uses to find the row to update;
			// exceptions reach the action after the connection is closed.
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "id");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * 删除一行
	 * @param tablename
	 * @param id
	 */
	public void del(String tablename, String id) {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// String.valueOf turns a null id into the text null, so the delete targets id='null'
			// instead of throwing; doubled quotes keep the id inside the literal.
			bo.delRowByWhereFromTable(conn, tablename, " where id='" + String.valueOf(id).replace("'", "''") + "'");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * 从词典表中获取id和名称列表
	 * @param tablename
	 * @return
	 */
	public List<Object> getCiDianList(String tablename) {
		// The aliases give each result row the keys id and text, taken from the id and name
		// columns.
		String sql = "select tb.id as id,tb.name as text from " + tablename
				+ "  tb";
		return dataBaseService.executeQuery(sql);
	}

}
