/*
 * Runs SQL for a table whose name the caller passes in, under the alias tb. It counts and pages
 * rows with WHERE text built by the caller, inserts or updates by id, deletes by id, and lists
 * id/name pairs. Reads use the inherited dataBaseService. Writes borrow its connection for
 * PublicBO and close it in a finally block.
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
 * @describe:绿波带路口设置
 */
public class JtlbdLukouMgrBo extends BaseBO {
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
			// The count is read as a String under the key count. An empty result gives 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 查询分页数据列表
	 */
	public List<Object> getPageList(String tablename, String wheresql,
			int beginpage, int pagesize) {
		// to_char turns kssj and jssj into text in the form yyyy-mm-dd hh24:mi:ss. This is the
		// same mask the action's insertOrUpdate parses back with to_date.
		String sql = "select  tb.id,tb.lkid,tb.lbdid,to_char(tb.kssj,'yyyy-mm-dd hh24:mi:ss') as kssj,to_char(tb.jssj,'yyyy-mm-dd hh24:mi:ss') as jssj,tb.jfxid,tb.cfxid,tb.jl,tb.xs,tb.faid,tb.ldkssj  from "+ tablename + " tb "+ wheresql;
		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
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
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 删除一条记录*/
	public void del(String tablename,String id){
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// Quotes in id are doubled and a null id becomes an empty string, so the clause never
			// reads id='null'.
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
