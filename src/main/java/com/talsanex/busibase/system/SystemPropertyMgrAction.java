/*
 * Reads and edits system parameters stored as name/value rows in XT_CS_JC, answering each request
 * with JSON. Both handlers use the bo and tablename fields of the action instance. The query
 * returns a flat object that maps lowercase parameter names to their values. The edit copies a
 * fixed list of request fields and hands them to bo.modify. It replies with a Message, and adds
 * IsError only when the update throws.
 */
package com.talsanex.busibase.system;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemPropertyMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	
	SystemPropertyMgrBo bo = new SystemPropertyMgrBo();
	
	String tablename = "XT_CS_JC";
	/**
	 * 系统管理--系统参数查询
	 * */
	public ActionForward querySystemParamsList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {

		UserLog.infoLog(request, 106, USERCZLX.QUERY, "菜单管理---系统参数查询");
		
		PrintWriter out = encodehead(request, response);
		
		// The map holds only the known parameter names, in lowercase, so the JSON is one flat
		// object such as {"ftp_port":"21",...}.
		HashMap<String, String> map = bo.getPageList(tablename);
		
		String jsonText = JSONValue.toJSONString(map);
		out.print(jsonText);
		out.close();
		
		return null;
	}
	
	/**
	 * 系统管理--系统参数修改
	 * */
	public ActionForward modifySystemParams(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserLog.infoLog(request, 106, USERCZLX.UPDATE, "词典管理---系统参数修改");
		
		HashMap temp = new HashMap();
		
		// These names match the lowercase keys that modify checks, so a request field not listed
		// here never reaches the database.
		final String[] params = { "wendu_max", "wendu_min", "njd_min", "fs_max", "lm_jb"
				, "zp_hksxj", "zp_dhsxj", "zp_wfsc_mqurl", "zp_wfsc_mqdestination", "zp_wfsc_hkscftp"
				, "zp_wfsc_dhscftp", "zp_wf_sxcssj", "zp_wf_zdscjg", "zp_wf_scsdbz"
				, "ftp_ip", "ftp_port", "ftp_username", "ftp_pwd"};
		
		HashMap<String, String> doMap = new DoCommon().requestToMap(request,
				params);
		
		try {
			bo.modify(tablename, doMap);
			
			// On success only Message is set; the IsError key is absent rather than false.
			temp.put("Message", "修改成功！");
		} catch (Exception e) {
			e.printStackTrace();
			
			temp.put("IsError", true);
			temp.put("Message", "修改失败！");
		}
		// The writer is opened after the update, so the reply is written once the outcome is
		// known.
		PrintWriter out = encodehead(request, response);
		
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		
		return null;
	}
}
