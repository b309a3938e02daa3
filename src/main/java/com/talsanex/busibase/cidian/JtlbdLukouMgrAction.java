/*
 * Serves Struts actions over table TR_LBDLK_JC, writing JSON to the response and returning null.
 * queryPageList filters on kssj and jssj bounds, then asks JtlbdLukouMgrBo for the total and one
 * page. insertOrUpdate copies a fixed parameter list into a map, adds the two times as to_date SQL
 * text, and writes the map. del removes a row by id, and getCiDianList returns id/text pairs. No
 * duplicate check runs before a write.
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
 * @describe:绿波带路口设置
 */
public class JtlbdLukouMgrAction extends BaseAction{
	private final Log log = LogFactory.getLog(getClass());
	JtlbdLukouMgrBo bo = new JtlbdLukouMgrBo();
	/**
	 * Every SQL statement this action builds targets this table through the shared bo.
	 */
	String tablename = "TR_LBDLK_JC";

	/**
	 * 查询分页数据列表
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		UserLog.infoLog(request, 107,USERCZLX.QUERY,"词典管理---交通绿波带路口查询");
		String wheresql = " where 1=1";
		String kssj = request.getParameter("kssj");
		if(!SystemUtil.isNull(kssj)){
			// The lower bound compares tb.kssj to the parameter parsed by Oracle TO_DATE with the
			// mask yy-mm-dd hh24:mi:ss. A blank parameter adds no bound.
			wheresql+=" and tb.kssj>=TO_DATE('"+kssj.replace("'", "''")+"','yy-mm-dd hh24:mi:ss')";
		}
		String jssj =request.getParameter("jssj");
		if(!SystemUtil.isNull(jssj)){
			// The upper bound applies the same way to tb.jssj. A given value that does not fit the
			// mask makes the database reject the query.
			wheresql+=" and tb.jssj<="+"TO_DATE('"+jssj.replace("'", "''")+"','yy-mm-dd hh24:mi:ss') ";
		}
		// Counting before the sort clause is added keeps order by out of the count query.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
		if (totalcount > 0) {
			// page and pagesize are parsed only when rows exist. Missing or non-numeric values
			// throw NumberFormatException.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// With total 7, pagesize 5 and page 2 after checkPage, beginpage is 5 and endpage is
			// capped at 7 rather than 10.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			// 排序字段
			String sortname = request.getParameter("sortname");
			// Only names made of word characters reach order by. sortorder becomes desc only for
			// desc in any letter case; anything else gives asc.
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
		// A missing addorupdate parameter throws NullPointerException. Any other value is treated
		// as an update and adds id to the copied parameters.
		if (addorUpdate.equals("add")) {
			 UserLog.infoLog(request, 107,USERCZLX.ADD,"词典管理---交通绿波带路口新增");
			params = new String[] { "LKID", "LBDID", "JFXID", "CFXID", "JL", "XS","FAID","LDKSSJ"};
		} else{
			UserLog.infoLog(request, 107,USERCZLX.UPDATE,"词典管理---交通绿波带路口修改");
			params = new String[] { "id", "LKID", "LBDID", "JFXID", "CFXID", "JL", "XS","FAID","LDKSSJ"};
		}
		HashMap<String, Object> doMap = new DoCommon().requestToMap(
					request, params);
		//获取起始时间
		String kssj = request.getParameter("kssj");
		if(!SystemUtil.isNull(kssj)){
			// The time is stored as the text of a to_date call rather than as a value, with quotes
			// doubled. A blank kssj leaves the key out of the map.
			doMap.put("date_kssj", "to_date('"+kssj.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')");
		}
		//获取结束时间
		String jssj = request.getParameter("jssj");
		if(!SystemUtil.isNull(jssj)){
			doMap.put("date_jssj", "to_date('"+jssj.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')");
		}
		try{
			// Exceptions from the write are caught below and sent as IsError true with an add or
			// update message.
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
		UserLog.infoLog(request, 107,USERCZLX.DEL,"词典管理---交通绿波带路口删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			// bo.del turns a null id into id=''. Any exception becomes IsError true.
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
	 * 获取下拉列表数据
	 */
	public ActionForward getCiDianList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		PrintWriter out = encodehead(request, response);
		List<Object> list = bo.getCiDianList(tablename);
		// The dropdown list holds every row as {id, text}, with text taken from name, and no
		// filter is applied.
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}
}
