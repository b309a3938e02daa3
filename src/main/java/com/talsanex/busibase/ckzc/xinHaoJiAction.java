/*
 * Struts actions for the traffic signal controller screens; each writes a JSON or empty body and
 * returns null instead of a forward. Each handler builds a fresh xinHaoJiBo. The tree handler
 * feeds the asset tree, the page handler counts and then fetches one sorted page, and the save and
 * delete handlers check code uniqueness or record existence before writing. Outcomes and failures
 * are reported through IsError and Message keys.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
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

public class xinHaoJiAction extends BaseAction {
	private Log log = LogFactory.getLog(getClass());
	private PublicBO pbo = new PublicBO();// 公共

	/**
	 * 查询测控资产树列表
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		xinHaoJiBo bo = new xinHaoJiBo();
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = encodehead(request, response);
			// The whole tree is returned unfiltered. An empty tree leaves jsontext empty, so the
			// body is empty rather than a JSON array.
			List<HashMap<String, Object>> list = bo.getCkZcTreeList("");
			if (list != null && list.size() > 0) {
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
	 * @desc 获取交通信号机分页列表
	 * 
	 * @return ActionForward
	 */
	public ActionForward getSheXiangJiPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserLog.infoLog(request, 23, USERCZLX.QUERY, "测控组成管理-交通信号机查询");
		// The clause starts with 1=1 so each optional filter can be appended with and. Quotes in
		// each value are doubled before it is embedded.
		String wheresql = " where 1=1";
		String treesid = request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid)) {
			// This is a prefix match on the tree sid: treesid 0102 adds SUBSTR(cktree.sid,0,4) =
			// '0102'. Oracle treats start position 0 as 1, so every sid beginning with 0102
			// matches.
			wheresql += " and SUBSTR(cktree.sid,0," + treesid.length()
					+ ") = '" + treesid.replace("'", "''") + "'";
		}
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			wheresql += " and sb.code ='" + code.replace("'", "''") + "'";
		}

		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql += " and sb.name like '%" + name.replace("'", "''") + "%'";
		}

		String jsonText = "";
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			xinHaoJiBo bo = new xinHaoJiBo();
			// Counting runs before the order by is appended, so the count query never carries a
			// sort clause. With zero rows nothing else runs and the body stays empty.
			int totalcount = bo.getCount(wheresql);
			int simpage = 0, pagesize = 0;
			int beginpage = 0, endpage = 0;
			if (totalcount > 0) {
				// page and pagesize are read only when rows exist. A missing or non-numeric value
				// throws into the error JSON. checkPage gets the total and page size, and its
				// result replaces the requested page.
				simpage = Integer.parseInt(request.getParameter("page"));
				pagesize = Integer.parseInt(request.getParameter("pagesize"));
				simpage = dataBaseService.checkPage(totalcount, pagesize,
						simpage);
				// beginpage is the zero-based offset of the page's first row: page 3 with pagesize
				// 10 gives 20.
				if (simpage * pagesize > totalcount) { // 分页小计
					beginpage = (simpage - 1) * pagesize;
					endpage = totalcount;
				} else {
					beginpage = (simpage - 1) * pagesize;
					endpage = simpage * pagesize;
				}
				String sortname = request.getParameter("sortname");
				String sortorder = request.getParameter("sortorder");
				// The sort column must look like an identifier, optionally dotted as in sb.code.
				// The direction is added only for asc or desc in any case, and anything else
				// leaves the default order.
				if (sortname != null
						&& sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
					wheresql += " order by " + sortname;
					if ("asc".equalsIgnoreCase(sortorder)
							|| "desc".equalsIgnoreCase(sortorder)) {
						wheresql += " " + sortorder;
					}
				}
				List<Object> list = bo.getPage(wheresql, beginpage,
						pagesize);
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
	 * @desc 进行插入或者修改操作
	 * 
	 * @return ActionForward
	 */
	public ActionForward insertOrUpdateSxj(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String addOrUpdate = request.getParameter("addOrUpdate");
		String[] sbparams = { "code", "name", "ckzclxid", "parentid",
				"deptid", "jzzcid", "memo" };
		String[] xhjparams = { "MPH", "SBLXID", "WM", "CSFSID", "GDFSID",
				"TCRQ", "FWQPORT", "FWQIP", "BDIP", "ZWYM", "WGIP", "CSID",
				"WS", "BJLXID", "GZFSSJ", "MEMO", "DELFLAG" };
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			xinHaoJiBo bo = new xinHaoJiBo();
			// 判断Code是否重复
			int codeCount = bo.getCodeCount(request.getParameter("code"),
					addOrUpdate.equals("add") ? null : request
							.getParameter("ckid"));
			if (codeCount > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				// ckmap and sbmap come from the same parameter list, so XT_CK_ZC and XT_CK_SB
				// receive the same columns. The controller columns go into their own map.
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(
						request, sbparams);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(
						request, sbparams);
				HashMap<String, Object> xhjmap = new DoCommon().requestToMap(
						request, xhjparams);

				if (addOrUpdate.equals("add")) {
					UserLog.infoLog(request, 23, USERCZLX.ADD, "测控组成管理-交通信号机新增");
					// Creation time and creator come from the server clock and the CurrentUserID
					// cookie. They are set on both shared maps but not on the controller map.
					ckmap.put("date_createtime",
							SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid",
							CommUtil.getCookieByName(request, "CurrentUserID"));
					sbmap.put("date_createtime",
							SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid",
							CommUtil.getCookieByName(request, "CurrentUserID"));

					bo.insertOrUpdate(ckmap, sbmap, xhjmap, addOrUpdate);
					temp.put("IsError", false);
					log.info("action-->添加信号机成功！");
					temp.put("Message", "添加信号机成功！");
				} else {
					UserLog.infoLog(request, 23, USERCZLX.UPDATE,
							"测控组成管理-交通信号机修改");
					String id = request.getParameter("ckid");
					// The update proceeds only if the XT_CK_ZC row still exists; otherwise the
					// client is asked to refresh. A non-numeric ckid throws into the catch below.
					List<Object> list = bo
							.getCkZcByWhere(" where id = " + Long.parseLong(id));
					if (list != null && list.size() > 0) {
						ckmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid", CommUtil.getCookieByName(
								request, "CurrentUserID"));

						sbmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid", CommUtil.getCookieByName(
								request, "CurrentUserID"));

						// The id is put only in ckmap, and insertOrUpdate copies it into the other
						// two maps.
						ckmap.put("id", id);
						bo.insertOrUpdate(ckmap, sbmap, xhjmap, addOrUpdate);
						temp.put("IsError", false);
						log.info("action-->修改信号机成功！");
						temp.put("Message", "修改信号机成功！");
					} else {
						temp.put("IsError", true);
						log.info("action-->该信号机可能已经被删除，请刷新后查看！");
						temp.put("Message", "该信号机可能已经被删除，请刷新后查看！");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->信息保存失败！");
			temp.put("Message", "信息修改失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * @desc 测控组成管理-交通信号机删除
	 * 
	 * @return ActionForward
	 */
	public ActionForward deleteSxj(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 23, USERCZLX.DEL, "测控组成管理-交通信号机删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			xinHaoJiBo bo = new xinHaoJiBo();
			// Existence is checked first, so a repeated delete of the same id reports that the
			// record may be gone instead of running the batch.
			List<Object> list = bo.getCkZcByWhere(" where id=" + Long.parseLong(id));
			if (list != null && list.size() > 0) {
				bo.delete(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			} else {
				temp.put("IsError", true);
				log.info("action-->该信号机可能已经被删除，请刷新后查看！");
				temp.put("Message", "该信号机可能已经被删除，请刷新后查看！");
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
