/*
 * Reads and writes rows of the XT_CK_SB_LED_FQFA scheme table. The list and filter queries append
 * a caller-built clause to a select. Saves and deletes go through the shared PublicBO helper keyed
 * on the id column. getCodeCount counts rows holding a given code and leaves out the row being
 * edited.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class fenQuFangAnBo extends BaseBO{
	private final Log log = LogFactory.getLog(this.getClass()); 
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * Wraps the value in single quotes and doubles each embedded quote, so a'b becomes 'a''b';
	 * null gives the bare keyword null, which never satisfies id = null in SQL.
	 */
	private static String toSqlLiteral(String value){
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * 得到该方案的所有方案分区的list
	 * @param wheresql
	 * @return
	 */
	public List<Object> getAllList(String wheresql){
		// The clause is appended as given, so callers pass it with its own where keyword; an empty
		// string selects every row.
		String sql = "select * from XT_CK_SB_LED_FQFA "+wheresql;
		return this.dataBaseService.executeQuery(sql);
	}
	
	/**
	 * 添加或修改方案
	 * @param domap
	 * @param addOrUpdate
	 * @throws Exception 
	 */
	public void insertOrUpdate(HashMap<String,Object> domap,String addOrUpdate) throws Exception{
		// The mode string and the key column name id are handed unchanged to
		// PublicBO.insertOrUpdateTable.
		pbo.insertOrUpdateTable("XT_CK_SB_LED_FQFA", domap, addOrUpdate, "id");
	}
	
	/**
	 * 删除方案
	 */
	public void del(String id){
		pbo.delRowByWhereFromTable("XT_CK_SB_LED_FQFA", " where id="+toSqlLiteral(id));
	}
	
	/**
	 * 判断方案编号是否已存在
	 * @param code 当前方案编号
	 * @param id 当前主键id，修改时传入，添加时为null
	 * @return
	 */
	public int getCodeCount(String code,String id){
		int count = 0;
		String sql = "select count(1) as count from XT_CK_SB_LED_FQFA where" +
				" 1=1 " ;
		// With both code and id blank, the query counts every row in the table.
		if(!SystemUtil.isNull(code)){
			sql  += " and code = '"+code.replace("'", "''") +"'";
		}
		// Leaving out the edited row's own id lets an edit keep its current code without counting
		// itself as a duplicate.
		if(!SystemUtil.isNull(id)){
			sql += " and id != "+toSqlLiteral(id);
		}
		List<Object> list = this.dataBaseService.executeQuery(sql);
		if(list.size()>0){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			// The count column is cast to String and parsed, so the query service must return it
			// as text.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}
	
	/**
	 * 根据条件获得分区方案
	 * @param wheresql 查询条件
	 * @return
	 */
	public List<Object> getFaByWhere(String wheresql){
		String sql = "select * from XT_CK_SB_LED_FQFA "+wheresql;
		return dataBaseService.executeQuery(sql);
	}
	
	
}
