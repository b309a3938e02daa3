/*
 * Builds SQL text around a table name given by the caller and runs it through the inherited
 * dataBaseService. The count queries read the count column from the first result row and parse it,
 * and they yield 0 when no row comes back. The page query joins lookup tables to add display
 * names. Insert, update and delete take a connection, hand the work to PublicBO and close the
 * connection in a finally block.
 */
package com.talsanex.busibase.jzzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 建筑组成管理-路口卡口采集通道-BO层
 */
public class LkkkCJTDMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 获取总行数
	 * @param tablename
	 * @param wheresql
	 * @return
	 */
	public int getRowCount(String tablename,String wheresql){
		int count = 0;
		// wheresql comes after the alias tb, so the caller's filters and ordering must refer to tb
		// columns.
		String sql = "select count(1) as count from "+tablename+" tb "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size() >0){
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The count value is cast to String, so executeQuery must return it as text, or the
			// cast throws.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	/**
	 *获取数据
	 * @param tablename
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize){
		List<Object> list = new ArrayList<Object>();
		// Left joins keep rows whose lookup id is missing, with the joined name left null.
		// wheresql goes last and may carry the caller's order by.
		String sql = "select tb.id,tb.cjjgid,tb.cjdbh,tb.cjdz,tb.cdid,tb.tdlxid,tb.zpxt,tb.tdid_dh,tb.tdid_hk,"
				+ "tb.used,tb.deptid,cd.name as cdname,tdlx.name as tdlxname,zp.name as zpname,jg.name as cjjgname,dept.deptname"
				+ " from "+tablename+" tb "
				+ " left join XT_JZ_DL_CDSX_JC cd on cd.id = tb.cdid"
				+ " left join TR_ZP_TDLX_JC tdlx on tdlx.id = tb.tdlxid"
				+ " left join TR_CL_ZPXT_JC zp on zp.id = tb.zpxt"
				+ " LEFT JOIN CF_DEPARTMENT dept on dept.deptid = tb.deptid"
				+ " left join TR_GXDWJGDM_JC jg on jg.id = tb.cjjgid"
				+ wheresql;
		// beginpage is the row offset and pagesize the number of rows, passed straight to
		// executePageQuery.
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}	
	
	/**
	 * 新增或者修改
	 * @param tablename
	 * @param domap
	 * @param addOrUpdate
	 */
	public void insertOrUpdate(String tablename, HashMap<String, Object> domap,String addOrUpdate)
			throws Exception {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// id is named as the key column for the insert or update. Any exception reaches the
			// action after the finally block closes the connection.
			bo.insertOrUpdateTable(conn,tablename,domap,addOrUpdate,"id");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * 删除
	 * @param tablename
	 * @param id
	 */
	public void del(String tablename, String id) {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// String.valueOf on a null id yields the text "null", so a missing id matches only a
			// row whose id is literally 'null'.
			bo.delRowByWhereFromTable(conn, tablename, " where id='" + String.valueOf(id).replace("'", "''") + "'");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * 是否重名
	 * @param code
	 * @param id
	 * @return
	 */
	public int getCodeCount(String tablename,String code, String id) {
		int count = 0;
		// Counts rows that share the cjdbh code. With an empty code no code filter is added, so
		// the count covers every other row.
		String sql = "select count(1) as count from "+tablename+" where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql += " and cjdbh = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			// Excluding the row's own id lets an update keep its code. For example, when row 5 has
			// A01 and row 5 is saved with A01, the count is 0.
			sql += " and id != '"+id.replace("'", "''")+"'";
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size() >0){
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

	/**
	 * 查询表中是否存在该条数据
	 * @param tablename
	 * @param id
	 * @return
	 */
	public int findOneById(String tablename, String id) {
		int count = 0;
		String sql = "select count(1) as count from "+tablename+" where id='"+String.valueOf(id).replace("'", "''")+"'";
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if(list.size() >0){
			// toString is used here rather than a cast, so the count is read whatever type the
			// value comes back as.
			count = Integer.valueOf(list.get(0).get("count").toString());
		}
		return count;
	}

	
}
