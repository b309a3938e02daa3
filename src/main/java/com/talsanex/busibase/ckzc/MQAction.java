/*
 * One handler that loads the MQ settings rows and returns the first row under Data with a success
 * message. A failed query is logged and still produces a response.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.common.BaseAction;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONValue;

public class MQAction extends BaseAction{

	private final Log log = LogFactory.getLog(this.getClass());
	/***
	 * 方法描述：获取MQ信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception 
	 */
	public void getMQInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/html;charset=utf-8");
		PrintWriter out = null;
		String jsonText = null;
		try {
			MQBo bo = new MQBo();
			List alllist = bo.getMQInfo();
			// With no rows, jsonText stays null and PrintWriter.print writes the text "null".
			if (alllist.size() > 0) {
				HashMap temp = new HashMap();
				temp.put("Data", alllist.get(0));
				temp.put("Message", "查询成功");
				jsonText = JSONValue.toJSONString(temp);
			}
			log.info("action--->获取MQ数据成功");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("action--->获取MQ数据失败![" + e + "]");
		}
		// The writer is obtained after the try, so a response is sent even when the query failed.
		out = this.encodehead(request, response);
		out.print(jsonText);
		out.close();
	}
}
