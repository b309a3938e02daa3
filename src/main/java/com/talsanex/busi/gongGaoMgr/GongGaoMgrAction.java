/*
 * Serves list, create/edit, delete, review and revoke requests for XT_GY_GGFS rows, each answering
 * in JSON. queryPageList builds a where clause from request filters and department scope. It pages
 * rows through GongGaoMgrBo and returns Rows and Total. The write actions re-read the target row
 * with getGgByWheresql before changing it. Edits and deletes are refused once the stored status
 * exceeds 2. Each write action reports an IsError/Message map and catches exceptions itself.
 */
package com.talsanex.busi.gongGaoMgr;

import org.json.simple.JSONValue;
import com.talsanex.common.BaseAction;
import com.talsanex.common.CommUtil;
import com.talsanex.common.DoCommon;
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

/**
 * 公告管理
 * 
 */
public class GongGaoMgrAction extends BaseAction {
	
	private final Log log = LogFactory.getLog(this .getClass());
	
	/**
	 * Quotes a value for the SQL text, doubling backslashes then single quotes; null becomes the
	 * keyword null.
	 */
	private static String sqlLiteral(String value){
		if(value == null){
			return "null";
		}
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	/**
	 * The sort column must look like an identifier such as g.bt; otherwise no order by is added.
	 * Only asc or desc is kept as the direction.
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
		String wheresql = " where 1=1 ";
		String type = request.getParameter("type");
		// With type=sh, rows of status 1 are left out of the list.
		if(!SystemUtil.isNull(type) && type.equals("sh")){
			wheresql += " and g.ggztid != 1 ";
		}
		String ggztid = request.getParameter("ggztid");
		if(!SystemUtil.isNull(ggztid)){
			wheresql += " and g.ggztid ="+sqlLiteral(ggztid);
		}
		String ggfwid = request.getParameter("ggfwid");
		// When no scope is requested, the scope falls back to the CurrentDeptID cookie.
		ggfwid=SystemUtil.isNull(ggfwid)?CommUtil.getCookieByName(request, "CurrentDeptID"):ggfwid;
		boolean isAdmin = new CommUtil().isAdminOrAdminRole(CommUtil.getCookieByName(request, "CurrentUserID"));
		if(isAdmin){
			// Admins always get department 1 as the scope, whatever the request or cookie gave.
			ggfwid = "1";
		}
		if(!SystemUtil.isNull(ggfwid)){
			// This keeps rows whose scope department is the given department or any department
			// whose sid starts with its sid.
			wheresql += " and g.ggfwid in (SELECT  a.deptid FROM  cf_department  a WHERE a.sid LIKE (SELECT b.sid||'%' FROM cf_department b WHERE deptid="+sqlLiteral(ggfwid)+"))";
		}
		String jsrlbid = request.getParameter("jsrlbid");
		if(!SystemUtil.isNull(jsrlbid)){
			wheresql += " and g.jsrlbid ="+sqlLiteral(jsrlbid);
		}
		String bt = request.getParameter("bt");
		if(!SystemUtil.isNull(bt)){
			// 转义引号和反斜杠，防止拼接进SQL时被注入
			bt = bt.replace("\\", "\\\\").replace("'", "''");
			// With bt=50%, the clause becomes like '%50%%', and the percent sign still acts as a
			// wildcard.
			wheresql += " and g.bt like '%" + bt + "%'";
		}
		
		GongGaoMgrBo bo = new GongGaoMgrBo();
		int totalcount = bo.getGgCount(wheresql);
		
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		
		if(totalcount>0){
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			
			// The page number is passed through dataBaseService.checkPage before the offset is
			// computed.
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
			
			// The sort is appended only after counting, so the count query stays unordered.
			wheresql += orderByClause(request);
			
			// beginpage is the zero-based offset: page 2 of size 15 starts at row 15.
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
	
	public ActionForward inserOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Any value other than "add" takes the update path, keyed by the id parameter. A null
		// value throws at equals.
		String addorUpdate = request.getParameter("addorupdate");
		String[] params = new String[]{"bt","nr","ggztid","ggfwid","jsrlbid"};
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		HashMap temp = new HashMap();
		
		if(addorUpdate.equals("add")){//增加
			// Creation stamps the time and creator; updates instead stamp the update time and
			// updater and carry the id.
			doMap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
			doMap.put("CreateUserID",CommUtil.getCookieByName(request, "CurrentUserID"));
		}else{//修改
			doMap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
			doMap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
			doMap.put("id", request.getParameter("id"));
		}
		// Status 2 stamps the publish time and publisher from the cookie user. Status 1 puts null
		// under fbsj and fbrid.
		if(doMap.get("ggztid").equals("2")){//发布
			doMap.put("date_fbsj",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
			doMap.put("fbrid", CommUtil.getCookieByName(request, "CurrentUserID"));
		}else if(doMap.get("ggztid").equals("1")){//草稿
			doMap.put("fbsj",null);
			doMap.put("fbrid",null);
		}
		
		GongGaoMgrBo bo = new GongGaoMgrBo();
		try {
			if(addorUpdate.equals("add")){
				bo.insertOrUpdateGg(doMap,addorUpdate);
				temp.put("IsError", false);
				log.info("action-->公告增加成功！");
				temp.put("Message", "公告增加成功！");
			}else{
				// The update re-reads the stored row. A row already past status 2 is left
				// unchanged, and a missing row is reported as deleted.
				List<HashMap<String, Object>> list = bo.getGgByWheresql(" where gg.id="+sqlLiteral(request.getParameter("id")));
				if(list!=null && list.size()>0){
					HashMap<String, Object> map = list.get(0);
					// The stored status is cast to String and parsed, so a non-numeric value
					// throws and lands in the catch below.
					int ggztid =Integer.parseInt((String) map.get("ggztid"));
					if(ggztid>2){//被审核的公告不能被修改
						temp.put("IsError", true);
						log.info("action-->该公告已经被审核，不能被修改，请刷新后查看！");
						temp.put("Message", "该公告已经被审核，不能被修改，请刷新后查看！");
					}else{
						bo.insertOrUpdateGg(doMap,addorUpdate);
						temp.put("IsError", false);
						log.info("action-->公告修改成功！");
						temp.put("Message", "公告修改成功！");
					}
				}else{
					temp.put("IsError", true);
					log.info("action-->该公告已经被删除，请刷新后查看！");
					temp.put("Message", "该公告已经被删除，请刷新后查看！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			if(addorUpdate.equals("add")){
				log.error("action-->公告增加失败！"+e);
				temp.put("Message", "公告增加失败！");				
			}else{
				log.error("action-->公告修改失败！"+e);
				temp.put("Message", "公告修改失败！");				
			}
		}
		// The response is written after the try, so a JSON message goes out on success, refusal or
		// caught failure.
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The writer is obtained inside the try, and the JSON is printed after it.
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			
			GongGaoMgrBo bo = new GongGaoMgrBo();
			// Like edits, a delete is refused when the stored status is above 2, and reported as
			// already deleted when no row matches.
			List<HashMap<String, Object>> list = bo.getGgByWheresql(" where gg.id="+sqlLiteral(id));
			if(list!=null && list.size()>0){
				HashMap<String, Object> map = list.get(0);
				int ggztid =Integer.parseInt((String) map.get("ggztid"));
				if(ggztid>2){//被审核的公告不能被删除
					temp.put("IsError", true);
					log.info("action-->该公告已经被审核，不能被删除，请刷新后查看！");
					temp.put("Message", "该公告已经被审核，不能被删除，请刷新后查看！");
				}else{
					bo.delGg(id);
					temp.put("IsError", false);
					temp.put("Message", "公告删除成功！");
					log.info("action-->公告删除成功！");			
				}
			}else{
				temp.put("IsError", true);
				log.info("action-->该公告已经被删除，请刷新后查看！");
				temp.put("Message", "该公告已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "公告删除失败！");
			log.error("action-->公告删除失败！");			
		}
		
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * Writes the requested status with the review time and reviewer. Unlike edit and delete, it
	 * only checks that the row exists, not its current status.
	 */
	public ActionForward shenHe(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] params = new String[]{"id","ggztid"};
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		doMap.put("date_shsj", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
		doMap.put("shrid", CommUtil.getCookieByName(request, "CurrentUserID"));
		HashMap temp = new HashMap();
		
		GongGaoMgrBo bo = new GongGaoMgrBo();
		try {
			// The id comes from the map built by requestToMap and goes through String.valueOf, so
			// a null entry becomes the text null, quoted.
			List<HashMap<String, Object>> list = bo.getGgByWheresql(" where gg.id="+sqlLiteral(String.valueOf(doMap.get("id")))); 
			if(list!=null && list.size()>0){
				bo.insertOrUpdateGg(doMap,"update");
				temp.put("IsError", false);
				log.info("action-->公告审核成功！");
				temp.put("Message", "公告审核成功！");
			}else{
				temp.put("IsError", true);
				log.info("action-->该公告已经被删除，请刷新后查看！");
				temp.put("Message", "该公告已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			log.error("action-->公告审核失败！"+e);
			temp.put("Message", "公告审核失败！");				
		}
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * Same flow as shenHe, but it stamps the revoke time date_cxsj and the revoker cxrid alongside
	 * the requested status.
	 */
	public ActionForward cheXiao(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] params = new String[]{"id","ggztid"};
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		doMap.put("date_cxsj", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
		doMap.put("cxrid", CommUtil.getCookieByName(request, "CurrentUserID"));
		HashMap temp = new HashMap();
		
		GongGaoMgrBo bo = new GongGaoMgrBo();
		try {
			List<HashMap<String, Object>> list = bo.getGgByWheresql(" where gg.id="+sqlLiteral(String.valueOf(doMap.get("id")))); 
			if(list!=null && list.size()>0){
				bo.insertOrUpdateGg(doMap,"update");
				temp.put("IsError", false);
				log.info("action-->公告撤消成功！");
				temp.put("Message", "公告撤消成功！");
			}else{
				temp.put("IsError", true);
				log.info("action-->该公告已经被删除，请刷新后查看！");
				temp.put("Message", "该公告已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			log.error("action-->公告撤消失败！"+e);
			temp.put("Message", "公告撤消失败！");				
		}
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
