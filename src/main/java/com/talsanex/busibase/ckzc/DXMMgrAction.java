/*
 * Struts handlers for component records of type 40 that write JSON directly to the response and
 * return null, so no forward is followed. Each handler gets a writer from encodehead and hands the
 * SQL work to the shared DXMMgrBo. It then serialises a plain list, a Rows/Total page map or an
 * IsError/Message result map. Query filters are built here as a where-clause string using the
 * aliases ck and dxm, which the Bo's count and page queries define in their joins.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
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

public class DXMMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
    /**
     * One Bo instance per action object, shared by every handler below.
     */
    DXMMgrBo bo = new DXMMgrBo();
    /**
     * 树形结构查询
     */
    public ActionForward queryDxmTree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
    	PrintWriter out = null;
		String jsonText = "";
		try {
			List<Object> list =  bo.getTreeList();
			// A null or empty tree leaves jsonText as "", so the client receives an empty body
			// rather than "[]".
			if (list != null && list.size() > 0) {
				jsonText = JSONValue.toJSONString(list);
			}
			out = this.encodehead(request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
    }
    
    public ActionForward queryPageList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
    	// Records the query in the user log under module 118 before any filtering runs.
    	UserLog.infoLog(request, 118, USERCZLX.QUERY, "测控组成管理-短信猫查询");
		// "1=1" lets every optional filter be appended with " and"; ckzclxid=40 limits results to
		// this component type.
		String wheresql = " where 1=1 and ck.ckzclxid=40 ";
    	String treesid = request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid)) {
			// Matches the leading characters of sid against treesid, so treesid "0102" keeps every
			// sid starting with "0102" (Oracle treats start position 0 as 1). Quotes are doubled
			// to keep the literal intact.
			wheresql += " and SUBSTR(ck.sid,0," + treesid.length() + ")='" + treesid.replace("'", "''") + "'";
		}
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			wheresql += " and ck.code='" + code.replace("'", "''") + "'";
		}
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql += " and ck.name like '%" + name.replace("'", "''") + "%'";
		}
		String pn = request.getParameter("pn");
		if (!SystemUtil.isNull(pn)) {
			wheresql += " and dxm.pn like '%" + pn.replace("'", "''") + "%'";
		}
		String jlsj = request.getParameter("jlsj");
		if (!SystemUtil.isNull(jlsj)) {
			// The date parameter is compared in yy-mm-dd form.
			wheresql += " and dxm.jlsj=TO_DATE('" + jlsj.replace("'", "''") + "','yy-mm-dd')";
		}
		// Counting first means a zero result skips paging entirely and the body stays empty.
		int totalcount = bo.getRowCount(wheresql); // 获得记录数
		String jsonText = "";
	    PrintWriter out = this.encodehead(request, response);
	    if (totalcount > 0) {
			// page and pagesize are parsed only when rows exist; a missing or non-numeric value
			// throws NumberFormatException out of the handler.
			int pageNo = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// Ceiling division: 25 rows with pagesize 10 gives (25+9)/10 = 3 pages, so a requested
			// page 5 is clamped to 3 and the offset becomes (3-1)*10 = 20.
			int totalPage = (totalcount + pagesize - 1) / pagesize;
			if (pageNo > totalPage) {
				pageNo = totalPage;
			}
			String sortname = request.getParameter("sortname");
			// Only identifier-shaped sort names are appended, and any sortorder other than "desc"
			// sorts ascending; otherwise no order by is added.
			if(!SystemUtil.isNull(sortname) && sortname.matches("[A-Za-z_][A-Za-z0-9_]*")){
				String sortorder = request.getParameter("sortorder");
				wheresql += " order by ck."+ sortname +""+" "+("desc".equalsIgnoreCase(sortorder) ? "desc" : "asc");
			}
			List<Object> list = bo.getPageList(wheresql, (pageNo - 1)*pagesize,pagesize);
			// Rows and Total are the keys the paging client reads.
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
	    out.print(jsonText);
		out.close();
		return null;
    }
    
    public ActionForward insertOrUpdate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
    	HashMap<String, Object> temp = new HashMap<String, Object>();
    	// "add" selects the insert path; any other value is treated as an update.
    	String addorupdate=request.getParameter("addorupdate");
    	// Request fields copied into the XT_CK_SB_DXM row.
    	String[] dxmparams = { "xh", "comno","band", "parity","simid","pn","udsize","ddsize","usnum","dsnum","csid","memo" }; 
    	String[] sbparams = null;
    	if(addorupdate.equals("add")){
    		UserLog.infoLog(request, 118, USERCZLX.ADD, "测控组成管理-短信猫新增");
    		sbparams = new String[] {"code", "name","ckzclxid","parentid", "deptid", "jzzcid", "xh", "csid","memo" }; 
    	}else{
    		UserLog.infoLog(request, 118, USERCZLX.UPDATE, "测控组成管理-短信猫修改");
    		// The update list adds id and oldCode, which insertOrUpdateDxm reads to locate the row
    		// and to detect a code change.
    		sbparams = new String[] { "id","oldCode", "code", "name","ckzclxid","parentid", "deptid", "jzzcid", "xh", "csid","memo" }; 
    	}
    	
        PrintWriter out = null;
        try {
        	out = this.encodehead(request, response);
        	// On add nothing is excluded from the duplicate-code check; on update the ckid
        	// parameter is passed so the record's own row is not counted.
        	int count = bo.getCodeCount(request.getParameter("code"), addorupdate.equals("add") ? null: request.getParameter("ckid"));
			// A duplicate code returns IsError true and skips every write.
			if(count>0){
				temp.put("IsError", true); 
				temp.put("Message", "编号重复！"); 
			}else{
				// Separate maps for XT_CK_ZC and XT_CK_SB, each built by its own call from the
				// same field list.
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(request, sbparams);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(request, sbparams);
				HashMap<String, Object> dxmmap = new DoCommon().requestToMap(request, dxmparams);
				String jlsj = request.getParameter("jlsj");
				if(!SystemUtil.isNull(jlsj)){
					// Stores Oracle TO_DATE expression text rather than a plain value, under a
					// date_ prefixed key like the timestamp keys below.
					dxmmap.put("date_jlsj","TO_DATE('" + jlsj.replace("'", "''") + "', 'yyyy-mm-dd hh24:mi:ss')");
				}
				if(addorupdate.equals("add")){
					// The type is forced to 40 whatever the request sent, so new rows match
					// queryPageList's filter.
					ckmap.put("ckzclxid",40);
					sbmap.put("ckzclxid", 40);
					ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					// The creator is taken from the CurrentUserID cookie.
					ckmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					sbmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateDxm(ckmap, sbmap, dxmmap, addorupdate);
					temp.put("IsError", false); 
					temp.put("Message", "添加成功！"); 
				}else {
					ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					sbmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateDxm(ckmap, sbmap, dxmmap, addorupdate);
					temp.put("IsError", false); 
					temp.put("Message", "修改成功！"); 
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
            if(addorupdate.equals("add")){
            	temp.put("IsError", true); 
            	temp.put("Message", "添加失败！"); 
            }else{
            	temp.put("IsError", true); 
            	temp.put("Message", "修改失败！"); 
            }
        }
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
    }
    
    public ActionForward delete(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// The deletion is logged before the existence check, so it is recorded even when nothing
		// is deleted.
		UserLog.infoLog(request, 118, USERCZLX.DEL, "测控组成管理-短信猫删除");
    	HashMap temp = new HashMap();
    	PrintWriter out = null;
    	try {
			out = this.encodehead(request, response);
			String id = request.getParameter("id");
			// A missing row gives IsError true with a "may already be deleted, refresh" message. A
			// non-numeric id makes the Bo throw, which lands in the catch as a delete failure.
			int count = bo.findOneById(id);
			if (count>0) {
				bo.del(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			}else{
				temp.put("IsError", true);
				log.info("action-->该记录可能已经被删除，请刷新后查看！");
				temp.put("Message", "该记录可能已经被删除，请刷新后查看！");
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
    /**
     * 方法描述：查询波特率获取下拉框
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    public ActionForward getBandRate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
    	PrintWriter out = this.encodehead(request, response);
		// The list of id/text pairs is serialised as it is, for a dropdown.
		List<Object> list = bo.getBandRate();
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}
}
