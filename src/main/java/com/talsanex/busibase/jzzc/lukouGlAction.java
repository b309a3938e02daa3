/*
 * Serves the intersection (路口) screens of the building-composition module as Struts actions that
 * each write a JSON body straight to the response and return null, so no forward happens. Each
 * method builds a fresh lukouGlBo, gathers request parameters or a where clause, asks the BO for
 * data or a change, and prints either the serialized result or an IsError/Message map. Writes and
 * queries are logged through UserLog with module code 18 before the work starts.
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

public class lukouGlAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 加载路口一级树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryJzTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// An empty or null list leaves jsonText as "", so the client receives an empty body rather
		// than "[]".
		lukouGlBo bo = new lukouGlBo();
		PrintWriter out = null;
		String jsonText = "";
		try {
			List<Object> list = bo.getTreeList();
			if (list != null && list.size() > 0) {
				jsonText = JSONValue.toJSONString(list);
			}
			// The writer is obtained after the query, so the response encoding is set only once
			// the data is ready.
			out = this.encodehead(request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	* 获取树形数据
	*
	 * @throws IOException 
	*/

	public ActionForward getDataBynode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		lukouGlBo bo = new lukouGlBo();
		// The constant clause "where 1=1" carries no filter, so findNextLeval is asked for every
		// level without restriction.
		String wheresql = " where 1=1 ";
		PrintWriter out = this.encodehead(request, response);
		String jsonText = "";
			List<Object> list = bo.findNextLeval(wheresql);
			if(list.size()>0 && list != null){
				jsonText =JSONValue.toJSONString(list);
			}
			out.print(jsonText);
			out.close();
			return null;
		}

	/**
	 * 加载路口分页信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getLuKouPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,18,USERCZLX.QUERY,"建筑组成管理---路口查询");
		// Only rows whose composition type is JZZCLX.LKKK are counted and paged, which keeps other
		// composition types out of this grid.
		String wheresql =" where 1=1 and jz.jzzclxid ="+JZZCLX.LKKK;
		String treesid = request.getParameter("treesid");
		// 树节点sid只允许数字
		if(!SystemUtil.isNull(treesid) && treesid.matches("\\d+")){
			// Keeps rows whose sid begins with the selected node's sid: for treesid 12 the first
			// two characters of jz.sid are compared with 12. The digits-only check means the value
			// goes into the SQL unquoted.
			wheresql += " and SUBSTR(jz.sid,0,"+treesid.length()+") = "+treesid;
		}
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			// Doubling single quotes keeps the value inside the SQL literal, so a code of O'K is
			// sent as 'O''K'.
			wheresql += " and jz.code ='"+code.replace("'", "''")+"'";
		}
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			// The name filter is a substring match because the value is wrapped in % on both
			// sides.
			wheresql += " and jz.name like '%"+name.replace("'", "''")+"%'";
		} 
		String jsonText =""; 
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			lukouGlBo bo = new lukouGlBo();
			int totalcount = bo.findAllLuKouByWhere(wheresql);
			if(totalcount >0){
				// page and pagesize are read only when at least one row exists; a missing or
				// non-numeric value throws here, is caught below, and leaves jsonText as "".
				int simpage = Integer.parseInt(request.getParameter("page"));
				int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				// The requested page is replaced by checkPage's result, which is based on the
				// total and page size.
				simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
				
				int beginpage = 0;
				int endpage = 0;
				// Worked example: 23 rows, pagesize 10, page 3 gives 30 > 23, so beginpage is 20
				// and endpage is clipped to 23. Otherwise endpage is page × pagesize.
				if (simpage * pagesize > totalcount) {
					beginpage = (simpage - 1) * pagesize;
					endpage = totalcount;
				} else {
					beginpage = (simpage - 1) * pagesize;
					endpage = simpage * pagesize;
				}
				String sortname = request.getParameter("sortname");
				String sortorder = request.getParameter("sortorder");
				// 排序字段只允许标识符，排序方向只允许asc/desc
				if (sortname != null && sortname.matches("\\w+")
						&& sortorder != null && sortorder.matches("(?i)(asc|desc)?")) {
					wheresql += " order by jz." + sortname
							+ " " + sortorder;
				}
				// The BO is given the start offset and the page size, not the end row.
				List<Object> list = bo.getLuKouPage(wheresql, beginpage, pagesize);
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", totalcount);
				jsonText = JSONValue.toJSONString(temp);
			} else {
				// Zero matches are answered with a fixed empty grid payload, without calling the
				// paging query.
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
	 * 新增或修改路口
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Throwable 
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {
		HashMap<String, Object> temp=new HashMap<String, Object>();
		// The parameter name here is "addOrUpdate", in mixed case. Any value other than "add" is
		// treated as an update.
		String addorupdate = request.getParameter("addOrUpdate");
		String isupdate = request.getParameter("isupdate");
		//路口基本信息属性
		String[] jzparams = null;
		//卡控参数属性
		String[] params = null;
		if (addorupdate.equals("add")) {
			UserLog.infoLog(request,18,USERCZLX.ADD,"建筑组成管理---路口新增");
			// In add mode there is no id field, because the BO assigns it. Update mode instead
			// carries id, oldcode and jzzclxid, and reads no control-parameter fields.
			jzparams = new String[] { "code", "name", "parentid", "deptid", "jd",
					"wd", "memo", "pids", "ztid", "enabledid" };
			params = new String[] { "xhjgroup", "xhdgroup", "sxjgroup", "dici"};
		} else {
			UserLog.infoLog(request,18,USERCZLX.UPDATE,"建筑组成管理---路口修改");
			jzparams = new String[] { "id", "oldcode", "code", "name", "parentid","jzzclxid", "deptid", "jd", "wd", "memo", "pids",
					"ztid", "enabledid" };
		}
		// jzmap holds only the fields listed above, taken from the request by requestToMap.
		HashMap<String, Object> jzmap = new DoCommon().requestToMap(request,jzparams);
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			lukouGlBo bo = new lukouGlBo();
			int count = bo.getLukouCode(jzmap);
			// A positive count from getLukouCode is reported as a duplicate code, and nothing is
			// written.
			if (count > 0) {
				temp.put("IsError", true);
				temp.put("Message", "路口编号重复！");
			} else {
				if (addorupdate.equals("add")) {
					// The signal and detector groups (xhjgroup, xhdgroup, sxjgroup, dici) are read
					// only when adding. They are passed as argmap, while updates pass null for it
					// together with the isupdate flag.
					HashMap<String, Object> argmap = new DoCommon().requestToMap(request,params);
					jzmap.put("date_createtime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					// The creating user's id comes from the CurrentUserID cookie, not from a
					// request parameter.
					jzmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateJz_LK(jzmap, argmap, addorupdate, null);
					
					temp.put("IsError", false);
					temp.put("Message", "添加路口成功！");
				} else {
					jzmap.put("date_updatetime",SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateJz_LK(jzmap, null, addorupdate, isupdate);
					
					temp.put("IsError", false);
					temp.put("Message", "修改路口成功！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from the duplicate check, produces an add-specific or
			// update-specific failure message instead of propagating.
			if (addorupdate.equals("add")) {
				temp.put("IsError", true);
				temp.put("Message", "添加路口失败！");
			} else {
				temp.put("IsError", true);
				temp.put("Message", "修改路口失败！");
			}
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除路口
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteLuKou(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,18,USERCZLX.DEL,"建筑组成管理---路口删除");
		HashMap temp =new HashMap();
		lukouGlBo bo = new lukouGlBo();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			String lkItems = request.getParameter("lkItems");
			// lkItems is a comma-separated list of ids, each deleted by its own BO call in order.
			// A value made only of commas, such as ",", splits to an empty array and takes the
			// else branch.
			String[] lkItem = lkItems.split(",");
			if (lkItem.length > 0) {
				for(int i=0;i<lkItem.length;i++){
					String id = lkItem[i];
					bo.deleteLuKou(id);
				}
				temp.put("IsError", false);
				temp.put("Message", "路口删除成功！");
			} else {
				temp.put("IsError", true);
				temp.put("Message", "该路口可能已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			// An exception on any id reports failure for the whole request, even if earlier ids in
			// the list were already passed to deleteLuKou.
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "路口删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 编辑路口 -->初始化-->查询关联关系(卡口信息)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward getCkData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		lukouGlBo bo = new lukouGlBo();
		String pids = request.getParameter("pids");
		PrintWriter out = this.encodehead(request, response);
		// pids is passed to the BO unchanged, and whatever map it returns is serialized as the
		// response.
		HashMap<String,Object> map = bo.getCkData(pids);
		String jsonText = JSONValue.toJSONString(map);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 编辑路口 -->初始化-->查询关联关系(车道信息)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward getLkZcData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		lukouGlBo bo = new lukouGlBo();
		String lkkkid = request.getParameter("lkkkid");
		PrintWriter out = this.encodehead(request, response);
		// Returns the lane data for the intersection checkpoint given by lkkkid, serialized as
		// JSON.
		HashMap<String,Object> map = bo.getLkZcData(lkkkid);
		String jsonText = JSONValue.toJSONString(map);
		out.print(jsonText);
		out.close();
		return null;
	}
	
}
