/*
 * Lists the published rows of XT_GY_GGFS (status 3) that the current user may see, as paged JSON.
 * It takes the user id from the CurrentUserID cookie and looks up that user's department and
 * category. These become a department-scope filter and a receiver-category filter; admins bypass
 * both. It counts matches with GongGaoMgrBo.getGgCount before asking getGgPageList for one page.
 * The page is written as a map with Rows and Total, and nothing is written when the count is zero.
 */
package com.talsanex.busi.gongGaoMgr;

import org.json.simple.JSONValue;
import com.talsanex.busibase.rygl.RenYuanManagerBo;
import com.talsanex.common.BaseAction;
import com.talsanex.common.CommUtil;
import com.talsanex.common.utils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 公告查看
 * 
 */
public class GongGaoLookAction extends BaseAction {
	
	private final Log log = LogFactory.getLog(this .getClass());
	
	/**
	 * Backslashes are doubled first, then single quotes, and the result is wrapped in quotes, so
	 * O'Brien becomes 'O''Brien'. Null yields the unquoted keyword null.
	 */
	private static String sqlLiteral(String value){
		if(value == null){
			return "null";
		}
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	/**
	 * The column must match the identifier pattern, which allows dots. So g.bt passes, but a name
	 * with spaces or quotes gives an empty clause. The direction is kept only if it is asc or desc
	 * in any case: g.bt with DESC gives " order by g.bt DESC", and g.bt with anything else gives "
	 * order by g.bt".
	 */
	private static String orderByClause(HttpServletRequest request){
		String sortname = request.getParameter("sortname");
		String sortorder = request.getParameter("sortorder");
		if(sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			return "";
		}
		String clause = " order by " + sortname;
		if("asc".equalsIgnoreCase(sortorder) || "desc".equalsIgnoreCase(sortorder)){
			clause += " " + sortorder;
		}
		return clause;
	}
	
	/**
	 * 分页查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)	throws IOException {
		RenYuanManagerBo ubo = new RenYuanManagerBo();
		String currentuserid = CommUtil.getCookieByName(request, "CurrentUserID");
		Map<String, Object> umap = ubo.queryUserNick(currentuserid);
		String deptid = (String)umap.get("deptid");
		String rylbid = (String)umap.get("rylbid");
		String wheresql = " where 1=1 and g.ggztid =3 ";
		if(!SystemUtil.isNull(deptid)){//部门在制定部门下
			// The user's department must be the scope department g.ggfwid or any department whose
			// sid starts with that department's sid.
			wheresql += " and "+sqlLiteral(deptid)+" in (SELECT  a.deptid FROM  cf_department  a WHERE a.sid LIKE (SELECT b.sid||'%' FROM cf_department b WHERE deptid=g.ggfwid))";
		}
		
		if(!SystemUtil.isNull(rylbid)){//人员类别为指定类别
			// Rows with no receiver category set stay visible to every category.
			wheresql += " and (g.jsrlbid ="+sqlLiteral(rylbid)+" or g.jsrlbid is null or g.jsrlbid='')";
		}
		boolean isAdmin = new CommUtil().isAdminOrAdminRole(currentuserid);
		if(isAdmin){
			// Reassigning the whole string drops the department and category filters built above.
			// The title filter is appended afterwards, so it still applies to admins.
			wheresql = " where 1=1 and g.ggztid =3  ";
		}
		String bt = request.getParameter("bt");
		if(!SystemUtil.isNull(bt)){
			// 转义引号和反斜杠，防止拼接进SQL时被注入
			bt = bt.replace("\\", "\\\\").replace("'", "''");
			wheresql += " and g.bt like '%" + bt + "%'";
		}
		
		GongGaoMgrBo bo = new GongGaoMgrBo();
		// The count runs on the filter alone, before any order by is appended.
		int totalcount = bo.getGgCount(wheresql);
		
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		
		if(totalcount>0){
			// A missing or non-numeric page or pagesize makes parseInt throw NumberFormatException
			// out of this method.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			if(simpage*pagesize>totalcount){
				beginpage = (simpage-1)*pagesize;
				endpage = totalcount;
			}else{
				beginpage = (simpage-1)*pagesize;
				endpage = simpage*pagesize;
			}
			
			// The sort goes after the count, so only the page query is ordered.
			wheresql += orderByClause(request);
			
			// beginpage is a zero-based row offset: page 3 of size 10 gives (3-1)*10 = 20.
			List<Object> list = bo.getGgPageList(wheresql, beginpage, pagesize);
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
