/*
 * Data access for the XT_CK_SB_LED_FQFA_FQ partition table, aliased fq so callers' clauses can
 * name fq.code or fq.id. The action calls getFqCount with a where clause first, then getFqPage
 * with the same clause plus ordering and an offset. Saves and deletes go through PublicBO keyed on
 * id, and getCodeCount leaves out the row being edited.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class fenQuFangAnFenQuBo  extends BaseBO{
	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * Doubles single quotes and wraps the value in quotes; null becomes the unquoted keyword null,
	 * so id = null matches no row.
	 */
	private static String toSqlLiteral(String value){
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * 获得总条数
	 * @param wheresql
	 * @return
	 */
	public int getFqCount(String wheresql){
		int count = 0;
		// The alias fq must match the prefix used in the clauses the action builds.
		String sql = "select count(1) as count from XT_CK_SB_LED_FQFA_FQ fq "+wheresql;
		List<Object> list = this.dataBaseService.executeQuery(sql);
		// A null or empty result is reported as zero rows.
		if(list!=null&&list.size()>0){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}
	
	/**
	 * 加载分区信息
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	public List<Object> getFqPage(String wheresql,int beginpage, int pagesize){
		String sql = "select * from XT_CK_SB_LED_FQFA_FQ fq "+wheresql;
		// beginpage is a zero-based row offset and pagesize a row count; both go unchanged to
		// executePageQuery.
		return this.dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}
	
	/**
	 * 分区的添加或修改
	 * @param fqmap 分区信息
	 * @param addOrUpdate
	 * @throws Exception 
	 */
	public void insertOrUpdate(HashMap<String,Object> fqmap,String addOrUpdate) throws Exception{
		pbo.insertOrUpdateTable("XT_CK_SB_LED_FQFA_FQ", fqmap, addOrUpdate, "id");
	}
	
	/**
	 * 删除分区
	 */
	public void delFq(String id){
		pbo.delRowByWhereFromTable("XT_CK_SB_LED_FQFA_FQ", " where id ="+toSqlLiteral(id));
	}

	/**
	 * 判断编号是否已经存在
	 * @param code
	 * @param id
	 * @return
	 */
	public int getCodeCount(String code,String id){
		int count = 0;
		String sql = "select count(1) as count from XT_CK_SB_LED_FQFA_FQ" +
				" where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql  += " and code = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			// On edit the current row is left out of the count; on add id is null and this filter
			// is skipped.
			sql += " and id != "+toSqlLiteral(id);
		}
		List<Object> list = this.dataBaseService.executeQuery(sql);
		if(list.size()>0){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>) list.get(0);
			// The count column comes back as text and is parsed into an int.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}
}
