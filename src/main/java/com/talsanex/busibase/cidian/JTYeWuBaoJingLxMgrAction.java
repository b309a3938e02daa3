/*
 * Serves four Struts action methods over table TR_YW_BJLX_JC. Each writes JSON straight to the
 * response and returns null, so Struts forwards nowhere. queryPageList turns request parameters
 * into WHERE text with alias tb, then asks the shared JTYeWuBaoJingLxMgrBo for the total and for
 * one page. insertOrUpdate checks the code for duplicates before writing, del removes a row by id,
 * and getCiDianList returns id/text pairs. Every method except getCiDianList records a user-log
 * entry.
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

/**
 * @describe:交通业务报警类型action
 */
public class JTYeWuBaoJingLxMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * One BO instance and one table name are held per action instance and shared by all its
	 * methods.
	 */
	JTYeWuBaoJingLxMgrBo bo = new JTYeWuBaoJingLxMgrBo();
	String tablename = "TR_YW_BJLX_JC";

	/**
	 * 查询分页数据列表
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		UserLog.infoLog(request, 82,USERCZLX.QUERY,"词典管理---交通业务报警类型查询");
		String wheresql = " where 1=1";
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			// Single quotes are doubled so the value stays inside the SQL literal. code must match
			// exactly, while name below matches as a substring.
			wheresql+=" and tb.code = '"+code.replace("'", "''")+"'";
		}
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			wheresql+=" and tb.name like '%"+name.replace("'", "''")+"%'";
		}
		// The count runs before order by is appended, so the count query carries no ordering.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		// When nothing matches, the response body is {"Rows":[],"Total":0}.
		if (totalcount > 0) {
			// page and pagesize are read only when rows exist. A missing or non-numeric value
			// throws NumberFormatException here.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// Both branches set beginpage to the number of rows before the page. With total 25,
			// pagesize 10 and page 3 left by checkPage, beginpage is 20 and endpage is capped at
			// 25 instead of 30.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			// 排序字段
			String sortname = request.getParameter("sortname");
			// Only a name made of word characters is accepted, so a value with spaces or
			// punctuation adds no order by. Any sortorder other than desc, in any letter case,
			// sorts ascending.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				String sortorder = "desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc";
				wheresql += " order by tb."+ sortname + " "+sortorder;
			}
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage,
					pagesize);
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
	 * 新增或修改数据列表
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		HashMap temp = new HashMap();
		String addorUpdate = request.getParameter("addorupdate");
		String[] params = null;
		// A missing addorupdate parameter throws NullPointerException here. Any value other than
		// add is treated as an update, whose parameter list also includes id.
		if (addorUpdate.equals("add")) {
			 UserLog.infoLog(request, 82,USERCZLX.ADD,"词典管理---交通业务报警类型新增");
			params = new String[] { "CODE", "NAME", "ENABLED", "MEMO"};
		} else{
			UserLog.infoLog(request, 82,USERCZLX.UPDATE,"词典管理---交通业务报警类型修改");
			params = new String[] {"id", "CODE", "NAME", "ENABLED", "MEMO"};
		}
		HashMap<String, Object> doMap = new DoCommon().requestToMap(
					request, params);
		//验证编号是否重复
		int count = bo.getCodeCount(tablename,(String)doMap.get("CODE"), (String)doMap.get("id"));
		// A count above zero blocks the write, so no row is inserted or updated and only the error
		// message is returned.
		if(count>0){
			temp.put("IsError", true);
			temp.put("Message", "词典编号重复，请重新输入！");
		}else{
			try{
				bo.insertOrUpdate(tablename, doMap, addorUpdate);
				temp.put("IsError", false);
				if (addorUpdate.equals("add")){
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				}else{
					log.info("action-->修改成功！");
					temp.put("Message", "修改成功！");
				}
			} catch (Exception e) {
				// A failed write is reported as IsError true with an add or update message. The
				// exception is not rethrown.
				e.printStackTrace();
				temp.put("IsError", true);
				if (addorUpdate.equals("add")){
					log.error("action-->增加失败！"+e);
					temp.put("Message", "增加失败！");
				}else{
					log.error("action-->修改失败！"+e);
					temp.put("Message", "修改失败！");
				}
			}
		}
		// The writer is opened only after the work is done, and the body is the {IsError, Message}
		// object built above.
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	/**
	 * 删除数据行
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		UserLog.infoLog(request, 82,USERCZLX.DEL,"词典管理---交通业务报警类型删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			// Any exception from the delete lands in the catch and is reported as IsError true
			// with the delete-failed message.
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
	
	/**
	 * 获取报警类型下拉列表数据
	 */
	public ActionForward getCiDianList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		PrintWriter out = encodehead(request, response);
		List<Object> list = bo.getCiDianList(tablename);
		// The list serialises as a JSON array of {id, text} objects, one per table row, with no
		// filter applied.
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}
}
