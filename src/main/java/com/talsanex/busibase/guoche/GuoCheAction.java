/*
 * Serves Struts dispatch actions that read filter, paging and sort parameters from the request,
 * build a SQL where fragment from them, pass it to a GuoCheMgrBo and print the result as JSON.
 * Each list action first asks the bo for a row count using the bare fragment. Only when that count
 * is positive does it append an order by clause and fetch rows, so the count query never carries
 * an ordering. Output is a map with Rows and Total keys, or a bare list or map, written through
 * the writer from encodehead. Every action returns null, so Struts forwards nowhere.
 */
package com.talsanex.busibase.guoche;

import org.json.simple.JSONValue;
import com.talsanex.common.BaseAction;
import com.talsanex.common.utils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GuoCheAction extends BaseAction {

	private final Log log = LogFactory.getLog(getClass());

	GuoCheMgrBo bo = new GuoCheMgrBo();

	// Doubles single quotes so request values stay inside their SQL string literal
	private static String escapeSql(String value) {
		// For example ab'c becomes ab''c, which the database reads back as the original value.
		return value.replace("'", "''");
	}

	public ActionForward queryGuoCheList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		System.out.println("i am here ");
		// The always-true 1=1 lets each filter below be appended with a leading and, without
		// checking whether it is the first.
		String wheresql = " where 1=1";
		String hphm = request.getParameter("hphm");
		if (!SystemUtil.isNull(hphm)) {
			// Parameters that SystemUtil.isNull rejects add no condition, so a request with no
			// filters matches every row.
			wheresql += " and guoche.hphm= '" + escapeSql(hphm) + "'";
		}
		String hplxid = request.getParameter("hplxid");
		if (!SystemUtil.isNull(hplxid)) {
			wheresql += " and guoche.hplxid='" + escapeSql(hplxid) + "'";
		}
		String cjdz = request.getParameter("cjdz");
		if (!SystemUtil.isNull(cjdz)) {
			wheresql += " and guoche.cjdz='" + escapeSql(cjdz) + "'";
		}
		String fxbh = request.getParameter("fxbh");
		if (!SystemUtil.isNull(fxbh)) {
			wheresql += " and guoche.fxbh='" + escapeSql(fxbh) + "'";
		}

		String cdxh = request.getParameter("cdxh");
		if (!SystemUtil.isNull(cdxh)) {
			wheresql += " and guoche.cdxh='" + escapeSql(cdxh) + "'";
		}

		String kssj = request.getParameter("kssj");
		String jssj = request.getParameter("jssj");
		// Together the three branches bound cjsj: kssj alone sets a lower bound, jssj alone an
		// upper bound, and both set both; each value must fit the to_date mask yyyy-mm-dd
		// hh24:mi:ss.
		if (!SystemUtil.isNull(kssj) && SystemUtil.isNull(jssj)) {
			wheresql += " and guoche.cjsj>=to_date('" + escapeSql(kssj) + "','yyyy-mm-dd hh24:mi:ss')";
		}
		if (SystemUtil.isNull(kssj) && !SystemUtil.isNull(jssj)) {
			wheresql += " and guoche.cjsj<=to_date('" + escapeSql(jssj) + "','yyyy-mm-dd hh24:mi:ss')";
		}
		if (!SystemUtil.isNull(kssj) && !SystemUtil.isNull(jssj)) {
			wheresql += " and guoche.cjsj>=to_date('" + escapeSql(kssj) + "','yyyy-mm-dd hh24:mi:ss')" + " and guoche.cjsj<="
					+ "to_date('" + escapeSql(jssj) + "','yyyy-mm-dd hh24:mi:ss')";
		}
		// The count sees the where fragment before any order by is added, and it drives both the
		// empty response and the page clamp below.
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		// The writer is taken before the count check, so an empty string is still printed when
		// nothing matches.
		PrintWriter out = encodehead(request, response);
		// Paging parameters are read only inside this branch, so a request that matches nothing
		// needs no page or pagesize. When rows exist, a missing or non-numeric value makes
		// parseInt throw NumberFormatException, and a pagesize of 0 makes the totalPage division
		// throw ArithmeticException.
		if (totalcount > 0) {
			// 页码
			int pageNo = Integer.parseInt(request.getParameter("page"));
			// 每页记录数
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// 计算最大页码
			int totalPage = (totalcount + pagesize - 1) / pagesize;
			// Example: 45 rows with pagesize 20 give totalPage (45+19)/20 = 3, so a requested page
			// 5 is pulled back to 3 and the offset becomes (3-1)*20 = 40.
			if (pageNo > totalPage) {
				pageNo = totalPage;
			}
			String sortname = request.getParameter("sortname");
			// The column name is spliced in unquoted after guoche., so \\w+ admits only letters,
			// digits and underscore; any other sortname skips ordering. A sortorder other than
			// desc, in any letter case, yields asc.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql += " order by guoche." + sortname + " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			}
			// The second argument is a row offset, not a page number.
			List<Object> list = this.bo.getGuoChePageList(wheresql, (pageNo - 1) * pagesize, pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			// Total is the full match count, while Rows holds at most pagesize records.
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * Filters only on lkkk.id, which the count can see because getRowCount joins XT_JZ_LKKK_CJTD
	 * as lkkk; the list is not paged, so every matching row is sent.
	 */
	public ActionForward queryGuoCheJianKongList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String wheresql = " where 1=1";
		String cjdbh = request.getParameter("cjdbh");
		if (!SystemUtil.isNull(cjdbh)) {
			wheresql += " and lkkk.id='" + escapeSql(cjdbh) + "'";
		}
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			String sortname = request.getParameter("sortname");
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql += " order by guoche." + sortname + " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			}
			List<Object> list = this.bo.getGuoCheJianKongPageList(wheresql);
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
	 * Same date filter and paging as queryGuoCheList, without the fxbh and cdxh filters, with rows
	 * taken from getKaKouGuoCheShuJuPageList.
	 */
	public ActionForward queryKaKouGuoCheShuJuList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String wheresql = " where 1=1";
		String hphm = request.getParameter("hphm");
		if (!SystemUtil.isNull(hphm)) {
			wheresql += " and guoche.hphm='" + escapeSql(hphm) + "'";
		}
		String hplxid = request.getParameter("hplxid");
		if (!SystemUtil.isNull(hplxid)) {
			wheresql += " and guoche.hplxid='" + escapeSql(hplxid) + "'";
		}
		String cjdz = request.getParameter("cjdz");
		if (!SystemUtil.isNull(cjdz)) {
			wheresql += " and guoche.cjdz='" + escapeSql(cjdz) + "'";
		}
		String kssj = request.getParameter("kssj");
		String jssj = request.getParameter("jssj");
		if (!SystemUtil.isNull(kssj) && SystemUtil.isNull(jssj)) {
			wheresql += " and guoche.cjsj>=to_date('" + escapeSql(kssj) + "','yyyy-mm-dd hh24:mi:ss')";
		}
		if (SystemUtil.isNull(kssj) && !SystemUtil.isNull(jssj)) {
			wheresql += " and guoche.cjsj<=to_date('" + escapeSql(jssj) + "','yyyy-mm-dd hh24:mi:ss')";
		}
		if (!SystemUtil.isNull(kssj) && !SystemUtil.isNull(jssj)) {
			wheresql += " and guoche.cjsj>=to_date('" + escapeSql(kssj) + "','yyyy-mm-dd hh24:mi:ss')" + " and guoche.cjsj<="
					+ "to_date('" + escapeSql(jssj) + "','yyyy-mm-dd hh24:mi:ss')";
		}
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			// 页码
			int pageNo = Integer.parseInt(request.getParameter("page"));
			// 每页记录数
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// 计算最大页码
			int totalPage = (totalcount + pagesize - 1) / pagesize;
			if (pageNo > totalPage) {
				pageNo = totalPage;
			}
			String sortname = request.getParameter("sortname");
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql += " order by guoche." + sortname + " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			}
			List<Object> list = this.bo.getKaKouGuoCheShuJuPageList(wheresql, (pageNo - 1) * pagesize, pagesize);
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
	 * Filters only by hphm and sends every matching row unpaged.
	 */
	public ActionForward queryGuoChekakouList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String wheresql = " where 1=1";
		String hphm = request.getParameter("hphm");
		if (!SystemUtil.isNull(hphm)) {
			wheresql += " and guoche.hphm='" + escapeSql(hphm) + "'";
		}
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			String sortname = request.getParameter("sortname");
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				wheresql += " order by guoche." + sortname + " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			}
			List<Object> list = this.bo.getGuoCheKaKouShuJuPageList(wheresql);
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
	 * Prints the bo's id/text rows as a JSON array; an empty list prints an empty string rather
	 * than [].
	 */
	public ActionForward queryCJBHList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		PrintWriter out = encodehead(request, response);
		String jsonText = "";
		List<Object> list = bo.getBHList();
		if (list.size() > 0) {
			jsonText = JSONValue.toJSONString(list);
		}
		out.print(jsonText);
		out.close();
		return null;

	}

	/**
	 * Expects node to be a JSON array of objects. Each object becomes a map of string values, the
	 * bo adds lookup names into those maps, and the enriched list is printed.
	 */
	public ActionForward getGuoCheMsg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		 List<ConcurrentHashMap<String, Object>> list  = new ArrayList<ConcurrentHashMap<String, Object>>();
	
		String node = request.getParameter("node");
		 JSONArray jsonArray =   JSONArray.fromObject(node);
		 for(int i=0; i<jsonArray.size(); i++){
			 ConcurrentHashMap<String, Object> csmap = new ConcurrentHashMap<String, Object>();
			    JSONObject jsonobj = jsonArray.getJSONObject(i);
			    Iterator iterator = jsonobj.keys();

			    while (iterator.hasNext()) {
			      String key = (String) iterator.next();
			      // getString yields a string for every value, numbers included, and getGuoCheMsg
			      // relies on this when it casts each value to String.
			      String value = jsonobj.getString(key);
			      	csmap.put(key, value);
			    }
			    list.add(csmap);
		       }

		List<ConcurrentHashMap<String, Object>> listMap = bo.getGuoCheMsg(list);
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(listMap);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * Prints the columns that getMqParam() reads from XT_CK_ZC_FW_MQ as a JSON object, or {} when
	 * that table has no rows.
	 */
	public ActionForward getMqProperty(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HashMap<String, Object> temp = bo.getMqParam();
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

}
