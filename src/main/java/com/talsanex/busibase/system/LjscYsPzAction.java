/*
 * Serves JSON to the client for listing, saving and deleting rows of the XT_TPLJ_YS_JC table,
 * passing the database work to LjscYsPzBo. Each handler gets a writer from encodehead, prints one
 * JSON object and returns null, so Struts follows no forward. queryList turns the optional name
 * and memo filters into a where clause. insertOrUpdate and del reply with an IsError flag and a
 * Message. A user-operation entry with code 140 is logged at the start of queryList and del, but
 * by insertOrUpdate only after a successful save.
 */
package com.talsanex.busibase.system;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.SystemUtil;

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

public class LjscYsPzAction extends BaseAction {
	private final Log				log			= LogFactory
			.getLog(getClass());

	public ActionForward queryList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 140, USERCZLX.QUERY, "图片路径映射配置-搜索");
		// Starting with "1=1" lets each optional filter be added with " and" without checking
		// whether it is the first one. For example, name "ab" alone gives " where 1=1 and name
		// like '%ab%'".
		String wheresql = " where 1=1";
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// single quotes are doubled so the value stays inside the SQL literal
			wheresql += " and name like '%" + name.replace("'", "''") + "%'";
		}
		String memo = request.getParameter("memo");
		if (!SystemUtil.isNull(memo)) {
			wheresql += " and memo like '%" + memo.replace("'", "''") + "%'";
		}
		String jsonText = "";
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			LjscYsPzBo bo = new LjscYsPzBo();
			HashMap temp = new HashMap();
			// The list goes under the key Rows, so the reply has the shape {"Rows":[...]}.
			temp.put("Rows", bo.getList(wheresql));
			jsonText = JSONValue.toJSONString(temp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;

	}

	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only these request parameters are copied into doMap. The id is left out here and is
		// added only for an update.
		String[] params = { "name", "nwip", "nwport", "wwip", "wwport", "memo" };
		String addorUpdate = request.getParameter("addorupdate");
		// 将request中与params中一致的字段参数，放入hashmap中（doMap）；
		HashMap<String, Object> doMap = new DoCommon().requestToMap(request,
				params);

		// The addorupdate parameter is required. The id is added only for the exact value
		// "update", while the messages below treat any value other than "add" as an update.
		if (addorUpdate.equals("update"))
			doMap.put("id", request.getParameter("id"));
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			LjscYsPzBo bo = new LjscYsPzBo();
			bo.insertOrUpdate(doMap, addorUpdate);
			// IsError is set to false before the message is chosen; if the save throws, the catch
			// block puts true under the same key.
			temp.put("IsError", false);
			if (addorUpdate.equals("add")) {
				UserLog.infoLog(request, 140, USERCZLX.ADD, "图片路径映射配置-新增");
				log.info("action-->增加成功！");
				temp.put("Message", "增加成功！");
			} else {
				UserLog.infoLog(request, 140, USERCZLX.UPDATE, "图片路径映射配置-修改");
				log.info("action-->修改成功！");
				temp.put("Message", "修改成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			if (addorUpdate.equals("add")) {
				log.error("action-->增加失败！"+e);
				temp.put("Message", "增加失败！");
			} else {
				log.error("action-->修改失败！"+e);
				temp.put("Message", "修改失败！");
			}
		}
		// The JSON is written whether or not the save failed, so the client always gets IsError
		// and Message.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;

	}

	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 140, USERCZLX.DEL, "图片路径映射配置-删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			// The raw id goes to bo.del, which quotes it before building the delete.
			String id = request.getParameter("id");
			LjscYsPzBo bo = new LjscYsPzBo();
			bo.del(id);
			temp.put("IsError", false);
			temp.put("Message","删除成功！");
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
}
