/*
 * Serves one records table to the page as JSON: a filtered, paged and optionally sorted list, a
 * combined add or update that rejects a duplicate cjdbh, and a delete that first checks that the
 * row still exists. Each method logs the operation and reads request parameters. It then passes
 * the shared tablename to a new LkkkCJTDMgrBo and writes the result to the writer from encodehead.
 * List replies use the keys Rows and Total, and write replies use IsError and Message. Every
 * method returns null, because the reply has already been written.
 */
package com.talsanex.busibase.jzzc;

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

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 建筑组成管理-路口卡口采集通道
 */
public class LkkkCJTDMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Table name shared by all three methods and passed into every Bo call, where it is pasted
	 * into the SQL text.
	 */
	String tablename = "XT_JZ_LKKK_CJTD";
	
	/**
	 * 分页查询列表数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserLog.infoLog(request, 117, USERCZLX.QUERY, "建筑组成管理-路口卡口采集通道查询");
		
		// Starting with 1=1 lets each filter below be appended as " and ..." whatever mix of
		// parameters is present.
		String wheresql = " where 1=1";
		
		//1.获取查询条件
		String cjdbh = request.getParameter("cjdbh");
		// When condition holds a non-empty JSON array, the value of its first element replaces the
		// cjdbh parameter, e.g. [{"value":"A01"}] filters on A01 even if cjdbh was also sent.
		String condition = request.getParameter("condition");
		if (!SystemUtil.isNull(condition)) {
			JSONArray jsonarray = JSONArray.fromObject(condition);
			if (jsonarray != null && jsonarray.size() > 0) {
				cjdbh = jsonarray.getJSONObject(0).getString("value");
			}
		}
		if (!SystemUtil.isNull(cjdbh)) {
			// Single quotes are doubled so the value stays inside the SQL literal, e.g. O'K
			// becomes O''K.
			wheresql += " and tb.cjdbh = '" + cjdbh.replace("'", "''") + "'";
		}
		String cdid = request.getParameter("cdid");
		if (!SystemUtil.isNull(cdid)) {
			wheresql += " and tb.cdid='" + cdid.replace("'", "''") + "'";
		}
		String deptid = request.getParameter("deptid");
		if (!SystemUtil.isNull(deptid)) {
			wheresql += " and tb.deptid='" + deptid.replace("'", "''") + "'";
		}
		String cjdz = request.getParameter("cjdz");
		if (!SystemUtil.isNull(cjdz)) {
			// cjdz is a substring match, because % is placed on both sides of the value.
			wheresql += " and tb.cjdz like '%" + cjdz.replace("'", "''") + "%'";
		}
		
		//2.计算总条数
		LkkkCJTDMgrBo bo=new LkkkCJTDMgrBo();
		// The count runs before any order by is appended, so it uses only the filters. The same
		// filters are reused for the page query.
		int totalcount = bo.getRowCount(tablename, wheresql);
		
		//3.查询相关数据
		String jsonText = "";
		// The writer is taken before branching so that both the empty reply and the paged reply go
		// through it.
		PrintWriter out = encodehead(request,response);
		// With no matching rows, page and pagesize are never parsed and the fixed empty reply is
		// sent. Otherwise both must be present and numeric, because Integer.parseInt throws on
		// anything else.
		if(totalcount>0){
			//分页
			int simpage = Integer.parseInt(request.getParameter("page"));
		    int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// The requested page is first passed through checkPage along with the total and page
			// size, and the offsets below use whatever it returns.
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// beginpage is the zero-based offset of the page's first row and is the same in both
			// branches; only endpage is clipped to the total. With 23 rows, a pagesize of 10 and
			// page 3, 30 > 23 gives begin 20 and end 23.
			if((simpage*pagesize)>totalcount){
				 beginpage = 0+(simpage-1)*pagesize;
				 endpage = totalcount;
	    	}else{
	    		beginpage = 0+(simpage-1)*pagesize;
	    		endpage = simpage*pagesize;
	    	}
			//排序
			String sortname = request.getParameter("sortname");
			String sortorder = request.getParameter("sortorder");
			// sortname is added as a column after tb. only if it is made entirely of word
			// characters. sortorder is added only when it is asc or desc, in any case. Without an
			// accepted sortname, sortorder is ignored.
			if (sortname != null && sortname.matches("\\w+")) {
				wheresql += " order by tb." + sortname;
				if (sortorder != null && (sortorder.equalsIgnoreCase("asc") || sortorder.equalsIgnoreCase("desc"))) {
					wheresql += " " + sortorder;
				}
			}
			
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage, pagesize);
			
			// Rows and Total are the keys the page reads.
			HashMap<String,Object> temp = new HashMap<String,Object>();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}else{
			jsonText = "{\"Rows\":[],\"Total\":0}";
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 新增修改操作
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		HashMap<String,Object> temp = new HashMap<String,Object>();
		// Only the exact value "add" selects an insert, and any other value is treated as an
		// update. The parameter must be present, because equals is called on it.
		String addorUpdate = request.getParameter("addorupdate");
		String[] params=null;
		//1.request数据赋值
		if(addorUpdate.equals("add")){//新增
			UserLog.infoLog(request, 117, USERCZLX.ADD, "建筑组成管理-路口卡口采集通道新增");
			params = new String[]{"cjjgid","cjdbh","cjdz","cdid","tdlxid","zpxt","tdid_dh",
					"tdid_hk","used","deptid"};
		}else{//修改
			UserLog.infoLog(request, 117, USERCZLX.UPDATE, "建筑组成管理-路口卡口采集通道修改");
			// The update list also carries id, so that the Bo can locate the row and the duplicate
			// check can exclude it.
			params = new String[]{"id","cjjgid","cjdbh","cjdz","cdid","tdlxid","zpxt","tdid_dh",
					"tdid_hk","used","deptid"};
		}
		HashMap<String,Object> doMap = new DoCommon().requestToMap(request, params);
		
		LkkkCJTDMgrBo bo = new LkkkCJTDMgrBo();
		//2.判断添加是否重名
		int count = bo.getCodeCount(tablename, (String)doMap.get("cjdbh"),
					doMap.get("id")!=null?(String)doMap.get("id"):null);
		// A positive count means another row already uses this cjdbh. On update the row's own id
		// is excluded, so saving a row with its own code unchanged passes. On add there is no id,
		// so every row is checked.
		if(count>0){
			temp.put("IsError", true);
			temp.put("Message","编号重复，请重新输入！");
		}else{
			//3.执行添加或者修改操作
			try{
				bo.insertOrUpdate(tablename,doMap,addorUpdate);
				//添加成功
				temp.put("IsError", false);
				if(addorUpdate.equals("add")){
					log.info("action-->增加成功！");
					temp.put("Message","增加成功！");
				}else{
					log.info("action-->修改成功！");
					temp.put("Message","修改成功！");
				}
			}catch(Exception e){
				// Any failure during the write becomes an IsError reply with an add or update
				// message, and the reply is still written below.
				e.printStackTrace();
				temp.put("IsError", true);
				if(addorUpdate.equals("add")){
					log.error("action-->增加失败！"+e);
					temp.put("Message","增加失败！");
				}else{
					log.error("action-->修改失败！"+e);
					temp.put("Message","修改失败！");
				}
			}
		}
		PrintWriter out =encodehead(request,response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	
	/**
	 * 删除操作
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 117, USERCZLX.DEL, "建筑组成管理-路口卡口采集通道删除");
		HashMap<String, Object> temp = new HashMap<String, Object>();
		
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			// The id comes straight from the request and is checked for existence before the
			// delete is issued.
			String id = request.getParameter("id");
			
			LkkkCJTDMgrBo bo = new LkkkCJTDMgrBo();
			//1.再次核实该数据是否在表中
			int count = bo.findOneById(tablename, id);
			// A count of zero means the row is already gone, for example deleted after the list
			// was loaded. The reply then asks the user to refresh instead of deleting.
			if(count>0){//2.存在-执行删除
				bo.del(tablename, id);
				temp.put("IsError", false);
				temp.put("Message", "删除成功！");
			}else{//不存在
				temp.put("IsError", true);
				temp.put("Message", "该条数据不存在，请刷新后重试！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除失败！");
		}
		// The reply is written after the try, so a failed delete still returns IsError with the
		// failure message.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
}
