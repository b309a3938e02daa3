/*
 * Runs the SQL behind the dictionary page through dataBaseService and checks every table name
 * against a fixed list before putting it into a statement. The read methods build SQL strings and
 * return the raw result lists. The write methods open a connection, hand the work to PublicBO and
 * close the connection in finally.
 */
package com.talsanex.busibase.cidian;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CiDianMgrBo extends BaseBO{
	private final Log log = LogFactory.getLog(this.getClass());
	/** 本页面维护的编号/名称词典表，表名只接受其中之一 */
	private static final List<String> CIDIAN_TABLES = Arrays.asList("TR_CL_HPLX_JC", "TR_CL_HPYS_JC", "TR_CL_CSYS_JC", "TR_CL_CLLX_JC",
			"TR_CL_CB_JC", "TR_ZP_FXBM_JC", "XT_JZ_DL_CDSX_JC", "TR_ZP_MBLX_JC", "TR_CL_ZPXT_JC");
	public CiDianMgrBo(){}
	/**
	 * 校验表名是本页面的词典表，否则抛出异常
	 * */
	private static String cidianTable(String tablename){
		// The check upper-cases the name, so tr_cl_cb_jc passes, but the name is returned as
		// given; null or any other name throws IllegalArgumentException before any SQL is built.
		if(tablename == null || !CIDIAN_TABLES.contains(tablename.toUpperCase())){
			throw new IllegalArgumentException("不是词典表："+tablename);
		}
		return tablename;
	}
	/**
	 * 得到信息总行数
	 * */
	public int getRowCount(String tablename,String wheresql){
		int count = 0;
		// wheresql is appended verbatim, so callers must pass either an empty string or text that
		// starts with a where clause.
		String sql = "select count(1) as count from "+cidianTable(tablename)+" "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map = (HashMap)list.get(0);
			// The count column is read as a String and parsed; an empty result list leaves count
			// at 0.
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
	public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize){
		String sql = "select * from "+cidianTable(tablename)+" "+wheresql;
		// beginpage is passed through unchanged as the row offset for executePageQuery.
		List<Object> list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	
	/**
	 * 插入或修改
	 * @param tablename 表名 domap 字段和值的map
	 * @return 无
	 * */
	public void insertOrUpdate(String tablename,HashMap<String, Object> domap,String addOrUpdate)throws Exception{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// cidianTable runs inside the try, so a rejected name still reaches the finally and
			// closes the connection just opened.
			bo.insertOrUpdateTable(conn, cidianTable(tablename), domap, addOrUpdate, "id");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	/**
	 * 根据id删除词典信息
	 * @param tablename
	 * @param id
	 */
	public void del(String tablename,String id){
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// Parsing the id to a long puts only a number into the where clause; a null id throws
			// NullPointerException and non-digits throw NumberFormatException, and the finally
			// still closes the connection.
			bo.delRowByWhereFromTable(conn, cidianTable(tablename), " where id="+Long.parseLong(id.trim()));
		} finally {
			dataBaseService.closeConnection();
		}
	}
	/**
	 * 根据编号得到词典个数
	 * @param tableName 表名
	 * @param code 编号
	 * @param id 修改的时候排除此id
	 * @return count 词典个数
	 * */
	public int getCodeCount(String tableName,String code,String id){
		int count = 0;
		String sql = "select count(1) as count from "+cidianTable(tableName)+" where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql += " and code = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			// Excluding the edited row's own id lets an update keep its code; a non-numeric id
			// throws NumberFormatException.
			sql += " and id != "+Long.parseLong(id.trim());
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String, Object> map = (HashMap)list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	/**
	 * 得到词典列表
	 * */
	public List<Object> getCiDianList(String tablename){
		// id and name are aliased so each row map carries the keys id and text.
		String sql = "select tb.id as id,tb.name as text from "+cidianTable(tablename)+"  tb";
		return dataBaseService.executeQuery(sql);
	}
}
