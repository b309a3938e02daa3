/*
 * Serves the signal equipment screen with three kinds of handler: a paged, filtered list, a full
 * id/text list, and a set of handlers that forward commands to message destinations. The listing
 * handlers build a where clause from request parameters, get the count and the page from
 * xinHaoJiYKBo, and write JSON. Each messaging handler reads connection settings from the first
 * row of XT_CK_ZC_FW_MQ and replaces the shared static activeMQUtil with one built from them. When
 * that object has a session, the handler sends one text message; it then returns null without
 * writing a body.
 */
package com.talsanex.busibase.xhjyk;

import org.json.simple.JSONValue;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseAction;
import com.talsanex.common.utils.SystemUtil;
import com.talsanex.recieve.ActiveMQUtil;
import com.talsanex.service.DataBaseService;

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
 * 信号机Action
 * 
 */
public class xinHaoJiYKAction extends BaseAction {  

	private final Log log = LogFactory.getLog(getClass());
	private final xinHaoJiYKBo bo = new xinHaoJiYKBo();
	/**
	 * Static, so one object is shared by every instance and request. A handler that finds no
	 * config row keeps whatever the previous call left here, and while it is null no message is
	 * sent.
	 */
	public static ActiveMQUtil activeMQUtil = null;
	/**
	 * 查询信号机信息
	 */
	public ActionForward queryXHJList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// Restricts every query to devices whose ckzclxid equals CKZCLX.JTXHJ, compared as quoted
		// text.
		String wheresql = " where 1=1 and sb.ckzclxid='" + CKZCLX.JTXHJ + "'";
		String deptsid = request.getParameter("deptsid");
		if (!SystemUtil.isNull(deptsid) && deptsid.matches("\\d+")) {
			// Does a prefix match on the department sid. For example, deptsid "1203" gives
			// SUBSTR(dept.sid,0,4) = 1203; Oracle treats start 0 as 1, so the first four
			// characters are compared. Non-digit values are ignored.
			wheresql += " and SUBSTR(dept.sid,0," + deptsid.length() + ") = " + deptsid;
		}
		String jzzcsid = request.getParameter("jzzcsid");
		if (!SystemUtil.isNull(jzzcsid) && jzzcsid.matches("\\d+")) {
			// Applies the same digit-only prefix rule to jz.sid.
			wheresql += " and SUBSTR(jz.sid,0," + jzzcsid.length() + ") = " + jzzcsid;
		}
		// 单引号转义，防止SQL注入
		String wm = request.getParameter("wm");
		// wm, sbid, code and hxkzdcode are exact-match text filters, each quoted after its single
		// quotes are doubled.
		if (!SystemUtil.isNull(wm)) {
			wheresql += " and xhj.wm='" + wm.replace("'", "''") + "'";
		}
		String sbid = request.getParameter("sbid");
		if (!SystemUtil.isNull(sbid)) {
			wheresql += " and sb.id='" + sbid.replace("'", "''") + "'";
		}
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			wheresql += " and sb.code='" + code.replace("'", "''") + "'";
		}
		String hxkzdcode = request.getParameter("hxkzdcode");
		if (!SystemUtil.isNull(hxkzdcode)) {
			wheresql += " and xhj.hxkzdcode='" + hxkzdcode.replace("'", "''") + "'";
		}
		
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = this.encodehead(request, response);
		// Paging works as in the user log query: 45 rows with pagesize 20 give 3 pages, so page 5
		// is clamped to 3 at offset 40. A missing page or pagesize throws NumberFormatException,
		// and a zero count writes an empty body.
		if (totalcount > 0) {
			int pageNo = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			int totalPage = (totalcount + pagesize - 1) / pagesize; // 计算有多少页
			if (pageNo > totalPage) {
				pageNo = totalPage;
			}
			
			String sortname = request.getParameter("sortname");
			// The name is restricted to word characters and qualified with "sb."; any sortorder
			// other than desc gives asc.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")){
				String sortorder = "desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc";
				wheresql = wheresql + " order by sb." + sortname + " " + sortorder;
			}
			List<Object> list = bo.getPageList(wheresql, (pageNo - 1) * pagesize, pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	/**
	 * 获得所有路口信号机UL树
	 */
	public ActionForward getAllXhj(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		PrintWriter out = this.encodehead(request, response);
		List<Object> list = bo.findAllXhj();
		// Writes the rows from findAllXhj as a bare JSON array, without the Rows/Total wrapper
		// that queryXHJList uses.
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	//发布 -查询
	public ActionForward getFa(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// The config table is read again on every request, so a change to XT_CK_ZC_FW_MQ is picked
		// up by the next call.
		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			// A null username, password, wwip or wwport column throws NullPointerException from
			// toString.
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		// When the util has no session, nothing is sent and nothing is reported back.
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String code = request.getParameter("code");
			String userid = request.getParameter("userid");
			String spot = request.getParameter("spot");
			// Each value is passed through String.valueOf and JSONValue.toJSONString, so it is
			// quoted and escaped, and a missing parameter becomes the string "null". For example,
			// userid 7, spot 3 and code A1 give {"userid":"7","cmd":"2","spot":"3","code":"A1"}.
			activeMQUtil.sendTextMessage("MQ_XHJ_QUERY_Send", "{\"userid\":" + JSONValue.toJSONString(String.valueOf(userid))
					+ ",\"cmd\":\"2\",\"spot\":" + JSONValue.toJSONString(String.valueOf(spot))
					+ ",\"code\":" + JSONValue.toJSONString(String.valueOf(code)) + "}");
		}
		// A null ActionForward tells Struts that no view follows, so the client receives no body.
		return null;
	}
	
	
	//联系巴
	public ActionForward getLxb(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			// Unlike getFa, the text parameter is forwarded unchanged, with no wrapping, to the
			// same query destination.
			activeMQUtil.sendTextMessage("MQ_XHJ_QUERY_Send", text);
		}
		return null;
	}
	//选位
	public ActionForward getXw(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			// Sends the raw text to MQ_XHJ_QUERY_Send, as getLxb does.
			activeMQUtil.sendTextMessage("MQ_XHJ_QUERY_Send", text);
		}
		return null;
	}
	//选位向位
	public ActionForward getXwxw(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			activeMQUtil.sendTextMessage("MQ_XHJ_QUERY_Send", text);
		}
		return null;
	}
	//配置
	public ActionForward setFa(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			// setFa and every handler below send to MQ_XHJ_ML_Send instead of the query
			// destination used above.
			activeMQUtil.sendTextMessage("MQ_XHJ_ML_Send", text);
		}
		return null;
	}
	
	//设置选位
	public ActionForward setXw(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			// Forwards text unchanged to MQ_XHJ_ML_Send.
			activeMQUtil.sendTextMessage("MQ_XHJ_ML_Send", text);
		}
		return null;
	}
	//一般恢复
	public ActionForward recover(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			// Sends the raw text the same way as setXw.
			activeMQUtil.sendTextMessage("MQ_XHJ_ML_Send", text);
		}
		return null;
	}
	
	//对时
	public ActionForward duishi(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		DataBaseService dataBaseService = new DataBaseService();
		String sql = "select * from XT_CK_ZC_FW_MQ";
		List list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			Map map = (Map) list.get(0);
			activeMQUtil = new ActiveMQUtil(map.get("username").toString(), map.get("password").toString(),
					map.get("wwip").toString(), map.get("wwport").toString());
		}
		if (activeMQUtil != null && activeMQUtil.getSession() != null) {
			String text = request.getParameter("text");
			// A missing text parameter is passed to sendTextMessage as null.
			activeMQUtil.sendTextMessage("MQ_XHJ_ML_Send", text);
		}
		return null;
	}

}
