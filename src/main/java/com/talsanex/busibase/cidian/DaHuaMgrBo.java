/*
 * Builds and runs the SQL for a table whose name the caller supplies. The table is aliased tb, so
 * the caller's where and order clauses can refer to tb. columns. Writes open a connection, pass it
 * to PublicBO and close it in finally.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DaHuaMgrBo extends BaseBO{
	private final Log log = LogFactory.getLog(this.getClass());
	public DaHuaMgrBo(){}
	/**
	 * 得到信息总行数
	 * */
	public int getRowCount(String tablename,String wheresql){
		int count = 0;
		String sql = "select count(1) as count from "+tablename+" tb "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map = (HashMap)list.get(0);
			// The count arrives as a String under the key count and is parsed; an empty result
			// leaves 0.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	/**
	 * 得到分页信息
	 * @param tablename 表名
	 * @param wheresql 条件
	 * @param beginpage 起始页
	 * @param pagesize 页面大小
	 * @return list 返回数据集
	 * */
	public List<Object> getPageList(String tablename, String wheresql,
			int beginpage, int pagesize) {
		String sql = "select  tb.* from " + tablename + " tb " + wheresql;
		// beginpage is the row offset the action computed, handed to executePageQuery along with
		// the page size.
		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	
	/**
	 * 插入或修改 大华
	 * @param tablename 表名 domap 字段和值的map
	 * @return 无
	 * */
	public void insertOrUpdate(String tablename,HashMap<String, Object> domap,String addOrUpdate)throws Exception{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// id is named as the key column PublicBO is given for the write.
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "id");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	/**
	 * 删除大华
	 * @param tablename
	 * @param id
	 */
	public void del(String tablename,String id){
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// The id is parsed to a long so only a number enters the where clause; a null or
			// non-numeric id throws, and the finally still closes the connection.
			bo.delRowByWhereFromTable(conn, tablename, " where id="+Long.parseLong(id.trim()));
		} finally {
			dataBaseService.closeConnection();
		}
	}
	/**
	 * 得到词典列表
	 * */
	public List<Object> getCiDianList(String tablename){
		// Returns every row as id/text pairs, so the table must have id and name columns.
		String sql = "select tb.id as id,tb.name as text from "+tablename+"  tb";
		return dataBaseService.executeQuery(sql);
	}
}
