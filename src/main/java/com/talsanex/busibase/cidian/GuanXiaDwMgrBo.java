/*
 * Runs the database work for a paged management screen over a table named by the caller: counting
 * and fetching pages under a caller-built where clause, saving a row keyed by id, deleting by id,
 * and listing id/text pairs. Reads use the inherited dataBaseService. Writes pass its connection
 * to PublicBO and close it in finally, even when the write throws.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuanXiaDwMgrBo extends BaseBO{
	
	private final Log log = LogFactory.getLog(getClass());  
	
	public GuanXiaDwMgrBo(){
		super();
	}
	
	  public int getRowCount(String tablename,String wheresql)
	  {
		  int count = 0;
		  
		// wheresql follows the alias tb, so it must be empty or begin with where.
		String sql = "select count(1) as count from "+tablename+" tb "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0)
		{
			HashMap<String,Object> map = (HashMap<String,Object>) list.get(0);
			// The cast expects the count as a String under the alias count. An empty result leaves
			// 0.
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
			// A null or non-numeric id throws here, and the finally still closes the connection.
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
