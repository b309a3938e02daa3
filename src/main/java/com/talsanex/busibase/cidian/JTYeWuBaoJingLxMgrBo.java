/*
 * Runs SQL for a table whose name the caller passes in, under the alias tb. It counts and pages
 * rows using WHERE text built by the caller, counts rows with a given code apart from one id,
 * inserts or updates by id, deletes by id, and lists id/name pairs. Reads go through the inherited
 * dataBaseService. Writes borrow a connection from it for PublicBO and close it in a finally
 * block.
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

/**
 * @describe:交通业务报警类型词典管理
 */
public class JTYeWuBaoJingLxMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 查询总记录数
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from " + tablename
				+ " tb "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The count comes back as a String under the key count. With no row returned, the
			// method returns 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 查询分页数据列表
	 */
	public List<Object> getPageList(String tablename, String wheresql,
			int beginpage, int pagesize) {
		// tb.* returns every column. wheresql may end with an order by clause appended by the
		// action.
		String sql = "select  tb.*  from "+ tablename + " tb "+ wheresql;
		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	/**
	 * 查询编号是否重复
	 * */
	public int getCodeCount(String tablename,String code,String id){
		int count = 0;
		String sql = "select count(1) as count from " + tablename
				+ " where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql+=" and code = '"+code.replace("'", "''") +"'";
		}
		if(!SystemUtil.isNull(id)){
			// The id exclusion lets an edited row keep its own code. For example, code A1 with id
			// 7 yields where 1=1 and code = 'A1' and id != '7'.
			sql+=" and id != '"+id.replace("'", "''")+"'";
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}
	/**
	 * insert  update一条记录
	 * */
	public void insertOrUpdate(String tablename,HashMap<String, Object> domap,String addOrUpdate) throws Exception{
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "id");
		} finally {
			// This runs even when the write throws, and the exception still reaches the caller.
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 删除一条记录*/
	public void del(String tablename,String id){
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			bo.delRowByWhereFromTable(conn, tablename, " where id='"+(id == null ? "" : id.replace("'", "''"))+"'");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	/**
	 * 查询下拉列表数据*/
	public List<Object> getCiDianList(String tablename) {
		String sql = "select tb.id as id,tb.name as text from " +tablename+"  tb";
		return dataBaseService.executeQuery(sql);
	}
}
