/*
 * Data access for the XT_TPLJ_YS_JC table. getList runs a select with a where clause supplied by
 * the caller, insertOrUpdate passes the row map to PublicBO with id as the key column, and del
 * removes the rows whose id matches.
 */
package com.talsanex.busibase.system;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LjscYsPzBo extends BaseBO {
	private final Log	log				= LogFactory.getLog(getClass());
	private final PublicBO pbo = new PublicBO();
	public List<Object> getList( String wheresql)
	{
		
		List<Object> list=new ArrayList();
		// wheresql is added as given, so it must be empty or start with " where"; the action
		// always sends " where 1=1" plus its filters.
		String sql= "select * from XT_TPLJ_YS_JC "+wheresql;
		list=dataBaseService.executeQuery(sql);
		return list;
	}
	public void insertOrUpdate(HashMap<String,Object> domap,String addOrUpdate) throws Exception
	{
		pbo.insertOrUpdateTable("XT_TPLJ_YS_JC",domap,addOrUpdate,"id");
	}
	public void del(String id)
	{
		// the id is quoted with doubled single quotes so it cannot extend the where clause
		pbo.delRowByWhereFromTable("XT_TPLJ_YS_JC", " where id ='"+String.valueOf(id).replace("'", "''")+"'");
	}
}
