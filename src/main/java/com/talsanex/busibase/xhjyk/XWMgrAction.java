/*
 * Serves two Struts actions answering with JSON: queryPageList filters by optional faid and xhjid,
 * counts matches through XWMgrBo and returns every matching row, while save copies request
 * parameters into two maps for XWMgrBo.insert. Both write the response themselves and return null.
 */
package com.talsanex.busibase.xhjyk;

import org.json.simple.JSONValue;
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

public class XWMgrAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());

	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Filters use the table aliases fa and xhjfa, so the query this clause is appended to must
		// define both; quotes in values are doubled.
		String wheresql = " where 1=1";
		String faid = request.getParameter("faid");
		if (!SystemUtil.isNull(faid)) {
			wheresql += " and fa.faid='" + faid.replace("'", "''") + "'";
		}
		String xhjid = request.getParameter("xhjid");
		if (!SystemUtil.isNull(xhjid)) {
			wheresql += " and xhjfa.xhjid='" + xhjid.replace("'", "''") + "'";
		}
		XWMgrBo bo = new XWMgrBo();
		int totalcount = bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = this.encodehead(request, response);
		// No page or sort parameters are read: the full list is written as a bare array, not the
		// Rows and Total object SDMgrAction returns, and zero matches give an empty body.
		if (totalcount > 0) {

			List<Object> list = bo.getPageList(wheresql);
			jsonText = JSONValue.toJSONString(list);
		}

		out.print(jsonText);
		out.close();
		return null;
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HashMap temp = new HashMap();
		String[] xhjfaparams = { "xhjid" };
		String[] xwparams = { "id", "faid", "xwbh", "ldsj", "lssj", "hdsj",
				"hssj", "rxtqjssj", "rxlssj", "hdmhdtssj", "state" };
		HashMap<String, Object> xhjfaMap = new DoCommon().requestToMap(request, xhjfaparams);
		HashMap<String, Object> xwMap = new DoCommon().requestToMap(request, xwparams);
		XWMgrBo bo = new XWMgrBo();
		try {
			// Any exception from the insert is printed and reported as IsError true.
			bo.insert(xhjfaMap, xwMap);
			temp.put("IsError", false);
			temp.put("Message", "相位保存成功！");
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "增加失败！");
		}
		PrintWriter out = this.encodehead(request, response);

		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
