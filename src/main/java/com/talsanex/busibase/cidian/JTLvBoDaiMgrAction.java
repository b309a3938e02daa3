/*
 * Serves Struts requests that list, add, update and delete rows of the Tr_LBD_JC green-wave
 * dictionary table, plus a full list, and answers each with JSON. Handlers turn request parameters
 * into WHERE text or a column map. They pass that, with the fixed table name, to the
 * JTLvBoDaiMgrBo in the bo field. The list handler filters by name, start time and end time,
 * counts first, and fetches a page only when rows match. The list, write and delete handlers
 * record a user log entry before working. Write failures come back as IsError true rather than as
 * exceptions.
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
 * 字典——交通绿波带
 */
public class JTLvBoDaiMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	JTLvBoDaiMgrBo  bo=new JTLvBoDaiMgrBo();
	String tablename = "Tr_LBD_JC";
	/**
	 * 字典——交通绿波带 	分页查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response)
			throws IOException {
		UserLog.infoLog(request, 102, USERCZLX.QUERY, "词典管理---交通绿波带查询");
		// The always-true 1=1 lets each optional filter start with " and" no matter which filters
		// are present.
		String wheresql = " where 1=1";
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// The name filter has no alias, while the time filters and sort column use lbd., so
			// the SQL that receives this text must expose that alias.
			wheresql += " and name like '%"+name.replace("'", "''") + "%'";
		}
		String kssj = request.getParameter("kssj");
		if (!SystemUtil.isNull(kssj)) {
			// kssj keeps rows starting at or after it and jssj rows ending at or before it, so
			// together they select rows that lie inside the window, both ends inclusive.
			wheresql += " and lbd.KSSJ>='"+kssj.replace("'", "''") + "'";
		}
		String jssj = request.getParameter("jssj");
		if (!SystemUtil.isNull(jssj)) {
			wheresql += " and lbd.JSSJ<='"+jssj.replace("'", "''") + "'";
		}
		
		// The count runs on the filters alone, since ORDER BY is appended only once a page is
		// needed.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		// When nothing matches, the page parameters are never read. Only the initial jsonText is
		// printed: empty Rows and Total 0.
		if (totalcount > 0) {
			// Once rows exist, page and pagesize must parse as integers, otherwise
			// NumberFormatException leaves this method uncaught.
			int simpage = Integer.parseInt(request.getParameter("page")); // 访问页
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage=dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0, endpage = 0;

			// Example: 7 rows, pagesize 5, page 2 gives 10 > 7, so beginpage is 5 and endpage is
			// 7; only beginpage and pagesize reach getPageList.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			String sortname = request.getParameter("sortname");
			// 排序字段只接受字母、数字和下划线，排序方向只接受 asc/desc
			if (sortname != null && sortname.matches("\\w+")) {
				// sortorder equal to desc in any letter case sorts descending; a missing or other
				// value sorts ascending.
				wheresql += " order by lbd." + sortname
						+ ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? " desc" : " asc");
			}
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage,pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			// The reply has the shape {"Rows":[...],"Total":n}, with Total the full match count.
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	/**
	 * 字典——交通绿波带 增加或更新
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response)throws Exception {
		HashMap temp = new HashMap();
		String addorUpdate = request.getParameter("addorupdate"); 
		
		String[] params = null;
		// A missing addorupdate makes equals throw. The log entry for add or update is written
		// before the write, so it appears even when the write fails.
		if(addorUpdate.equals("add"))
		{
			UserLog.infoLog(request, 102, USERCZLX.ADD, "词典管理---交通绿波带新增");
			params = new String[]{"name","enabled","kssj","jssj","zq","memo"};
		}	
		else
		{
			UserLog.infoLog(request, 102, USERCZLX.UPDATE, "词典管理---交通绿波带修改");
			params = new String[]{"id","name","enabled","kssj","jssj","zq","memo"};
		}	
		
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		try{
			// An exception here is caught below and turned into IsError true, with the message
			// picked by the same "add" test.
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			temp.put("IsError", false);
			if(addorUpdate.equals("add"))
			{
				log.info("action-->增加成功！");
				temp.put("Message", "增加成功！");
			}
			else
			{
				log.info("action-->修改成功！");
				temp.put("Message", "修改成功！");
			}
		}catch(Exception e){
			e.printStackTrace();
			temp.put("IsError", true);
			if(addorUpdate.equals("add"))
			{
				log.error("action-->增加失败！"+e);
				temp.put("Message", "增加失败！");
			}
			else
			{
				log.error("action-->修改失败！"+e);
				temp.put("Message", "修改失败！");
			}
		}
	
		PrintWriter out = encodehead(request, response);
		// Both outcomes share the reply shape {"IsError":bool,"Message":text}.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	/**
	 * 字典——交通绿波带 删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward del(ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		// The delete is logged before it is tried, so a failed delete still leaves a log entry.
		UserLog.infoLog(request, 102, USERCZLX.DEL, "词典管理---交通绿波带删除");
		HashMap temp = new HashMap();
		PrintWriter out = null ;
		try{
			out = encodehead(request, response);
			// The id goes to the business object unchanged, including null when the parameter is
			// absent.
			String id = request.getParameter("id");
			bo.del(tablename, id);
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->删除成功！");
		}catch(Exception e){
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
	 * 获取词典列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getCiDianList(ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response)
			throws IOException {
		PrintWriter out = encodehead(request, response);
		// The whole list is written as a bare JSON array, without the Rows/Total wrapper that
		// queryPageList uses.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	
}
