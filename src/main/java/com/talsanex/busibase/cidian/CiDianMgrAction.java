/*
 * Serves the dictionary maintenance requests for the code/name tables named by the tablename
 * request parameter. Every answer is written as JSON to the response, and null is returned so no
 * forward is followed. Each handler creates a CiDianMgrBo, which checks the table name against its
 * fixed list before any SQL runs. queryPageList builds a where clause from the filters, counts the
 * matches and then fetches one page. insertOrUpdate writes only after the duplicate-code count
 * comes back zero, del removes one row by id, and getCiDianList returns id/text pairs for the
 * whole table.
 */
package com.talsanex.busibase.cidian;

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

public class CiDianMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * 词典管理查询
	 * 
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String tablename = request.getParameter("tablename");// 表名
		// The always-true 1=1 lets each optional filter be appended with a leading and, whether or
		// not an earlier filter was added.
		String wheresql = " where 1=1";
		// 编号
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// Single quotes are doubled so the value stays one SQL string literal; for example O'K
			// becomes 'O''K'.
			wheresql += " and code = '" + code.replace("'", "''") + "'";
		}
		// 名称
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// Names are matched as substrings, with quotes doubled as for code.
			wheresql += " and name like '%" + name.replace("'", "''") + "%'";
		}

		CiDianMgrBo bo = new CiDianMgrBo();
		// Counting first decides whether a page query is needed; with zero matches the preset
		// empty JSON is sent and page and pagesize are never parsed.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = this.encodehead(request, response);
		if (totalcount > 0) {
			// page and pagesize must be present and numeric here, otherwise parseInt throws
			// NumberFormatException out of the method.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// From here on the page number is the one checkPage returns for this total and page
			// size.
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			if ((simpage * pagesize) > totalcount) {
				// beginpage is a zero-based row offset, not a page: page 3 with pagesize 10 gives
				// 20, which goes to getPageList together with pagesize.
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			String sortname = request.getParameter("sortname");
			// sortname is concatenated into the SQL unquoted, so only names made of letters,
			// digits and underscores are added to ORDER BY; any sortorder other than desc, in any
			// case, sorts ascending.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql += " order by " + sortname + " "
						+ ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			}
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage,
					pagesize);
			// Total is the full match count, not the length of this page.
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
	 * 插入和修改 词典管理
	 * 
	 * @throws Exception
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tablename = request.getParameter("tablename");// 表名
		String addorUpdate = request.getParameter("addorupdate");// 插入或更新操作
		String[] params ={"code","name","memo"};
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request,
				params);
		// Only updates carry an id, so for an add getCodeCount gets a null id and checks the code
		// against every row.
		if (addorUpdate.equals("update")) {
			doMap.put("id", request.getParameter("id"));
		}
		HashMap temp = new HashMap();
		CiDianMgrBo bo = new CiDianMgrBo();
		// For an update the row's own id is excluded, so saving record 5 with its unchanged code A
		// counts 0 rather than 1.
		int count = bo.getCodeCount(tablename, (String)doMap.get("code"), (String)doMap.get("id"));
		if(count>0){
			temp.put("IsError", true);
			temp.put("Message", "词典编号重复，请重新输入！");
		}else{
			try {
				// Exceptions from the write are caught and turned into an IsError true reply, so
				// the client gets JSON in either case.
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
		}
		PrintWriter out = this.encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 删除 字典
	 * 
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			// bo.del parses this id as a long, so a missing or non-numeric id throws and the catch
			// below reports it as a delete failure.
			String id = request.getParameter("id");// 词典id
			CiDianMgrBo bo = new CiDianMgrBo();// Bo对象
			bo.del(request.getParameter("tablename"), id);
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
	/**
	 * 得到词典所有名称列表
	 * 
	 * @throws IOException
	 */
	public ActionForward getCiDianList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String tablename = request.getParameter("tablename");// 表名
		PrintWriter out = this.encodehead(request, response);
		CiDianMgrBo bo = new CiDianMgrBo();
		// Every row of the table comes back as id/text pairs, with no filter or paging.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}
}
