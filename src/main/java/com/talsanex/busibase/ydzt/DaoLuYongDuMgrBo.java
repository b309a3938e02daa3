/*
 * Builds the two SQL queries behind the road congestion list and runs them through the inherited
 * dataBaseService: one counts matching rows, the other fetches one page with road and
 * congestion-state names joined in. Both append the caller's WHERE string directly after their
 * FROM clause.
 */
package com.talsanex.busibase.ydzt;

import com.talsanex.common.BaseBO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DaoLuYongDuMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());
	public int getRowCount(String wheresql){
		int count=0;
		String sql="select count(1) as count from TR_LL_LDYDJL_ZX ldyd LEFT JOIN XT_JZ_ZC jz on jz.id = ldyd.roadid"+wheresql;
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String, Object> map=(HashMap<String, Object>) list.get(0);
			// The first row map is read under the lowercase key count and its value cast to String
			// before parsing; an empty result leaves the count at 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}
	
	/**
	 * beginpage is a row offset, not a page number: the action passes (pageNo-1)*pagesize.
	 */
	public List<Object> getPageList(String wheresql,int beginpage,int pagesize){
		List<Object> list = new ArrayList<Object>();
		// The WHERE string may end in an ORDER BY from the action, which works only because it is
		// appended last; updatetime comes back as text in yyyy-mm-dd hh24:mi:ss form.
		String sql="SELECT  jz.fullname as ldname,ydzt.name as ydname,ldyd.id,ldyd.roadid,ldyd.ydztid,ldyd.showstate," +
				"to_char(ldyd.updatetime,'yyyy-mm-dd hh24:mi:ss') as updatetime " +
				"from TR_LL_LDYDJL_ZX ldyd LEFT JOIN TR_LL_CONGESTIONSTATE_JC  ydzt on ydzt.id = ldyd.ydztid " +
				"LEFT JOIN XT_JZ_ZC  jz on jz.id = ldyd.roadid"+wheresql;
		list=dataBaseService.executePageQuery(sql,beginpage,pagesize);
		return list;
	}
	
}
