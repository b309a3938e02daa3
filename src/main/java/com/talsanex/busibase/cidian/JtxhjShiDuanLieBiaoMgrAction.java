/*
 * Serves JSON for the TR_JTXHJ_SDLB_JC table through a JtxhjShiDuanLieBiaoMgrBo held per action
 * instance: a filtered, sorted page of rows, an add or update, a delete by id, and a full id/text
 * list. queryPageList builds one where clause from request parameters, counts the matching rows,
 * and fetches a page only when that count is positive. Each handler writes its JSON through the
 * writer from encodehead, closes it and returns null, so Struts forwards nowhere and the JSON is
 * the whole reply.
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

public class JtxhjShiDuanLieBiaoMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	JtxhjShiDuanLieBiaoMgrBo bo = new JtxhjShiDuanLieBiaoMgrBo();
	String tablename = "TR_JTXHJ_SDLB_JC";

	/* 交通信号机时段列表分页查询 */
	public ActionForward queryPageList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException {
		/* 日志记录 */
		UserLog.infoLog(request, 108, USERCZLX.QUERY, "词典管理---交通信号机时段列表查询");

		// The always-true 1=1 lets each optional filter below be appended with a leading and,
		// whichever of them are present.
		String wheresql = " where 1=1";

		String sdbh = request.getParameter("sdbh");
		if (!SystemUtil.isNull(sdbh)) {
			// Each single quote in the value is doubled so it stays inside the SQL string literal;
			// for example O'K becomes 'O''K'.
			wheresql = wheresql + " and sdbh = '" + sdbh.replace("'", "''") + "'";
		}
		
		String kssj = request.getParameter("kssj");
		if (!SystemUtil.isNull(kssj)) {
			// kssj and jssj bound the range from both sides: a row must start at or after kssj and
			// end at or before jssj, each parsed with a two-digit-year pattern.
			wheresql = wheresql + " and tb.KSSJ>=to_timestamp('" + kssj.replace("'", "''") + "','yy-mm-dd hh24:mi:ss')";
		}
		String jssj = request.getParameter("jssj");
		if (!SystemUtil.isNull(jssj)) {
			wheresql = wheresql + " and tb.JSSJ<=to_timestamp('" + jssj.replace("'", "''") + "','yy-mm-dd hh24:mi:ss') ";
		}
		int totalcount = bo.getRowCount(tablename, wheresql);
		// Default reply when nothing matches, so page and pagesize are read only when there are
		// rows.
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			int simpage = Integer.parseInt(request.getParameter("page"));// 第几页

			int pagesize = Integer.parseInt(request.getParameter("pagesize"));// 一页几条

			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);

			int beginpage = 0;
			int endpage = 0;
			// The offset is (page-1)*pagesize; for example 25 rows with size 10 give begin 20 and
			// end 25 on page 3, and 10 and 20 on page 2. Only beginpage and pagesize reach the Bo.
			if (simpage * pagesize > totalcount) {
				beginpage = ((simpage - 1) * pagesize);
				endpage = totalcount;

			} else {

				beginpage = ((simpage - 1) * pagesize);
				endpage = simpage * pagesize;
			}

			String sortname = request.getParameter("sortname");
			// The column name goes into the SQL unquoted, so only names made wholly of word
			// characters are accepted, and anything else leaves the rows unsorted; any sortorder
			// other than desc, in any case, becomes asc.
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
	
	
	/* 交通信号机时段列表新增 修改 */
	public ActionForward insertOrUpdate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		// The value add selects an insert; any other value is treated as an update and also reads
		// id from the request.
		String addorUpdate = request.getParameter("addorupdate");

		String[] params = null;
		if (addorUpdate.equals("add")) {
			/* 日志记录 */
			UserLog.infoLog(request, 108, USERCZLX.ADD, "词典管理---交通信号机时段列表新增");
			params = new String[] { "SDBH", "SDID", "FAH" };
		} else {
			/* 日志记录 */
			UserLog.infoLog(request, 108, USERCZLX.UPDATE, "词典管理---交通信号机时段列表修改");
			params = new String[] { "id", "SDBH", "SDID", "FAH" };
		}
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		
		String kssj = request.getParameter("kssj");
		if (!SystemUtil.isNull(kssj)) {
			// Dates go into the map as to_timestamp SQL text under date_ keys with a
			// four-digit-year pattern, next to the plain fields from requestToMap; an empty kssj
			// or jssj leaves its key out.
			doMap.put("date_kssj", "to_timestamp('" + kssj.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss')");
		}
		
		String jssj = request.getParameter("jssj");
		if (!SystemUtil.isNull(jssj)) {
			doMap.put("date_jssj", "to_timestamp('" + jssj.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss')");
		}

		// A failed save is caught and reported as IsError true with a message, so the client still
		// gets JSON; the user log entry above is written either way.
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

	/* 交通信号机时段列表删除 */
	public ActionForward del(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		/* 日志记录 */
		UserLog.infoLog(request, 108, USERCZLX.DEL, "词典管理---交通信号机时段列表删除");
		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			// A missing or non-numeric id makes the Bo throw, which lands in the catch and returns
			// IsError true.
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

	
	/* 交通信号机时段列表查询 */
	public ActionForward getCiDianList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException {

		PrintWriter out = encodehead(request, response);
		// Every row comes back as an id and text pair, with no filter or paging.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;

	}

}
