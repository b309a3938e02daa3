/*
 * Reads and writes road weather station records, which are spread over three tables (XT_CK_ZC,
 * XT_CK_SB and XT_CK_ZC_FW_GLQXZ) that share one id. Every query is built as a SQL string, with
 * the caller's where clause appended as given, and run through the inherited dataBaseService.
 * Callers use getCount and then getPage for paging, and getCodeCount before saving to keep codes
 * unique. insertOrUpdate writes all three rows in one batch, and delete removes them in the
 * reverse order.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @describe 公路气象站
 */
public class gongLuQiXiangZhanBo extends BaseBO
{
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 创建pb对象
	 */
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * 获取树(公路气象站)
	 * @param wheresql - 查询条件
	 * @return
	 */
	public List<HashMap<String, Object>> getTreeList(String wheresql)
	{
		
		//拼装sql
		String sql = "select * from XT_CK_ZC_Tree ";
		// A null or empty condition selects the whole tree table; otherwise wheresql is appended
		// after the trailing space, so it must begin with its own "where".
		if ( !SystemUtil.isNull(wheresql) )
		{
			sql += wheresql;
		}
		
		return dataBaseService.executeQuery(sql);
	}
	
	/**
	 * 获取总条数(公路气象站)
	 * @param wheresql
	 * @return
	 */
	public int getCount(String wheresql)
	{
		int count = 0;
		
		//拼装sql
		String sql = "select count(1) as count from XT_CK_ZC_FW_GLQXZ sxj "+
					 " left join XT_CK_SB sb on sb.id = sxj.id " +
					 " left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid " + wheresql;
		
		// Here wheresql must use the aliases sxj, sb and cktree. The count column is read as a
		// String and parsed, so "12" gives 12, and an empty result leaves count at 0.
		List<Object> list = dataBaseService.executeQuery(sql);
		if ( list != null && list.size() > 0 )
		{
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	/**
	 * 获取分页数据(公路气象站)
	 * @param wheresql
	 * @return
	 */
	public List<Object> getPage(String wheresql, int beginpage, int pagesize)
	{
		
		//拼装sql
		String sql = "select sb.*, glqxz.*,d.deptname,j.name as jzzcname "+
					" from XT_CK_ZC_FW_GLQXZ glqxz"+
					" left join XT_CK_SB sb on sb.id = glqxz.id and (CKZCLXID=16 or CKZCLXID=18 )"+
					" left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid"+
					" left join CF_DEPARTMENT d on d.deptid = sb.deptid"+
					" left join XT_JZ_ZC j on j.id = sb.jzzcid " + wheresql;
		
		// beginpage is a row offset and pagesize a row count, both passed straight on; wheresql
		// may also carry an order by clause.
		return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}
	
	/**
	 * 添加,修改 公路气象站 信息
	 * @param ckmap 测控组成
	 * @param sbmap 设备
	 * @param qxzmap 气象站
	 * @param addOrUpdate
	 */
	public void insertOrUpdate(HashMap<String, Object> ckmap, HashMap<String, Object> sbmap, HashMap<String, Object> qxzmap, String addOrUpdate )throws Exception
	{
		// Slots follow parent-first order: composition, then device, then station.
		String[] sql = new String[3];
		// Only "add" creates a key: one id from the XT_CK_ZC key source goes into all three maps
		// so the rows stay linked. Any other value is treated as an update and copies ckmap's id
		// into the other two maps.
		if(addOrUpdate.equals("add"))
		{
			//添加id
			int id = getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
			sbmap.put("id", id);
			qxzmap.put("id", id);
		}
		else
		{
			sbmap.put("id",ckmap.get("id"));
			qxzmap.put("id",ckmap.get("id"));
		}
		
		//测控组成
		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
		//设备
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
		//气象站
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_GLQXZ", qxzmap, addOrUpdate, "id");
		
		// The batch runs in array order, so the parent XT_CK_ZC row is written before the rows
		// that carry its id.
		dataBaseService.execLongBatch(sql);
	}
	
	/**
	 * 根据 id 删除
	 * @param id
	 */
	public void delete(String id)throws Exception
	{

		// Deletion runs child first (station, device, parent), the reverse of insertOrUpdate.
		String[] sql = new String[3];
		// A non-numeric id throws NumberFormatException before any SQL runs, so only a number
		// reaches the statements.
		long numId = Long.parseLong(id);
		//拼装sql
		//公路气象站
		sql[0] = "delete from XT_CK_ZC_FW_GLQXZ where id="+numId;
		//设备
		sql[1] = "delete from XT_CK_SB where id="+numId;
		//测控组成
		sql[2] = "delete from XT_CK_ZC where id="+numId;

		
		dataBaseService.execLongBatch(sql);
	}
	
	/**
	 * 根据编号查询 公路气象站 的总数
	 * @param code
	 * @param id
	 * @return
	 */
	public int getCodeCount(String code, String id)
	{
		int count = 0;
		// "where 1=1" lets each optional filter start with " and ".
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		
		if ( !SystemUtil.isNull(code) )
		{
			// Single quotes are doubled so the code stays a single SQL literal.
			sql += " and code = '"+code.replace("'", "''")+"'";
		}
		
		if ( !SystemUtil.isNull(id) )
		{
			// Excluding the record's own id lets an update keep its current code; with no id, as
			// on add, every row with that code is counted.
			sql += " and id != '"+id.replace("'", "''")+"'";
		}
		
		List<Object> list = dataBaseService.executeQuery(sql);
		if ( list.size() > 0 )
		{
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		
		return count;
	}
	
	/**
	 * 根据 where 条件查询测控组成信息
	 * @param wheresql
	 * @return
	 */
	public List<Object> getDataByWhere(String wheresql)
	{
		//拼接 sql
		String sql = "select * from XT_CK_ZC "+wheresql;
		
		return dataBaseService.executeQuery(sql);
	}
}
