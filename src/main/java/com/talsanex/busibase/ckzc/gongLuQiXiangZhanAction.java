/*
 * Struts action for weather-station devices. It returns JSON for a device tree, a filtered paged
 * list, saves and deletes. getPage filters on a tree sid prefix, code and name, counts through
 * gongLuQiXiangZhanBo, adjusts the page and returns Rows with Total. insertOrUpdate checks code
 * uniqueness, builds maps from two fixed field lists, adds creator or updater stamps and passes
 * them to the business object. delete checks that the id exists first. Each handler writes JSON
 * directly and returns null.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.PublicBO;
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
 * 气象站信息
 * 
 */

public class gongLuQiXiangZhanAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();
	
	private static String toSqlLiteral(String value){
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Only a plain, optionally dotted identifier is used as the sort column, and anything but desc
	 * becomes asc.
	 */
	private static String orderByClause(String sortname, String sortorder){
		if(sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			return "";
		}
		return " order by " + sortname + " " + ("desc".equalsIgnoreCase(sortorder) ? "desc" : "asc");
	}

	
	
	/**
	 * 加载树
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward querylist(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
		gongLuQiXiangZhanBo bo = new gongLuQiXiangZhanBo();
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = encodehead(request, response);
			//获取树结构
			List<HashMap<String, Object>> list = bo.getTreeList("");
			// A null or empty tree leaves the body as an empty string rather than an empty JSON
			// array.
			if(list!=null&&list.size()>0){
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
	 * 加载页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		String wheresql = " where 1=1";
		//获取树的sid
    	String treesid = request.getParameter("treesid");
        if(!SystemUtil.isNull(treesid)){
       	 // In Oracle a start position of 0 is treated as 1, so this compares the first
       	 // treesid.length() characters of cktree.sid with treesid; treesid 0102 matches every sid
       	 // that begins with 0102.
       	 wheresql = wheresql + " and SUBSTR(cktree.sid,0,"+treesid.length()+") = "+toSqlLiteral(treesid);
        }  
		// 编号
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// Filters name the aliases sb and cktree, so the business object's query must expose
			// both.
			wheresql = wheresql + " and sb.code =" + toSqlLiteral(code);
		}
		// 名称
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql = wheresql + " and sb.name like '%" + name.replace("'", "''") + "%'";
		}
		
		String jsonText = "";
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			//获取bo层
			gongLuQiXiangZhanBo bo = new gongLuQiXiangZhanBo();
			int totalcount = bo.getCount(wheresql);
			// With no matching rows, the page parameters are not read and an empty body is sent.
			if (totalcount > 0) {
				// 获得当前页数
				int simpage = Integer.parseInt(request.getParameter("page"));
				// 获得每页显示行数
				int pagesize = Integer.parseInt(request
						.getParameter("pagesize"));
				simpage = dataBaseService.checkPage(totalcount, pagesize,
						simpage);
				int beginpage = 0;
				int endpage = 0;
				// For page 2, size 20 and 35 rows, 40 > 35, so beginpage is 20 and endpage is 35.
				if (simpage * pagesize > totalcount) {
					// 最后一页
					beginpage = (simpage - 1) * pagesize;
					endpage = totalcount;
				} else {
					// 非最后一页
					beginpage = (simpage - 1) * pagesize;
					endpage = simpage * pagesize;
				}
				// 排序，参数依次是需要排序的列名和升降序
				wheresql = wheresql + orderByClause(request.getParameter("sortname"),
						request.getParameter("sortorder"));
				List<Object> list = bo.getPage(wheresql, beginpage, pagesize);
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", totalcount);
				jsonText = JSONValue.toJSONString(temp);
			}
		} catch (Exception e) {
			// Every Exception is caught here, including a NumberFormatException from a missing
			// page value, and the empty body is still written.
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 信息的添加或修改
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		String addOrUpdate = request.getParameter("addOrUpdate");
		//设备要保存的字段名称
		String[] sbparams = new String[] { "code", "name", "ckzclxid",
				"parentid", "deptid", "jzzcid", "memo" };
		//气象站要保存的字段名称
		String[] qxzparams = new String[] { "nwip", "nwport", "nwwebport", "wwip", "wwport", "wwwebport", "username", "password","td",
				"csid", "ws"};
		// sbparams feeds both device maps and qxzparams the station map; request fields outside
		// these lists are ignored.
		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			//获取bo层
			gongLuQiXiangZhanBo bo =new gongLuQiXiangZhanBo();
			// On edit the key comes from the ckid parameter, not id; on add null turns off the
			// exclusion.
			int codeCount = bo.getCodeCount(request.getParameter("code"), addOrUpdate.equals("add")?null:request.getParameter("ckid"));
			if(codeCount>0){
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			}else{
				//封装sb表数据
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(
						request, sbparams);
				//封装设备信息
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(request,
						sbparams);
				//封装气象站数据
				HashMap<String, Object> qxzmap = new DoCommon().requestToMap(
						request, qxzparams);
				if (addOrUpdate.equals("add")) {
					// Creation stamps go on both device maps: the time from
					// SystemUtil.getDateOracle in yyyy-MM-dd HH:mm:ss form, the user from the
					// CurrentUserID cookie.
					ckmap.put("date_createtime", SystemUtil
							.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid", CommUtil.getCookieByName(request,
							"CurrentUserID"));
					sbmap.put("date_createtime", SystemUtil
							.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid", CommUtil.getCookieByName(request,
							"CurrentUserID"));
					bo.insertOrUpdate(ckmap, sbmap, qxzmap, addOrUpdate);
					temp.put("IsError", false);
					log.info("action-->添加气象站成功！");
					temp.put("Message", "添加气象站成功！");
				}else{
					String id = request.getParameter("ckid");
					//通过主键查询是否存在该记录
					List<Object> list = bo.getDataByWhere(
							" where id = " + toSqlLiteral(id));
					// Update stamps are added only after getDataByWhere finds the row by id;
					// otherwise the client is told to refresh.
					if (list != null && list.size() > 0) {
						ckmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid", CommUtil.getCookieByName(
								request, "CurrentUserID"));
						sbmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid", CommUtil.getCookieByName(
								request, "CurrentUserID"));
						// Only ckmap receives the id; sbmap and qxzmap are passed on as built.
						ckmap.put("id", id);
						bo.insertOrUpdate(ckmap, sbmap, qxzmap, addOrUpdate);
						temp.put("IsError", false);
						log.info("action-->修改气象站成功！");
						temp.put("Message", "修改气象站成功！");
					}else{
						temp.put("IsError", true);
						log.info("action-->该气象站可能已经被删除，请刷新后查看！");
						temp.put("Message", "该气象站可能已经被删除，请刷新后查看！");
					}
				}
			}
		} catch (Exception e) {
			// Any exception gives IsError true, and the JSON reply is still written after the
			// catch.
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
	 * 删除设备
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			gongLuQiXiangZhanBo bo = new gongLuQiXiangZhanBo();
			List<Object> list = bo.getDataByWhere(" where id="+toSqlLiteral(id));
			// The delete by id runs only when a row is found; the removal itself is left to
			// bo.delete.
			if (list != null && list.size() > 0) {
				bo.delete(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			}else{
				temp.put("IsError", true);
				log.info("action-->该气象站可能已经被删除，请刷新后查看！");
				temp.put("Message", "该气象站可能已经被删除，请刷新后查看！");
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
