/*
 * Handles the browser requests for traffic cameras: the tree, a filtered and paged list, add or
 * update, and delete. Each handler writes JSON or an empty string straight to the response and
 * returns null, so Struts forwards nowhere. The query, save and delete handlers log the user
 * operation through UserLog first. They build SQL filter text from request parameters, doubling
 * single quotes or parsing ids as numbers first, and pass it to liuLiangSheXiangJiBo. The save and
 * delete handlers answer with an IsError flag and a Message for the page to show.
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

public class liuLiangSheXiangJiAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * @description 获得流量摄像机的树
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		liuLiangSheXiangJiBo bo = new liuLiangSheXiangJiBo();
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = this.encodehead(request, response);
			List<HashMap<String, Object>> list = bo.getCkZcTreeList("");
			if (list != null && list.size() > 0) {
				// If the list is null or empty, the body is an empty string rather than "[]".
				jsontext = JSONValue.toJSONString(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsontext);
		out.close();
		return null;
	}

	/**
	 * @description 获得流量摄像机分页信息
	 */
	public ActionForward getSheXiangJiPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserLog.infoLog(request, 19, USERCZLX.QUERY , "测控组成管理-流量摄像机查询");
		String wheresql = " where 1=1";
		//树形sid
		String treesid = request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid)) {
			// This is a prefix match on the sid. For treesid "0102" the condition is
			// SUBSTR(cktree.sid,0,4) = '0102', and Oracle treats start position 0 as 1, so every
			// sid beginning with 0102 matches, which includes the node and everything below it.
			wheresql += " and SUBSTR(cktree.sid,0," + treesid.length() + ") = '" + treesid.replace("'", "''") + "'";
		}
		/** 按 编号 */
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// Doubling single quotes keeps a value like O'Neil as one string literal.
			wheresql += " and sb.code ='" + code.replace("'", "''") + "'";
		}
		/** 按     名称 */
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql += " and sb.name like '%" + name.replace("'", "''") + "%'";
		}
		/** 按     挂靠设备  */
		String jzzcsid = request.getParameter("jzzcsid");
		if (!SystemUtil.isNull(jzzcsid)) {
			wheresql += " and SUBSTR(j.sid,0," + jzzcsid.length() + ") = '" + jzzcsid.replace("'", "''") + "'";
		}
		/** 按     所属的归责部门 */
		String deptsid = request.getParameter("deptsid");
		if (!SystemUtil.isNull(deptsid)) {
			wheresql += " and  SUBSTR(d.sid,0," + deptsid.length() + ") = '" + deptsid.replace("'", "''") + "'";
		}
		
		PrintWriter out = null;
		String jsonText = "";
		try {
			out = this.encodehead(request, response);
			liuLiangSheXiangJiBo bo = new liuLiangSheXiangJiBo();
			// The count runs before any ORDER BY is appended, so the count query gets only the
			// filter.
			int totalcount = bo.getSheXiangJiCount(wheresql);
			if (totalcount > 0) {
				// 当前页
				int simpage = Integer.parseInt(request.getParameter("page"));
				// 每页记录数
				int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				// The page number passes through checkPage with the total and page size before the
				// offset is computed.
				simpage = this.dataBaseService.checkPage(totalcount, pagesize, simpage);
				int beginpage = 0;
				int endpage = 0;
				if (simpage * pagesize > totalcount) {
					// The offset is zero-based: page 3 with pagesize 20 gives beginpage 40. Only
					// the offset and page size are passed on.
					beginpage = (simpage - 1) * pagesize;
					endpage = totalcount;
				} else {
					beginpage = (simpage - 1) * pagesize;
					endpage = simpage * pagesize;
				}
				// orderBy returns an empty string unless sortname is a plain or dotted identifier.
				wheresql += orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
				List<Object> list = bo.getSheXiangJiPage(wheresql, beginpage, pagesize);
				HashMap temp = new HashMap();
				// The grid reads the rows from "Rows" and the total from "Total". A zero total
				// skips this block and sends an empty body.
				temp.put("Rows", list);
				// 总数
				temp.put("Total", totalcount);
				jsonText = JSONValue.toJSONString(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * @description 更新或者新增流量摄像机
	 */
	public ActionForward insertOrUpdateSxj(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HashMap temp = new HashMap();
		// 添加或者修改
		String addOrUpdate = request.getParameter("addOrUpdate");
		// These arrays name the request parameters that are copied into each map. The
		// camera-specific sets are the same for add and update.
		String[] sxjparams = new String[] { "username", "password", "td", "ws", "nwip","nwport","nwwebport","wwip","wwport","wwwebport","csid"};
		String[] llsxjparams =new String[] { "ISSHIPIN", "TDID_DH", "DevCode_HX", "DevID_DH", "DevID_HX"};
		String[] sbparams = null;
		String[] ckparams = null;
		if(addOrUpdate.equals("add")){
			UserLog.infoLog(request, 19, USERCZLX.ADD , "测控组成管理-流量摄像机新增");
			sbparams = new String[] { "code", "name", "ckzclxid", "parentid", "deptid", "jzzcid", 
					"sccjid", "mph", "xh","azwz", "sbtxztid", "csid", "qslc", "jslc",
					"gisid", "jd", "wd", "gd", "cj","zt", "enabled", "memo"};
			ckparams = new String[] { "code", "name", "ckzclxid", "parentid", "deptid", "jzzcid",
					"azwz", "gisid", "jd", "wd", "gd","qslc", "jslc", "sccjid",
					"mph", "xh", "txcsfsid", "txcsxylxid", "sbtxztid", "csid", "zt", "enabled", "memo"};
		}
		else{
			UserLog.infoLog(request, 19, USERCZLX.UPDATE , "测控组成管理-流量摄像机修改");
			sbparams = new String[] { "code", "name", "ckzclxid", "parentid", "deptid", "jzzcid", 
					"sccjid", "mph", "xh","azwz", "sbtxztid", "csid", "qslc", "jslc",
					"gisid", "jd", "wd", "gd", "cj","zt", "enabled", "memo"};
			// Update also carries ckid, the record's key, and oldCode, the code before editing, in
			// the XT_CK_ZC map.
			ckparams = new String[] {"ckid","oldCode","code", "name", "ckzclxid", "parentid", "deptid", "jzzcid",
					"azwz", "gisid", "jd", "wd", "gd","qslc", "jslc", "sccjid",
					"mph", "xh", "txcsfsid", "txcsxylxid", "sbtxztid", "csid", "zt", "enabled", "memo"};
		}
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			liuLiangSheXiangJiBo bo = new liuLiangSheXiangJiBo();
			if (!addOrUpdate.equals("add")) {
				// A non-numeric ckid throws here and falls into the failure reply before ckid is
				// placed in any SQL text.
				Long.parseLong(request.getParameter("ckid"));
			}
			int codeCount = bo.getCodeCount(request.getParameter("code"),
					addOrUpdate.equals("add")?null:request.getParameter("ckid"));
			if (codeCount > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(request, ckparams);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(request, sbparams);
				HashMap<String, Object> sxjmap = new DoCommon().requestToMap(request, sxjparams);
				HashMap<String, Object> llsxjmap = new DoCommon().requestToMap(request, llsxjparams);
				String tcsj = request.getParameter("tcsj");
				if (!SystemUtil.isNull(tcsj)) {
					tcsj = tcsj.replace("'", "''");
					// The date goes in as TO_DATE expression text under a key prefixed "date_",
					// with quotes doubled first because the value sits inside a literal.
					ckmap.put("date_TCSJ", "TO_DATE('" + tcsj + "', 'yyyy-mm-dd')");
					sbmap.put("date_TCSJ", "TO_DATE('" + tcsj + "', 'yyyy-mm-dd')");
				}
				String zhtxsj = request.getParameter("zhtxsj");
				if (!SystemUtil.isNull(zhtxsj)) {
					zhtxsj = zhtxsj.replace("'", "''");
					ckmap.put("date_ZHTXSJ", "TO_DATE('" + zhtxsj + "', 'yyyy-mm-dd')");
					sbmap.put("date_ZHTXSJ", "TO_DATE('" + zhtxsj + "', 'yyyy-mm-dd')");
				}
				if (addOrUpdate.equals("add")){
					// The type is always set to CKZCLX.SXJ_TR, whatever ckzclxid the request sent.
					ckmap.put("ckzclxid",CKZCLX.SXJ_TR);
					sbmap.put("ckzclxid",CKZCLX.SXJ_TR);
					// The creation time and creating user are stamped on both the XT_CK_ZC and
					// XT_CK_SB maps. The user id is read from the CurrentUserID cookie.
					ckmap.put("date_createtime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
					sbmap.put("date_createtime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateSxj(ckmap, sbmap, sxjmap,llsxjmap,addOrUpdate);
					// 信息添加成功
					temp.put("IsError", false);
					this.log.info("action-->添加摄像机成功！");
					temp.put("Message", "添加摄像机成功！");
				}
				else{
					// Before updating, this checks that the record still exists, so an update of a
					// row that has since been deleted gets a message instead of being saved.
					List<Object> list = bo.getCkZcByWhere(" where id = " + ckmap.get("ckid"));
					if (list != null && list.size() > 0) {
						ckmap.put("ckzclxid",CKZCLX.SXJ_TR);
						sbmap.put("ckzclxid",CKZCLX.SXJ_TR);
						ckmap.put("date_updatetime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
						sbmap.put("date_updatetime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
						bo.insertOrUpdateSxj(ckmap, sbmap,sxjmap,llsxjmap, addOrUpdate);
						// 信息修改成功
						temp.put("IsError", false);
						this.log.info("action-->修改摄像机成功！");
						temp.put("Message", "修改摄像机成功！");
					} else {
						temp.put("IsError", true);
						this.log.info("action-->该摄像机可能已经被删除，请刷新后查看！");
						temp.put("Message", "该摄像机可能已经被删除，请刷新后查看！");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed number parse or database error, becomes an error
			// reply rather than an HTTP failure.
			temp.put("IsError", true);
			this.log.info("action-->信息保存失败！");
			temp.put("Message", "信息修改失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * @description 根据主键Id删除摄像机信息
	 */
	public ActionForward deleteSxj(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserLog.infoLog(request, 19, USERCZLX.DEL , "测控组成管理-流量摄像机删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			// 获得ID
			String id = request.getParameter("id");
			// This makes a non-numeric id throw before it is concatenated into the lookup.
			Long.parseLong(id);
			liuLiangSheXiangJiBo bo = new liuLiangSheXiangJiBo();
			// Deletion happens only if the XT_CK_ZC row still exists. Otherwise the user is told
			// to refresh.
			List<Object> list = bo.getCkZcByWhere( " where id=" + id);
			if (list != null && list.size() > 0) {
				bo.deleteSxj(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				this.log.info("action-->信息删除成功！");
			} else {
				temp.put("IsError", true);
				this.log.info("action-->该摄像机可能已经被删除，请刷新后查看！");
				temp.put("Message", "该摄像机可能已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "信息删除失败！");
			this.log.error("action-->信息删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	private static String orderBy(String sortname, String sortorder) {
		// The whitelist keeps arbitrary text out of the ORDER BY. A name like "sb.code" passes,
		// while anything with spaces, quotes or brackets yields no ordering.
		if (sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return "";
		}
		// Only "desc", in any case, sorts descending. Null or any other value gives ascending. For
		// example, sb.code with DESC gives " order by sb.code desc".
		return " order by " + sortname + ("desc".equalsIgnoreCase(sortorder) ? " desc" : " asc");
	}

}
