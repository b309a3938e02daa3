/*
 * Serves Struts requests that list, add, edit and delete rows of the TR_WF_WFDM2013_JC code table,
 * answering each with JSON written directly to the response. Handlers log through UserLog, gather
 * request parameters, and delegate the SQL to the WeiFaDaiMaMgrBo in bo. Every handler returns
 * null. The where clause built for paging uses the alias tb. The Bo gives the main table that same
 * alias and joins a type table under fl, so filters and sorting must keep the tb prefix.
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

/**
 * 词典管理：违法代码管理
 */
public class WeiFaDaiMaMgrAction extends BaseAction {

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * One Bo per action instance, so every request handled by this action goes through the same
	 * object.
	 */
	WeiFaDaiMaMgrBo bo = new WeiFaDaiMaMgrBo();
	String tablename = "TR_WF_WFDM2013_JC";

	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// 记录日志
		UserLog.infoLog(request, 103, USERCZLX.QUERY, "词典管理---违法代码2013查询");

		// "1=1" lets each filter begin with " and". Single quotes are doubled so that input stays
		// inside the SQL literal.
		String wheresql = " where 1=1";
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			wheresql += " and tb.code = '" + code.replace("'", "''") + "'";
		}
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// The tb prefix is needed because the joined fl table also has a name column.
			wheresql += " and tb.name like '%" + name.replace("'", "''") + "%'";
		}

		// 2.得到总的行数
		int totalcount = bo.getRowCount(tablename, wheresql);
		// Sent unchanged when the count is zero, and in that case page and pagesize are never
		// parsed.
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			// 3.定义循环开始及结束的页码
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// With totalcount 7 and pagesize 5, page 2 gives 10 > 7, so rows run from offset 5 to
			// 7. Page 1 runs from 0 to 5. Only beginpage and pagesize go to the Bo.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = (simpage) * pagesize;
			}

			// 4.排序
			String sortname = request.getParameter("sortname");
			// The order by is appended after counting, so the count query has none. The column is
			// resolved against tb only. A name that is not a bare identifier, such as "code desc",
			// adds no order by at all.
			if (isColumnName(sortname)) {
				wheresql += " order by tb."
						+ sortname
						+ sortOrder(request.getParameter("sortorder"));
			}

			// 返回数据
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

	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HashMap temp = new HashMap();
		String addorUpdate = request.getParameter("addorupdate");
		String[] params = null;
		// Any value other than "add" is handled as an update, which also takes "id". The map keys
		// follow these names, so the duplicate check reads "CODE" rather than "code".
		if (addorUpdate.equals("add")) {
			UserLog.infoLog(request, 103, USERCZLX.ADD, "词典管理---违法代码2013新增");
			params = new String[] { "INORDERSHOW", "CODE", "NAME", "WFLX",
					"CODEOLD", "MEMO2", "MEMO3", "MEMO4", "MEMO5", "MEMO6",
					"MEMO" };
		} else {
			UserLog.infoLog(request, 103, USERCZLX.UPDATE, "词典管理---违法代码2013修改");
			params = new String[] { "id", "INORDERSHOW", "CODE", "NAME",
					"WFLX", "CODEOLD", "MEMO2", "MEMO3", "MEMO4", "MEMO5",
					"MEMO6", "MEMO" };
		}
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request,
				params);
		// 判断编号是否重复
		int count = bo.getCodeCount(tablename, (String) doMap.get("CODE"),
				(String) doMap.get("id"));
		// A count above zero means another row already holds this code. On update, the row's own
		// id is excluded, so keeping its code unchanged is allowed.
		if (count > 0) {
			temp.put("IsError", true);
			temp.put("Message", "词典编号重复，请重新输入！");
		} else {
			try {
				// doMap reaches the Bo without renaming, so these parameter names must be the
				// table's column names.
				bo.insertOrUpdate(tablename, doMap, addorUpdate);
				temp.put("IsError", false);
				if (addorUpdate.equals("add")) {
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				} else {
					log.info("action-->修改成功！");
					temp.put("Message", "修改成功！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				temp.put("IsError", true);
				if (addorUpdate.equals("add")) {
					log.error("action-->增加失败！" + e);
					temp.put("Message", "增加失败！");
				} else {
					log.error("action-->修改失败！" + e);
					temp.put("Message", "修改失败！");
				}
			}
		}
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 记录日志
		UserLog.infoLog(request, 103, USERCZLX.DEL, "词典管理---违法代码2013删除");

		// Uses the same IsError/Message reply shape as insertOrUpdate.
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			bo.del(tablename, id);
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->删除成功！");
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除失败！");
			log.error("action-->删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 查询该表的列表
	 */
	public ActionForward getCiDianList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		PrintWriter out = encodehead(request, response);

		// Returns the whole table as id/text pairs, with no filter or paging.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);

		out.close();
		return null;
	}

	/**
	 * Accepts a leading letter or underscore followed by letters, digits, _, $ or #. Null fails.
	 */
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_$#]*");
	}

	/**
	 * Keeps the caller's letter case, so "Asc" gives " Asc". Anything else adds nothing.
	 */
	private static String sortOrder(String order) {
		if ("asc".equalsIgnoreCase(order) || "desc".equalsIgnoreCase(order)) {
			return " " + order;
		}
		return "";
	}
}
