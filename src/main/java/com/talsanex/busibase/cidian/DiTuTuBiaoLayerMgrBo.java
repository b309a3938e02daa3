/*
 * Runs the database work for a paged management screen over a table whose name the caller passes
 * in: counting and fetching pages of rows under a caller-built where clause, saving a row keyed by
 * the id column, deleting a row by id, and listing id/text pairs. Reads go through the inherited
 * dataBaseService. Writes take its connection, hand it to PublicBO, and release it in a finally
 * block, even when the write throws.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiTuTuBiaoLayerMgrBo extends BaseBO{
	
	private final Log log = LogFactory.getLog(getClass());  
	
	public DiTuTuBiaoLayerMgrBo(){
		super();
	}
	
	  public int getRowCount(String tablename,String wheresql)
	  {
		  int count = 0;
		  
		// The wheresql is appended after the alias tb, so it must be empty or start with where,
		// and its conditions refer to tb.
		String sql = "select count(1) as count from "+tablename+" tb "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0)
		{
			HashMap<String,Object> map = (HashMap<String,Object>) list.get(0);
			// The cast expects the first row's map to hold the count as a String under the alias
			// count. An empty result leaves 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	  }
	  
	  public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize)
	  {
		  String sql = "select  tb.*  from "+tablename+" tb "+wheresql;
		  
		  List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		  return list;
	  }
	  
	  
	/**
	 * 新增或更新记录.
	 * @param tablename
	 * @param domap
	 * @param addOrUpdate
	 * @throws Exception
	 */
	public void insertOrUpdate(String tablename,HashMap<String,Object> domap,String addOrUpdate) throws Exception
	{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try
		{
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "id");
		}
		finally
		{
			this.dataBaseService.closeConnection();
		}
	}
	
	public void del(String tablename,String id)
	{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try
		{
			// A null or non-numeric id throws before the delete runs, and the finally block still
			// closes the connection.
			bo.delRowByWhereFromTable(conn, tablename, " where id="+Long.parseLong(id.trim()));
		}
		finally
		{
			this.dataBaseService.closeConnection();
		}
	}
	
	public List<Object> getCiDianList(String tablename)
	{
		String sql = "select tb.id as id,tb.name as text from " + tablename + "  tb";
		return this.dataBaseService.executeQuery(sql);
	}
}
