/*
 * Runs SQL for a table whose name the caller passes in: it counts and pages rows under the alias
 * lbd, inserts or updates a row by id, deletes a row by id, counts rows with a given code, and
 * lists id/name pairs. Callers build the WHERE text, so any column references in it must use the
 * alias lbd. Reads go through the inherited dataBaseService. Writes borrow a connection from it,
 * hand that connection to PublicBO, and call closeConnection in a finally block.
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
 * @describe:交通绿波带设置
 */
public class JTLvBoDaiMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 查询总记录数
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from " + tablename
				+ " lbd "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The count comes back as a String under the key count. An empty result leaves the
			// method returning 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 查询分页数据列表
	 */
	public List<Object> getPageList(String tablename, String wheresql,
			int beginpage, int pagesize) {
		// enabledname is 启用 (enable) when enabled is 0 and 禁用 (disable) when it is 1. Any other
		// value, including null, gives an empty string.
		String sql = "select  lbd.id,lbd.name,lbd.enabled,lbd.kssj,lbd.jssj,lbd.zq,case lbd.enabled when 0 then '启用' when 1 then '禁用' else '' end as enabledname  from "
				+ tablename + " lbd "+ wheresql;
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
	 * 删除绿波带*/
	public void del(String tablename,String id){
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// A null id becomes an empty string, so the clause reads id='' rather than id='null'.
			// Quotes are doubled, so O'1 becomes id='O''1'.
			bo.delRowByWhereFromTable(conn, tablename, " where id='"+(id == null ? "" : id.replace("'", "''"))+"'");
		} finally {
			dataBaseService.closeConnection();
		}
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
			// Excluding the row's own id lets an update keep its code without counting itself as a
			// duplicate.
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
	 * 查询下拉列表数据*/
	public List<Object> getCiDianList(String tablename) {
		String sql = "select tb.id as id,tb.name as text from " +tablename+"  tb";
		return dataBaseService.executeQuery(sql);
	}
}
