/*
 * Runs the SQL behind a paged dictionary screen for a table passed by name. It counts and pages
 * rows under a where clause built by the caller, checks whether a code is already taken, saves or
 * deletes a row keyed by id, and lists id/text pairs. Reads go through the inherited
 * dataBaseService. Writes take its connection, pass it to PublicBO, and close it in a finally
 * block, even when the write throws.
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

public class GuZhangBaoJingLxMgrBo extends BaseBO{
	
	private final Log log = LogFactory.getLog(getClass());  
	
	public GuZhangBaoJingLxMgrBo(){
		super();
	}
	
	  public int getRowCount(String tablename,String wheresql)
	  {
		  int count = 0;
		  
		String sql = "select count(1) as count from "+tablename+" tb "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0)
		{
			HashMap<String,Object> map = (HashMap<String,Object>) list.get(0);
			// The cast expects the first row to hold the count as a String under the alias count.
			// No rows leaves 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	  }
	  
	  public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize)
	  {
		  // Besides the stored columns, each row gets enablename, which maps enabled 1 and 0 to
		  // the enabled and disabled labels and any other value to an empty string.
		  String sql = "select  tb.id,tb.code,tb.name,tb.enabled,tb.memo," +
		  		"case tb.enabled" +
		  		" when 1 then '启用'" +
		  		" when 0 then '禁用'" +
		  		" else ''" +
		  		" end as enablename" +
		  		"  from "+tablename+" tb "+wheresql;
		  
		  List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		  return list;
	  }
	  
	  public int getCodeCount(String tablename,String code,String id){
		  int count = 0;
		  // With an empty code no code filter is added, so the count covers every row except the
		  // excluded id. A non-numeric id throws NumberFormatException.
		  String sql = "select count(1) as count from "+tablename+" where 1=1 ";
		  if(!SystemUtil.isNull(code))
				sql += " and code = '"+code.replace("'", "''")+"'";
		  if (!SystemUtil.isNull(id))
		      sql += " and id != " + Long.parseLong(id.trim());
		  List<Object> list = dataBaseService.executeQuery(sql);
			if(list.size()>0)
			{
				HashMap<String,Object> map = (HashMap<String,Object>) list.get(0);
				count = Integer.parseInt((String) map.get("count"));
			}
		  return count;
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
			// The id is trimmed and parsed as a long before it is put into the where clause, so a
			// non-numeric value throws before anything is deleted.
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
