/*
 * Builds and runs SQL for the dictionary table named by its caller, using the dataBaseService
 * inherited from BaseBO. Reads go through executeQuery and executePageQuery over WHERE text built
 * by the action. Writes take a connection, hand it to PublicBO, and call closeConnection in a
 * finally block, so release happens whether or not the write throws.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HKMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 得到总条数
	 * 
	 * @param tablename
	 * @param wheresql
	 * @return
	 */
	public int getRowCount(String tablename, String wheresql){
		int count = 0;
		// wheresql must be empty or begin with " where", and any columns it names must use the
		// alias tb.
		String sql = "select count(1) as count from " + tablename + " tb " + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The cast relies on executeQuery returning the count column as a String; an empty
			// result leaves count at 0.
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
	public List<Object> getPageList(String tablename, String wheresql, int beginpage, int pagesize){
		String sql = "select  tb.* from " + tablename + " tb " + wheresql;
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
	public void insertOrUpdate(String tablename, HashMap<String, Object> domap, String addOrUpdate)
			throws Exception {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// The literal "id" tells PublicBO which column identifies the row to update; any
			// exception still reaches the caller after the finally block runs.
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
			// String.valueOf turns a null id into the text null, so the statement targets
			// id='null' instead of throwing here; quotes are doubled as in the action's filters.
			bo.delRowByWhereFromTable(conn, tablename, " where id='" + String.valueOf(id).replace("'", "''") + "'");
		} finally {
			dataBaseService.closeConnection();
		}
	}
}
