/*
 * Serves JSON for the TR_JTXHJ_SD_JC table through a JtxhjShiDuanMgrBo held per action instance: a
 * filtered, sorted page, an add or update, a delete by id, and a full id/text list. queryPageList
 * assembles a where clause from the name, ksrq and jsrq parameters, counts matching rows, and
 * reads paging and sort parameters only if that count is positive. Every handler prints its JSON
 * to the encodehead writer, closes it and returns null, so no Struts forward follows.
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

public class JtxhjShiDuanMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	JtxhjShiDuanMgrBo bo = new JtxhjShiDuanMgrBo();
	String tablename = "TR_JTXHJ_SD_JC";

	/* 交通信号机时段分页查询 */
	public ActionForward queryPageList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException {
		/* 日志记录 */
		UserLog.infoLog(request, 101, USERCZLX.QUERY, "词典管理---交通信号机时段查询");

		// Starting with 1=1 lets every optional condition below begin with and, in any
		// combination.
		String wheresql = " where 1=1";

		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// name matches as a substring through surrounding % wildcards; doubling each single
			// quote keeps the value inside the literal.
			wheresql = wheresql + " and tb.name like '%" + name.replace("'", "''") + "%'";
		}
		
		String ksrq = request.getParameter("ksrq");
		if (!SystemUtil.isNull(ksrq)) {
			// ksrq and jsrq are parsed as dates with a two-digit-year pattern; a row must begin on
			// or after ksrq and end on or before jsrq.
			wheresql = wheresql + " and tb.KSRQ>=TO_DATE('" + ksrq.replace("'", "''") + "','yy-mm-dd')";
		}
		String jsrq = request.getParameter("jsrq");
		if (!SystemUtil.isNull(jsrq)) {
			wheresql = wheresql + " and tb.JSRQ<=TO_DATE('" + jsrq.replace("'", "''") + "','yy-mm-dd') ";
		}
		int totalcount = bo.getRowCount(tablename, wheresql);
		// Returned unchanged when no row matches.
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			int simpage = Integer.parseInt(request.getParameter("page"));// 第几页

			int pagesize = Integer.parseInt(request.getParameter("pagesize"));// 一页几条

			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);

			int beginpage = 0;
			int endpage = 0;
			// begin is (page-1)*pagesize; with 42 rows and size 20, page 3 gives begin 40 and end
			// 42, page 1 gives 0 and 20. Only begin and pagesize are passed on.
			if (simpage * pagesize > totalcount) {
				beginpage = ((simpage - 1) * pagesize);
				endpage = totalcount;

			} else {

				beginpage = ((simpage - 1) * pagesize);
				endpage = simpage * pagesize;
			}

			String sortname = request.getParameter("sortname");
			// An unquoted column name is spliced into the SQL, so anything beyond word characters
			// skips sorting entirely; only desc, in any case, reverses the order, otherwise asc.
			if (!SystemUtil.isNull(sortname) && sortname.trim().matches("\\w+")) {
				String sortorder = request.getParameter("sortorder");
				String order = (sortorder != null && "desc".equalsIgnoreCase(sortorder.trim())) ? "desc" : "asc";
				wheresql = wheresql + " order by tb." + sortname.trim() + " " + order;
			}

			List<Object> list = bo.getPageList(tablename, wheresql, beginpage, pagesize);

			@SuppressWarnings("unchecked")
			HashMap temp = new HashMap();

			temp.put("Rows", list);
			temp.put("Total", totalcount);

			jsonText = JSONValue.toJSONString(temp);
		}

		out.print(jsonText);
		out.close();
		return null;

	}
	
	
	/* 交通信号机时段新增 修改 */
	public ActionForward insertOrUpdate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		String addorUpdate = request.getParameter("addorupdate");

		String[] params = null;
		// Only add inserts; any other value updates and adds id to the fields read from the
		// request.
		if (addorUpdate.equals("add")) {
			/* 日志记录 */
			UserLog.infoLog(request, 101, USERCZLX.ADD, "词典管理---交通信号机时段新增");
			params = new String[] { "name", "XHJID" };
		} else {
			/* 日志记录 */
			UserLog.infoLog(request, 101, USERCZLX.UPDATE, "词典管理---交通信号机时段修改");
			params = new String[] { "id", "name", "XHJID" };
		}
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		
		String ksrq = request.getParameter("ksrq");
		if (!SystemUtil.isNull(ksrq)) {
			// Stored as TO_DATE SQL text under date_ keys using a four-digit year plus time; a
			// blank ksrq or jsrq adds no key.
			doMap.put("date_ksrq", "TO_DATE('" + ksrq.replace("'", "''") + "', 'yyyy-mm-dd HH24:mi:ss')");
		}
		
		String jsrq = request.getParameter("jsrq");
		if (!SystemUtil.isNull(jsrq)) {
			doMap.put("date_jsrq", "TO_DATE('" + jsrq.replace("'", "''") + "', 'yyyy-mm-dd HH24:mi:ss')");
		}

		// Exceptions from the save are caught and turned into IsError true with a message, so a
		// JSON reply is always written.
		try {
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
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/* 交通信号机时段删除 */
	public ActionForward del(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		/* 日志记录 */
		UserLog.infoLog(request, 101, USERCZLX.DEL, "词典管理---交通信号机时段删除");
		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			// A blank or non-numeric id makes the Bo throw; the catch then reports IsError true.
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
	
	/* 交通信号机时段查询 */
	public ActionForward getCiDianList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException {

		PrintWriter out = encodehead(request, response);
		// Returns all rows as id and text pairs, unfiltered and unpaged.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;

	}

}
