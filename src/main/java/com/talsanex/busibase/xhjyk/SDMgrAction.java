/*
 * Serves two Struts actions that answer with JSON. queryPageList filters by an optional faid,
 * counts matches through SDMgrBo, then fetches one page with optional sorting. save gathers
 * request parameters into three maps plus date expressions and hands them to SDMgrBo.insert. Each
 * method writes the response itself and returns null, so no forward follows.
 */
package com.talsanex.busibase.xhjyk;

import org.json.simple.JSONValue;
import com.talsanex.common.BaseAction;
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

public class SDMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());

	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// The always-true 1=1 lets every optional filter be appended with a leading and.
		String wheresql = " where 1=1";
		String faid = request.getParameter("faid");
		if (!SystemUtil.isNull(faid)) {
			// Single quotes are doubled, the SQL way of writing a quote inside a string literal,
			// before faid is placed in the clause.
			wheresql += " and faid='" + faid.replace("'", "''") + "'";
		}
		SDMgrBo bo = new SDMgrBo();
		// The count uses the filter alone, before any order by is added; when it is zero, jsonText
		// stays empty and the body is an empty string, not JSON.
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = this.encodehead(request, response);
		if (totalcount > 0) {
			// page and pagesize are read only when rows exist; a missing or non-numeric value
			// makes parseInt throw NumberFormatException.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// Example: 23 rows, pagesize 10, page 3 gives beginpage 20 and endpage 23; page 2
			// gives 10 and 20.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			String sortname = request.getParameter("sortname");
			String sortorder = request.getParameter("sortorder");
			// only plain column names and asc/desc may be placed into the order clause
			if (sortname != null && sortname.matches("[A-Za-z0-9_.]+")
					&& sortorder != null && sortorder.matches("(?i)(asc|desc)?")) {
				wheresql += " order by " + sortname + " " + sortorder;
			}

			// getPageList receives the offset beginpage and pagesize, e.g. 20 and 10 for page 3.
			List<Object> list = bo.getPageList(wheresql, beginpage, pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);

			jsonText = JSONValue.toJSONString(temp);
		}

		out.print(jsonText);
		out.close();
		return null;
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HashMap temp = new HashMap();
		String[] xhjfaparams = { "fah", "xhjid" };
		String[] sdlbparams = { "sdbh", "sdid", "fah" };
		String[] sdparams = { "name", "xhjid" };
		HashMap<String, Object> xhjfaMap = new DoCommon().requestToMap(request, xhjfaparams);
		HashMap<String, Object> sdlbMap = new DoCommon().requestToMap(request, sdlbparams);
		HashMap<String, Object> sdMap = new DoCommon().requestToMap(request, sdparams);
		// Each non-empty time parameter is stored as to_timestamp call text under a date_-prefixed
		// key, with quotes doubled, rather than as a raw value.
		String kssj = request.getParameter("kssj");
		if (!SystemUtil.isNull(kssj)) {
			sdlbMap.put("date_kssj", "to_timestamp('" + kssj.replace("'", "''")
					+ "','yyyy-mm-dd hh24:mi:ss')");
		}
		String jssj = request.getParameter("jssj");
		if (!SystemUtil.isNull(jssj)) {
			sdlbMap.put("date_jssj", "to_timestamp('" + jssj.replace("'", "''")
					+ "','yyyy-mm-dd hh24:mi:ss')");
		}
		String ksrq = request.getParameter("ksrq");
		if (!SystemUtil.isNull(ksrq)) {
			sdMap.put("date_ksrq", "to_date('" + ksrq.replace("'", "''")
					+ "','yyyy-mm-dd hh24:mi:ss')");
		}
		String jsrq = request.getParameter("jsrq");
		if (!SystemUtil.isNull(jsrq)) {
			sdMap.put("date_jsrq", "to_date('" + jsrq.replace("'", "''")
					+ "','yyyy-mm-dd hh24:mi:ss')");
		}
		SDMgrBo bo = new SDMgrBo();
		try {
			// All three maps go to one insert call; any exception is printed and turned into
			// IsError true with a failure message.
			bo.insert(xhjfaMap, sdlbMap, sdMap);
			temp.put("IsError", false);
			temp.put("Message", "时段保存成功！");
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "时段保存失败！");
		}
		PrintWriter out = this.encodehead(request, response);

		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
