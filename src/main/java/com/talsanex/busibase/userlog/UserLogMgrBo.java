/*
 * Runs the SQL for the user log screen. A count and a paged select share the same four-table join,
 * and the caller's where text, which may end in an order by, is appended to it verbatim. A delete
 * by id goes through PublicBO on a connection taken from dataBaseService.
 */
package com.talsanex.busibase.userlog;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 	用户日志管理Bo
 */
public class UserLogMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 取得总条数
	 *	
	 * @param wheresql
	 * @return
	 */
	public int getRowCount(String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from CF_USER_LOG_JL userlog  LEFT JOIN CF_USER_CZLX_JC czlx on czlx.id = userlog.czlxid LEFT JOIN SYS_MENU menu on menu.menuid = userlog.funcid LEFT JOIN CF_USER cfuser on cfuser.userid = USERLOG.USERID"  + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String,Object> map = (HashMap<String,Object>) list.get(0);
			// The count column comes back as a string keyed by its lowercase alias and is parsed
			// here; an empty result leaves the count at 0.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

	/**
	 * 取得分页数据
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	public List<Object> getPageList(String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<Object>();
		// createtime is formatted with to_char, so each row carries it as a yyyy-mm-dd hh24:mi:ss
		// string rather than a date.
		String sql = "SELECT userlog.id,userlog.userid,userlog.userip,userlog.funcid,userlog.czlxid,to_char(userlog.createtime,'yyyy-mm-dd hh24:mi:ss') as createtime,userlog.memo,cfuser.loginname as loginname,czlx.name as czname,menu.menuname  from CF_USER_LOG_JL userlog LEFT JOIN CF_USER_CZLX_JC czlx on czlx.id = userlog.czlxid LEFT JOIN SYS_MENU menu on menu.menuid = userlog.funcid LEFT JOIN CF_USER cfuser on cfuser.userid = USERLOG.USERID"
				+ wheresql;
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	/**
	 * 根据ID删除用户日志信息
	 */
	public void del(String id) {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		// The id text is appended directly after "where id=", and the connection is closed once
		// the delete call returns.
		bo.delRowByWhereFromTable(conn, "CF_USER_LOG_JL", " where id=" + id);
		dataBaseService.closeConnection();
	}
}
