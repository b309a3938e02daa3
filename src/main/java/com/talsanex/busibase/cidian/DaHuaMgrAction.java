/*
 * Serves the maintenance page for one fixed vendor code table, answering each request with JSON
 * and returning null so no forward follows. Each handler records a UserLog entry: queryPageList
 * and del do it first, and insertOrUpdate does it once it has chosen add or update. All work goes
 * through the single DaHuaMgrBo held by the action. queryPageList filters by name and type, counts
 * the matches, then pages and sorts. insertOrUpdate saves the posted columns, and del removes one
 * row by id.
 */
package com.talsanex.busibase.cidian;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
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

public class DaHuaMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * Every handler uses this fixed table; the table name is never read from the request here.
	 */
	String tablename = "TR_CJ_CODE_DAHUA_JC";
	/**
	 * One bo instance is created with the action and shared by all its methods and calls.
	 */
	DaHuaMgrBo bo = new DaHuaMgrBo();

	/**
	 * 厂家大华查询
	 * 
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		UserLog.infoLog(request, 98, USERCZLX.QUERY, "词典管理---厂家大华查询");
		String wheresql = " where 1=1";
		// 名称
		String code_name = request.getParameter("code_name");
		if (!SystemUtil.isNull(code_name)) {
			// The filters use tb. because DaHuaMgrBo aliases the table as tb; quotes are doubled
			// to keep the value inside its literal.
			wheresql += " and tb.code_name like '%" + code_name.replace("'", "''") + "%'";
		}
		// 类型
		String code_type = request.getParameter("code_type");
		if (!SystemUtil.isNull(code_type)) {
			// Type is matched as a substring, not exactly, so a type filter of 1 also matches 10
			// and 21.
			wheresql += " and tb.code_type like '%" + code_type.replace("'", "''") + "%'";
		}
		// With no matches the preset empty Rows/Total JSON is sent, and page and pagesize are
		// never read.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = this.encodehead(request, response);
		if (totalcount > 0) {
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			if ((simpage * pagesize) > totalcount) {
				// beginpage is the zero-based row offset; for example, page 2 with size 15 starts
				// at row 15.
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			String sortname = request.getParameter("sortname");
			// Only word characters reach ORDER BY, prefixed with tb.; the order is asc unless
			// sortorder is desc in any case.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql += " order by tb." + sortname
						+ " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			}
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage,
					pagesize);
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
	 * 插入和修改 大华
	 * 
	 * @throws Exception
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HashMap temp = new HashMap();
		String addorUpdate = request.getParameter("addorupdate");// 插入或更新操作
		String[] params = null;
		// Any addorupdate value other than add takes the update path; a missing value throws
		// NullPointerException here.
		if (addorUpdate.equals("add")) {
			UserLog.infoLog(request, 98, USERCZLX.ADD, "词典管理---厂家大华新增");
			params = new String[] { "CODE_ID", "CODE_NAME", "CODE_TYPE",
					"CODE_TYPE_NAME", "CODE_ORDER", "STAT", "YINJIANG_INORDER" };
		} else {
			UserLog.infoLog(request, 98, USERCZLX.UPDATE, "词典管理---厂家大华修改");
			// The update column list adds id, which DaHuaMgrBo passes to PublicBO as the key
			// column.
			params = new String[] { "id", "CODE_ID", "CODE_NAME", "CODE_TYPE",
					"CODE_TYPE_NAME", "CODE_ORDER", "STAT", "YINJIANG_INORDER" };
		}
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request,
				params);
		try {
			// Failures are caught and reported as IsError true with a failure message, so the
			// client gets JSON either way.
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			temp.put("IsError", false);
			if (addorUpdate.equals("add")) {
				log.info("action-->" + "增加成功！");
				temp.put("Message", "增加成功！");
			} else {
				log.info("action-->" + "修改成功！");
				temp.put("Message", "修改成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			if (addorUpdate.equals("add")) {
				log.error("action-->" + "增加失败！" + e);
				temp.put("Message", "增加失败！");
			} else {
				log.error("action-->" + "修改失败！" + e);
				temp.put("Message", "修改失败！");
			}
		}
		PrintWriter out = this.encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 删除 大华
	 * 
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 98, USERCZLX.DEL, "词典管理---厂家大华删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			String id = request.getParameter("id");// 记录id
			// A missing or non-numeric id makes bo.del throw, and the catch reports it as a delete
			// failure.
			bo.del(tablename, id);
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->" + "删除成功！");
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除失败！");
			log.error("action-->" + "删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
