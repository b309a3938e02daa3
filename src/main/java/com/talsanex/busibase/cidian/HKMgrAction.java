/*
 * Serves Struts requests that list, add, update and delete rows of the TR_CJ_CODE_HAIKANG_JC
 * dictionary table, and writes every reply to the response as JSON. Each handler turns request
 * parameters into WHERE text or a column map. It passes that, with the fixed table name, to the
 * HKMgrBo in the bo field, which builds and runs the SQL. The list handler counts matching rows
 * first and fetches a page only when the count is positive. The write handlers turn exceptions
 * from the business object into an IsError true reply. Each handler returns null, so no forward
 * follows the written response.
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

public class HKMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Every handler passes this name to the business object, which joins it into the SQL text as
	 * the table to use.
	 */
	String tablename = "TR_CJ_CODE_HAIKANG_JC";
	/**
	 * One business object per action instance serves all three handlers.
	 */
	HKMgrBo bo = new HKMgrBo();
	/**
	 * 厂家海康——分页列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserLog.infoLog(request, 99, USERCZLX.QUERY, "词典管理---厂家海康查询");
		// The always-true 1=1 lets each optional filter be appended as " and ..." whether or not
		// an earlier filter was added.
		String wheresql = " where 1=1";
		String code_name = request.getParameter("code_name");
		if (!SystemUtil.isNull(code_name)) {
			// Doubling single quotes keeps the value inside the quoted LIKE pattern, so a'b
			// becomes a''b; the match is a substring match on code_name.
			wheresql += " and tb.code_name like '%"+code_name.replace("'", "''") + "%'";//name ==> condition
		}
		String code_type = request.getParameter("code_type");
		if (!SystemUtil.isNull(code_type)) {
			wheresql += " and tb.code_type like '%"+code_type.replace("'", "''") + "%'";//type ==> condition
		}

		// The count sees only the filters, because ORDER BY is appended later, and its result
		// decides whether the page query runs at all.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		// When nothing matches, the page parameters are never read. Only the initial jsonText is
		// printed: empty Rows and Total 0.
		if (totalcount > 0) {
			// Both page and pagesize must be present integers once rows exist; Integer.parseInt
			// throws NumberFormatException otherwise, and this method does not catch it.
			int simpage = Integer.parseInt(request.getParameter("page")); // 访问页
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// The offset below is computed from the page number that checkPage returns for this
			// total and page size, not from the raw request value.
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0, endpage = 0;

			// Example: 23 rows, pagesize 10, page 3 gives 30 > 23, so beginpage is 20 and endpage
			// is 23; page 2 gives 10 and 20. Only beginpage and pagesize reach getPageList.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			String sortname = request.getParameter("sortname");
			// 排序字段只接受字母、数字和下划线
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				// No direction is appended, so the order is ascending by SQL default.
				wheresql += " order by tb." + sortname;
			}
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage, pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			// The reply has the shape {"Rows":[...],"Total":n}, where Total is the full match
			// count, not the length of this page.
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 增加或更新
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap temp = new HashMap();
		// addorupdate must be present, since a null makes equals throw before any work; any value
		// other than "add" is handled as an update.
		String addorUpdate = request.getParameter("addorupdate");

		String[] params = null;
		if(addorUpdate.equals("add"))
		{
			UserLog.infoLog(request, 99, USERCZLX.ADD, "词典管理---厂家大华新增");
			params = new String[]{"CODE_ID","CODE_NAME","CODE_TYPE","CODE_TYPE_NAME","CODE_ORDER","STAT","YINJIANG_INORDER"};
		}
		else
		{
			UserLog.infoLog(request, 99, USERCZLX.UPDATE, "词典管理---厂家大华修改");
			// The update list adds id, which the business object names as the key column when
			// updating.
			params = new String[]{"id","CODE_ID","CODE_NAME","CODE_TYPE","CODE_TYPE_NAME","CODE_ORDER","STAT","YINJIANG_INORDER"};
		}

		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		try {
			// Any exception from the write is caught below and reported as IsError true; the same
			// "add" test picks the message in both outcomes.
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
		// Success and failure share the reply shape {"IsError":bool,"Message":text}.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 99, USERCZLX.DEL, "词典管理---厂家海康删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			// The id is passed unchanged; the business object quotes it into the WHERE clause.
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
}
