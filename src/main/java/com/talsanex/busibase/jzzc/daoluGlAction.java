/*
 * Struts actions that answer the road management page with JSON written straight to the response,
 * returning null so no forward happens. Each handler logs the operation through UserLog, builds a
 * query or a parameter map from request values, and hands the work to a new daoluGlBo. Outcomes go
 * back as a map with IsError and Message, or as Rows and Total for grid pages. Listing builds SQL
 * text from filters and paging, saving maps the request to a column map after a duplicate-code
 * check, and deleting skips roads that still have sections below them.
 */
package com.talsanex.busibase.jzzc;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
import com.talsanex.busibase.zclx.JZZCLX;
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
 * 道路管理操作类，以树形结构展开
 * 包括查询，添加
 */
public class daoluGlAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * 查询树形结构
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryJzTree(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		// A null or empty tree result is sent as an empty body instead of JSON.
		daoluGlBo bo = new daoluGlBo();
		PrintWriter out = null;
		String jsonText = "";
		try {	
			List<Object> list =  bo.getTreeList();
			if(list!= null && list.size() > 0)
			{
				jsonText = JSONValue.toJSONString(list);
			} 
			out = encodehead(request, response); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 道路列表显示
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getDaoLuListPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		UserLog.infoLog(request, 17, USERCZLX.QUERY, "道路管理---道路查询");
		// Only records of the road type are listed.
		String wheresql = " where 1=1 and jz.jzzclxid ="+JZZCLX.DL;
		String treesid = request.getParameter("treesid");
		if(!SystemUtil.isNull(treesid)){
			// Prefix match on sid, where Oracle treats a start of 0 as 1; for example, treesid
			// 0102 becomes SUBSTR(jz.sid,0,4) = '0102' and picks every sid beginning with 0102.
			wheresql += " and SUBSTR(jz.sid,0,"+treesid.length()+") = '"+treesid.replace("'", "''")+"'";
		}
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			// Code must match exactly, while name below matches anywhere in the text; quotes are
			// doubled in both.
			wheresql += " and jz.code ='"+code.replace("'", "''")+"'";
		}
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			wheresql += " and jz.name like '%"+name.replace("'", "''")+"%'";
		}
		String jsonText = "";
		PrintWriter out = null;
		try {	
			out = encodehead(request, response); 
			daoluGlBo bo = new daoluGlBo();
			// The count is taken before any ordering is added, and a zero count skips the paging
			// parameters altogether.
			int totalcount = bo.findAllDaoLuByWhere(wheresql);
			if(totalcount > 0){
				// A missing or non-numeric page or pagesize throws here, and the catch swallows
				// it, leaving an empty reply.
				int simpage = Integer.parseInt(request.getParameter("page"));
				int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
				int beginpage = 0;
				int endpage = 0;
				if(simpage * pagesize > totalcount){
					// Offset of the first row: with pagesize 10 and page 3 it is 20, and the page
					// query receives this offset and the page size.
					beginpage = (simpage - 1) * pagesize;
					endpage = totalcount;
				}else{
					beginpage = (simpage - 1) * pagesize;
					endpage = simpage * pagesize;
				}
				String sortname = request.getParameter("sortname");
				String sortorder = request.getParameter("sortorder");
				// 排序字段只接受列名和 asc/desc
				if (sortname != null && sortname.matches("\\w+") && sortorder != null && sortorder.matches("(?i)(asc|desc)?")) {
					wheresql += " order by jz."+sortname+" "+sortorder;
				}
				List<Object> list = bo.getDaoLuPage(wheresql,  beginpage, pagesize);
				HashMap temp=new HashMap();
				   temp.put("Rows", list);
				   temp.put("Total", totalcount);
				   jsonText=JSONValue.toJSONString(temp);
			}else{
				// Same shape as the filled reply, so the grid shows no rows.
				jsonText = "{\"Rows\":[],\"Total\":0}";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 新增或修改道路
	 * 区分前台方法 addOrUpdate,add-新增,update-修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Throwable
	 */
	public ActionForward insertOrUpdateDl(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		HashMap temp=new HashMap();
		String addorupdate = request.getParameter("addOrUpdate");
		String[] jzparams = null;
		// Any value other than "add" goes down the update path.
		if (addorupdate.equals("add")) {
			UserLog.infoLog(request, 17, USERCZLX.ADD, "道路管理---道路新增");
			// Adding accepts extra fields such as luduan, ldsxx and dxcds, while updating needs id
			// and oldcode instead.
			jzparams = new String[] { "code", "name", "changdu", "jzzclxid", "parentid", "deptid", "memo","luduan","ldsxx","dxcds","jd","wd","zt","enabled"};
		} else {
			UserLog.infoLog(request, 17, USERCZLX.UPDATE, "道路管理---道路修改");
			jzparams = new String[] { "id", "oldcode", "code", "name", "changdu", "jzzclxid", "parentid", "deptid", "memo","jd","wd","zt","enabled"};
		}
		HashMap<String, Object> jzmap = new DoCommon().requestToMap(request, jzparams);	
		PrintWriter out=null;
		try {
			out=encodehead(request, response);
			daoluGlBo bo = new daoluGlBo();
			// A positive count means the code is already in use, and nothing is written.
			int count = bo.getDaoluCode(jzmap);
			if(count > 0){
				temp.put("IsError",true);
				temp.put("Message","编号重复，请重新输入！");
			} else {
				if (addorupdate.equals("add")) {
					// Timestamps come from the server clock, and the user id comes from the
					// CurrentUserID cookie.
					jzmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateJz_Dl(jzmap,addorupdate);
					temp.put("IsError",false);
					temp.put("Message","添加道路成功！");
				} else {
					jzmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateJz_Dl(jzmap,addorupdate);
					temp.put("IsError",false);
					temp.put("Message","修改道路成功！");
				}
			}
		} catch (Exception e) {
			// Any failure in the check or the save becomes an IsError reply carrying the add or
			// update failure message.
			e.printStackTrace();
			if (addorupdate.equals("add")) {
				temp.put("IsError",true);
				temp.put("Message","添加道路失败！");
			} else {
				temp.put("IsError",true);
				temp.put("Message","修改道路失败！");
			}
		}
		String jsonText = JSONValue.toJSONString(temp);
		// println message
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除道路
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteDaoLu(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		UserLog.infoLog(request, 17, USERCZLX.DEL, "道路管理---道路删除");
		HashMap<String,Object> temp = new HashMap<String,Object>();
		String dlItems = request.getParameter("dlItems");
		// Ids arrive as one comma-separated list, for example 5,6,7.
		String[] dlitem = dlItems.split(",");
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			if(dlitem.length>0){
				int num=0;
				daoluGlBo bo = new daoluGlBo();
				for (int i = 0; i < dlitem.length; i++) {	
					// Parsing normalizes each id; a non-numeric entry throws and stops the loop
					// after earlier ids are already deleted, and the reply then reports failure.
					String id =String.valueOf(Long.parseLong(dlitem[i].trim()));
					// Roads with a positive count are counted in num and kept rather than deleted.
					int count = bo.findLuDuanById(id);
					if(count>0){
						num++;
					}else{
						bo.deleteDaoLu(id);
					}
				}
				if(num>0){
					temp.put("IsError",false);
					// With 3 ids and 1 blocked, the message reports 2 deleted and 1 kept because
					// sections exist under it.
					temp.put("Message",( dlitem.length-num  )+ "条道路删除成功！" + num+ "条道路下存在路段,不能删除！");
				}else{
					temp.put("IsError",false);
					temp.put("Message",( dlitem.length-num  )+ "条道路删除成功！");
				}
			}else{
				temp.put("IsError",true);
				temp.put("Message","该道路可能已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError",true);
			temp.put("Message","道路删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		// println message
		out.print(jsonText);
		out.close();
		return null;
	}
	
	
	
}
