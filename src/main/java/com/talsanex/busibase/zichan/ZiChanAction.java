/*
 * Struts actions for assets: paged JSON query, Excel export, add-or-modify and batch delete, all
 * going through one ZiChanMgrBo. Query and export build the same filter from code, name and
 * zclxid, with numbers checked by sqlNumber, text escaped by escapeSql and sort direction limited
 * by sortOrder. The query counts before appending ORDER BY and then fetches one page, while export
 * fetches every matching row. Add-or-modify and delete reply with a JSON object holding IsError
 * and Message.
 */
package com.talsanex.busibase.zichan;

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
 * 资产管理Action
 */
public class ZiChanAction extends BaseAction {

	/**
	 * 日志
	 */
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * One instance per action object, used by every handler below.
	 */
	ZiChanMgrBo bo = new ZiChanMgrBo();

	/**
	 * 资产查询列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryZiChanList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String wheresql = " where 1=1";
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// code and zclxid are compared as numbers, so they go through sqlNumber instead of
			// being quoted.
			wheresql = wheresql + " and zc.code=" + sqlNumber(code);
		}
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// Substring match: the escaped text is wrapped in % on both sides.
			wheresql = wheresql + " and zc.name like '%" + escapeSql(name) + "%'";
		}
		String zclxid = request.getParameter("zclxid");
		if (!SystemUtil.isNull(zclxid)) {
			wheresql = wheresql + " and zc.zclxid=" + sqlNumber(zclxid);
		}
		// 获取当前总数
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		// No matches leave an empty body; page and pagesize are parsed only here, and a missing
		// one throws NumberFormatException.
		if (totalcount > 0) {
			int pageNo = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// Ceiling division, e.g. 21 rows at 10 per page gives 3 pages; a larger page number is
			// clamped to 3, giving offset (3-1)*10 = 20.
			int totalPage = (totalcount + pagesize - 1) / pagesize;
			if (pageNo > totalPage)
				pageNo = totalPage;
			String sortname = request.getParameter("sortname");
			// Only word characters are allowed into ORDER BY, and the ordering is added after the
			// count so the count query never sorts.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql = wheresql + " order by zc." + sortname + " "
						+ sortOrder(request.getParameter("sortorder"));
			}
			List<Object> list = bo.getPageList(wheresql,
					(pageNo - 1) * pagesize, pagesize);
			HashMap<String, Object> temp = new HashMap<String, Object>();// 返回数据格式
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 导出资产信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward exprotZiChan(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws IOException{
		String wheresql = " where 1=1";
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			wheresql = wheresql + " and zc.code=" + sqlNumber(code);
		}
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql = wheresql + " and zc.name like '%" + escapeSql(name) + "%'";
		}
		String zclxid = request.getParameter("zclxid");
		if (!SystemUtil.isNull(zclxid)) {
			wheresql = wheresql + " and zc.zclxid=" + sqlNumber(zclxid);
		}
		String sortname = request.getParameter("sortname");
		if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
			wheresql = wheresql + " order by zc." + sortname + " "
					+ sortOrder(request.getParameter("sortorder"));
		}
		// No paging here: every matching row goes into the file.
		List<HashMap<String, Object>> dataList = bo.getExportList(wheresql);
		// The keys read from each row map, in the order handed to ExcelUtil.
		String[] zcfields = { "code","name" ,"zclxname","deptname","jzfullname","azwz","sccjname","mph","xh","tcsj","jd","wd","memo"};// 字段名
		// Both directories are resolved against the web application's root on disk.
		String exceltemplatepath = request.getSession().getServletContext()
				.getRealPath("95ExcelTemplate");// 模板文件路径
		String exp_path = request.getSession().getServletContext()
				.getRealPath("excelFile");// 导出的excel文件路径
		ExcelUtil.importExcel(response, "资产", dataList, zcfields,
				3, exceltemplatepath, exp_path);
		return null;
	}
	/**
	 * 资产新增或修改
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addOrModify(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String addorupdate = request.getParameter("addorupdate");
		String[] zcparams = null;
		// The update list adds only id; a missing addorupdate parameter throws
		// NullPointerException here, before the try and before any response is written.
		if (addorupdate.equals("add")) {
			zcparams = new String[] { "code", "name", "zclxid", "deptid","jzzcid", "azwz", "gisid", "jd", "wd","gd", "sccjid", "mph", "xh", "memo" };
		} else {
			zcparams = new String[] { "id", "code", "name", "zclxid", "deptid", "jzzcid","azwz", "gisid", "jd", "wd", "gd", "sccjid", "mph", "xh","memo" };
		}

		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			HashMap<String, Object> zcmap = new DoCommon().requestToMap(request, zcparams);
			String tcsj = request.getParameter("tcsj");
			if (!SystemUtil.isNull(tcsj)) {
				// The value stored is an Oracle TO_DATE expression rather than a plain date
				// string, with the date_ prefix also used by the timestamp keys below; a blank
				// tcsj leaves the key out.
				zcmap.put("date_TCSJ", "TO_DATE('" + escapeSql(tcsj) + "', 'yyyy-mm-dd hh24:mi:ss')");
			}
			// Checked for both add and modify; any positive count from getCodeCount blocks the
			// save, and only the duplicate message is returned.
			int count = bo.getCodeCount(zcmap);
			if (count > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复！");
			} else if (addorupdate.equals("add")) {
				zcmap.put("date_createtime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
				// The creating user comes from the CurrentUserID cookie.
				zcmap.put("createuserid", CommUtil.getCookieByName(request,"CurrentUserID"));
				bo.insertOrUpdateZc(zcmap, addorupdate);
				temp.put("IsError", false);
				temp.put("Message", "添加成功！");
			} else {
				zcmap.put("date_updatetime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
				zcmap.put("updateuserid", CommUtil.getCookieByName(request,"CurrentUserID"));
				bo.insertOrUpdateZc(zcmap, addorupdate);
				temp.put("IsError", false);
				temp.put("Message", "修改成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (addorupdate.equals("add")) {
				temp.put("IsError", true);
				temp.put("Message", "添加失败！");
			} else {
				temp.put("IsError", true);
				temp.put("Message", "修改失败！");
			}
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 资产删除
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delZiChan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String zcItems = request.getParameter("zcItems");
		// A null zcItems throws NullPointerException here, before the try; each comma-separated id
		// is then checked and deleted on its own.
		String[] ids = zcItems.split(",");
		int num = 0;
		PrintWriter out = null;
		String jsonText = "";
		try {
			out = encodehead(request, response);
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				// Ids not found are counted instead of failing the batch: for 1,2,3 with 3
				// missing, the message reports 2 deleted and 1 not found.
				int count = bo.findZcById(id);
				if (count > 0) {
					bo.del(id);
				} else {
					num++;
				}
			}

			// IsError stays false even when some ids were missing; only the message differs.
			if (num > 0) {
				temp.put("IsError", false);
				temp.put("Message", "删除成功!" + (ids.length - num) + "个资产,"
						+ num + "个资产不存在请刷新!");
			} else {
				temp.put("IsError", false);
				temp.put("Message", "删除成功！");
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除 失败！");
		}
		jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;

	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its literal, e.g. a'b becomes a''b.
		return value.replace("'", "''");
	}

	// 非数字的条件值按 null 处理，查询结果为空
	private static String sqlNumber(String value) {
		// Accepts an optional minus sign, digits and an optional decimal part: -3.5 and 12 pass,
		// while 1e5, 12abc or .5 become null, and a comparison with null is never true in SQL, so
		// nothing matches.
		return value.matches("-?\\d+(\\.\\d+)?") ? value : "null";
	}

	// 排序方向只允许 asc / desc
	private static String sortOrder(String order) {
		// Null or anything other than desc, in any letter case, gives asc.
		return "desc".equalsIgnoreCase(order) ? "desc" : "asc";
	}
}
