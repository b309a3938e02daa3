/*
 * Answers a paged, filtered query over user log records as JSON. It turns optional request
 * parameters into a SQL where clause and asks UserLogMgrBo for the matching row count. Only when
 * that count is positive does it read page and pagesize, clamp the page, append an optional sort
 * and fetch that slice. The reply is an object with Rows and Total, or an empty body when nothing
 * matches.
 */
package com.talsanex.busibase.userlog;

import org.json.simple.JSONValue;
import com.talsanex.common.BaseAction;
import com.talsanex.common.utils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserLogAction extends BaseAction{
	
	private final Log log = LogFactory.getLog(getClass());
	UserLogMgrBo bo = new UserLogMgrBo();
	public ActionForward queryUserLogList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {   
		// "1=1" lets every filter below begin with " and", whichever filters are present.
		String wheresql = " where 1=1";
		String loginname = request.getParameter("loginname");
		if(!SystemUtil.isNull(loginname)) {
			// 单引号转义，防止SQL注入
			wheresql = wheresql + " and cfuser.loginname like '%"+loginname.replace("'", "''")+"%'";
		}
		String czlxid = request.getParameter("czlxid");
		// Only all-digit values are added, unquoted, as a numeric comparison; any other value is
		// silently ignored.
		if(!SystemUtil.isNull(czlxid) && czlxid.matches("\\d+")) {
			wheresql = wheresql + " and  userlog.czlxid="+czlxid;
		}
		String menuname = request.getParameter("menuname");
		if(!SystemUtil.isNull(menuname)) {
			wheresql = wheresql + " and menu.menuname like '%"+menuname.replace("'", "''")+"%'";
		}
		String createtime = request.getParameter("createtime");
		
		// With a start time, rows run from that text, parsed as yyyy-mm-dd hh24:mi:ss, up to the
		// SystemUtil.getDateOracle value. Without one, the lower bound is that same value
		// truncated to its day by trunc(...,'dd').
		if(!SystemUtil.isNull(createtime)) {
			wheresql = wheresql + " and userlog.createtime>=to_date('"+createtime.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')"  
					+ " and userlog.createtime<="+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss");  
		}else {  
			wheresql = wheresql + " and userlog.createtime>=trunc("+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss")+",'dd')"  
					+ " and userlog.createtime<="+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss");
		} 
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = this.encodehead(request, response);
		if ( totalcount > 0 ){
			// page and pagesize are read only when rows exist; a missing or non-numeric value
			// throws NumberFormatException.
			int pageNo = Integer.parseInt(request.getParameter("page"));
			int pagesize=Integer.parseInt(request.getParameter("pagesize"));
			// For example, 45 rows with pagesize 20 gives (45+19)/20 = 3 pages, so a requested
			// page 5 is clamped to 3 and the offset becomes (3-1)*20 = 40.
			int totalPage = (totalcount + pagesize - 1) / pagesize; //计算有多少页
			if( pageNo > totalPage ){ pageNo = totalPage; }
			//加入排序功能
			String sortname = request.getParameter("sortname");
			// The column name is limited to word characters and always prefixed with "userlog.";
			// any sortorder other than desc becomes asc.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")){
				String sortorder = "desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc";
				wheresql = wheresql + " order by userlog." + sortname + " " + sortorder;
			}
			List<Object> list = bo.getPageList(wheresql,(pageNo-1)*pagesize,pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}  
		out.print(jsonText);
		out.close();
		return null;
	}
 
}
