/*
 * Struts actions that answer control-tree requests with JSON written straight to the response, and
 * return null so no forward follows. Each call builds its own ckzcTreeBo. queryCkTree sends the
 * whole tree as Rows. ModifyCkTree collects the common record fields, plus the type-specific
 * control-table fields chosen by ckzclxid, and hands both maps to the BO. getproperty reads those
 * type-specific fields back. The ckzclxid field lists here must line up with the table switch in
 * ckzcTreeBo, because only keys collected here reach the control-table SQL.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseAction;
import com.talsanex.common.CommUtil;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ckzcTreeAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());

	public ActionForward queryCkTree(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, 
			HttpServletResponse response) throws IOException {
		
		UserLog.infoLog(request, 8,
				USERCZLX.QUERY, "测控树管理");
		
		ckzcTreeBo bo = new ckzcTreeBo();
		HashMap temp = new HashMap();
		PrintWriter out = null;
		String jsonText ="";
		
		try {
			
			List<Object> list = bo.getCkTree();
			
			// With no rows, jsonText stays the empty string, so the client gets an empty body
			// rather than a JSON object.
			if(list!=null&&list.size()>0){
				temp.put("Rows", list);
				temp.put("Message", "查询成功！");
				jsonText = JSONValue.toJSONString(temp);
			}
			out = encodehead(request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward ModifyCkTree(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, 
			HttpServletResponse response) throws Throwable {
		
		UserLog.infoLog(request, 8,
				USERCZLX.UPDATE, "测控组成管理---测控修改");
		
		HashMap<String, Object> temp = new HashMap<String, Object>();
		
		//接受前台参数
		int ckzclxid = Integer.valueOf(request.getParameter("ckzclxid"));
		// Common fields copied into ckmap; the BO uses oldcode to detect a code change, and id
		// keeps the record itself out of the duplicate-code check.
		String[] parameters = {"id","oldcode","code","name","ckzclxid","parentid","deptid","memo"};
		List<String> kzbList = new ArrayList<String>();
		
		// Chooses which extra request fields become control-table columns; the names must match
		// the columns of the table ckzcTreeBo.ModifyCkTree picks for the same type. For example,
		// type 32 collects WWIP, WWPORT, WWWEBPORT, USERNAME and PASSWORD for XT_CK_ZC_FW_MQ, and
		// types not listed collect none.
		switch (ckzclxid) {
		case CKZCLX.FW_JTLLCJ:
			kzbList.add("NET_WWIP");
			kzbList.add("NET_WWWEBPORT");
			break;
		case CKZCLX.DCLYQ:
			kzbList.add("NET_WWIP");
			kzbList.add("NET_WWPORT");
			break;
		case CKZCLX.JTXHJ:
			kzbList.add("NET_WWIP");
			kzbList.add("NET_WWPORT");
			break;
		case CKZCLX.FW_JTFW_DH:
			kzbList.add("NET_WWIP");
			kzbList.add("NET_WWPORT");
			break;
		case 29:
			kzbList.add("NET_WWIP");
			kzbList.add("NET_WWPORT");
			break;
		case 37:
			kzbList.add("WWIP");
			kzbList.add("WWPORT");
			break;
		case 32:
			kzbList.add("WWIP");
			kzbList.add("WWPORT");
			kzbList.add("WWWEBPORT");
			kzbList.add("USERNAME");
			kzbList.add("PASSWORD");
			break;
		case 26:
			kzbList.add("WWIP");
			kzbList.add("WWPORT");
			kzbList.add("USERNAME");
			kzbList.add("PASSWORD");
			break;
		case 36:
			kzbList.add("WWIP");
			kzbList.add("WWPORT");
			kzbList.add("USERNAME");
			kzbList.add("PASSWORD");
			break;
		case 14:
			kzbList.add("URLROOT");
			break;

		default:
			break;
		}
		
		String[] kzbparams = kzbList.toArray(new String[kzbList.size()]);
		
		HashMap<String, Object> ckmap = new DoCommon().requestToMap(request, parameters);
		HashMap<String, Object> kzbmap = new DoCommon().requestToMap(request, kzbparams);
		
		try {
			
			ckzcTreeBo bo = new ckzcTreeBo();
			// A count above zero means another XT_CK_ZC row already uses this code, so nothing is
			// written and the duplicate message is returned.
			int count = bo.getCodeCount(ckmap);
			if(count>0){
				temp.put("IsError", true);
				temp.put("Message", "编号重复!");
			}else{
				//修改的表，字段
				ckmap.put("date_UpdateTime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
				// The audit columns go into ckmap only, so they reach the XT_CK_ZC update but are
				// filtered out of the tree-table update by the BO.
				ckmap.put("UpdateUserID", CommUtil.getCookieByName(request, "CurrentUserID"));
				//执行修改
				bo.ModifyCkTree(ckmap,kzbmap);
				temp.put("IsError", false);
				temp.put("Message", "修改成功！");
			}
			
		} catch (Exception e) {
			// Any exception raised in the try, including a non-numeric id rejected inside the BO,
			// produces the failure message rather than propagating.
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "修改失败！");
		}
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		
		
		return null;

	}
	
	public ActionForward getproperty(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, 
			HttpServletResponse response){
		
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String id = request.getParameter("id");
		String ckzclx = request.getParameter("ckzclxid");
		
		// A missing or non-numeric ckzclxid throws here, before the try, so the method ends with
		// an exception instead of writing JSON.
		int ckzclxid = Integer.valueOf(ckzclx);
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			ckzcTreeBo bo = new ckzcTreeBo();
			
			temp  = bo.getProperty(id,ckzclxid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A type with no mapping in the BO leaves the map empty, so the response is {}.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

}
