/*
 * Query, save and delete requests for records of type CKZCLX.CLJCQ go through this Struts action,
 * which hands the SQL work to xinHaoJiDiGanBo and writes JSON to the writer from encodehead,
 * returning null so no forward follows. getPage writes {Rows, Total}, while insertOrUpdate and
 * delete write {IsError, Message}. Before writing, insertOrUpdate rejects a code that another
 * XT_CK_ZC row already uses. For updates and deletes, the action first re-reads the XT_CK_ZC row
 * by id, so a record that has already been removed is reported rather than touched. Any exception
 * inside a try block becomes an IsError message instead of reaching the container.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseAction;
import com.talsanex.common.CommUtil;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.SystemUtil;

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

public class xinHaoJiDiGanAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();

	/**
	 * 查询信号机地感信息
	 */
	public ActionForward getPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserLog.infoLog(request, 23, USERCZLX.QUERY, "交通信号机管理-信号机地感查询");

		// The type filter keeps the query to CLJCQ rows, and "1=1" lets every optional clause
		// below start with "and".
		String wheresql = " where 1=1 and ck.CKZCLXID=" + CKZCLX.CLJCQ;
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// Doubling single quotes keeps the value inside the SQL literal. Code must match
			// exactly, while name is wrapped in % on both sides, so "A1" also matches "XA12".
			wheresql += " and sb.code ='" + code.replace("'", "''") + "'";
		}
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql += " and sb.name like '%" + name.replace("'", "''") + "%'";
		}
		// If the count is zero, this stays empty and the response body is blank rather than a JSON
		// object.
		String jsonText = "";
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			xinHaoJiDiGanBo bo = new xinHaoJiDiGanBo();

			int totalcount = bo.getCount(wheresql);
			if (totalcount > 0) {

				// page and pagesize are read only when rows exist. A missing or non-numeric value
				// throws NumberFormatException, and the catch below turns it into an error reply.
				int simpage = Integer.parseInt(request.getParameter("page"));
				int pagesize = Integer
						.parseInt(request.getParameter("pagesize"));
				simpage = dataBaseService.checkPage(totalcount, pagesize,
						simpage);
				int beginpage = 0;
				int endpage = 0;

				// beginpage is the zero-based offset. For example, with 45 rows, pagesize 20 and
				// page 3, 60 > 45 gives begin 40 and end 45, while page 2 gives begin 20 and end
				// 40.
				if (simpage * pagesize > totalcount) {
					beginpage = (simpage - 1) * pagesize;
					endpage = totalcount;
				} else {
					beginpage = (simpage - 1) * pagesize;
					endpage = simpage * pagesize;
				}

				String sortname = request.getParameter("sortname");
				// Only names made of word characters and dots, such as "sb.code", are appended.
				// Any sortorder other than "desc" (case-insensitive) sorts ascending. The clause
				// is added after getCount, so the count query never carries it.
				if (!SystemUtil.isNull(sortname) && sortname.matches("[\\w.]+")) {
					wheresql += " order by " + sortname + " "
							+ ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
				}
				// The offset and page size go to the BO, not the end index.
				List<Object> list = bo.getPage(wheresql, beginpage, pagesize);
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", totalcount);
				jsonText = JSONValue.toJSONString(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			HashMap temp = new HashMap();
			temp.put("IsError", true);
			temp.put("Message", "信息查询失败！");
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 信号机地感信息保存或修改!
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap temp = new HashMap();
		// "add" selects the insert path, and any other value is handled as an update.
		String addOrUpdate = request.getParameter("addOrUpdate");
		// Only ws is taken for the XT_CK_SB_CLJCQ row.
		String[] xhjdgparams = { "ws" };

		String[] sbparams = null;
		String[] ckparams = null;
		if (addOrUpdate.equals("add")) {
			UserLog.infoLog(request, 23, USERCZLX.ADD, "交通信号机管理-信号机地感增加");
			sbparams = new String[] { "code", "name", "ckzclxid", "parentid",
					"deptid", "jzzcid", "sccjid", "mph", "xh", "azwz",
					"sbtxztid", "csid", "qslc", "jslc", "gisid", "jd", "wd",
					"gd", "cj", "zt", "enabled", "memo" };
			ckparams = new String[] { "code", "name", "ckzclxid", "parentid",
					"deptid", "jzzcid", "azwz", "gisid", "jd", "wd", "gd",
					"qslc", "jslc", "sccjid", "mph", "xh", "txcsfsid",
					"txcsxylxid", "sbtxztid", "csid", "zt", "enabled", "memo" };
		} else {
			UserLog.infoLog(request, 23, USERCZLX.UPDATE, "交通信号机管理-信号机地感修改");
			sbparams = new String[] { "code", "name", "ckzclxid", "parentid",
					"deptid", "jzzcid", "sccjid", "mph", "xh", "azwz",
					"sbtxztid", "csid", "qslc", "jslc", "gisid", "jd", "wd",
					"gd", "cj", "zt", "enabled", "memo" };
			// Unlike the add list, this one adds ckid and oldCode. The BO reads both and removes
			// them before building SQL.
			ckparams = new String[] { "ckid", "oldCode", "code", "name",
					"ckzclxid", "parentid", "deptid", "jzzcid", "azwz",
					"gisid", "jd", "wd", "gd", "qslc", "jslc", "sccjid", "mph",
					"xh", "txcsfsid", "txcsxylxid", "sbtxztid", "csid", "zt",
					"enabled", "memo" };
		}
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			xinHaoJiDiGanBo bo = new xinHaoJiDiGanBo();
			// 判断编号是否重复
			int codeCount = bo.getCodeCount(request.getParameter("code"),
					addOrUpdate.equals("add") ? null : request
							.getParameter("ckid"));
			if (codeCount > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(
						request, ckparams);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(
						request, sbparams);
				HashMap<String, Object> xhjdgmap = new DoCommon()
						.requestToMap(request, xhjdgparams);
				String tcsj = request.getParameter("tcsj");
				if (!SystemUtil.isNull(tcsj)) {
					// The value is an Oracle TO_DATE expression in yyyy-mm-dd form, not a plain
					// literal, with quotes doubled. The same expression goes into both maps.
					ckmap.put("date_TCSJ", "TO_DATE('" + tcsj.replace("'", "''")
							+ "', 'yyyy-mm-dd')");
					sbmap.put("date_TCSJ", "TO_DATE('" + tcsj.replace("'", "''")
							+ "', 'yyyy-mm-dd')");
				}
				String zhtxsj = request.getParameter("zhtxsj");
				if (!SystemUtil.isNull(zhtxsj)) {
					ckmap.put("date_zhtxsj", "to_date('" + zhtxsj.replace("'", "''")
							+ "','yyyy-mm-dd')");
					sbmap.put("date_zhtxsj", "to_date('" + zhtxsj.replace("'", "''")
							+ "','yyyy-mm-dd')");
				}
				// On add, ckzclxid is forced to CLJCQ in both maps, overriding whatever the
				// request sent. Creator and creation time come from the CurrentUserID cookie and
				// the current server time.
				if (addOrUpdate.equals("add")) {
					ckmap.put("ckzclxid", CKZCLX.CLJCQ);
					sbmap.put("ckzclxid", CKZCLX.CLJCQ);
					ckmap.put("date_createtime", SystemUtil
							.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid", CommUtil.getCookieByName(request,
							"CurrentUserID"));
					sbmap.put("date_createtime", SystemUtil
							.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid", CommUtil.getCookieByName(request,
							"CurrentUserID"));
					bo.insertOrUpdate(ckmap, sbmap, xhjdgmap, addOrUpdate);
					temp.put("IsError", false);
					log.info("action-->添加信号机地感成功！");
					temp.put("Message", "添加信号机地感成功！");
				} else {
					// Long.parseLong lets only a numeric id reach the SQL, and a bad value throws
					// into the catch below.
					String id = request.getParameter("ckid");
					// 判断本条信息是否已被删除
					List<Object> list = bo.getCkZcByWhere(" where id = "
							+ Long.parseLong(id));
					// An empty result means the row was removed after the page loaded, so the user
					// is told to refresh instead.
					if (list != null && list.size() > 0) {
						ckmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid", CommUtil.getCookieByName(
								request, "CurrentUserID"));
						sbmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid", CommUtil.getCookieByName(
								request, "CurrentUserID"));
						ckmap.put("id", id);
						bo.insertOrUpdate(ckmap, sbmap, xhjdgmap, addOrUpdate);
						temp.put("IsError", false);
						log.info("action-->修改信号机地感成功！");
						temp.put("Message", "修改信号机地感成功！");
					} else {
						temp.put("IsError", true);
						log.info("action-->该信号机地感可能已经被删除，请刷新后查看！");
						temp.put("Message", "该信号机地感可能已经被删除，请刷新后查看！");
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->信息保存失败！");
			temp.put("Message", "信息修改失败！");
		}
		// The reply is written after the try in every case, including duplicate-code and not-found
		// outcomes.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();

		return null;
	}

	/**
	 * 信号机地感删除
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 23, USERCZLX.DEL, "交通信号机管理-信号机地感删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			// Parsing to long and back leaves only digits for the SQL string, and a missing id
			// fails into the catch.
			String id = String.valueOf(Long.parseLong(request.getParameter("id")));
			xinHaoJiDiGanBo bo = new xinHaoJiDiGanBo();
			// 判断本条信息是否已被删除
			List<Object> list = bo.getCkZcByWhere(" where id=" + id);
			if (list != null && list.size() > 0) {
				// The BO removes the id from all three tables in one batch.
				bo.delete(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			} else {
				temp.put("IsError", true);
				log.info("action-->该信号机地感可能已经被删除，请刷新后查看！");
				temp.put("Message", "该信号机地感可能已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "信息删除失败！");
			log.error("action-->信息删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();

		return null;
	}

}
