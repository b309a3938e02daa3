/*
 * Serves the area (区域) screens as Struts actions that answer with JSON and return null. Each
 * action creates a quYuGlBo, logs the operation with module code 8, and then lists areas, saves
 * one area, or deletes one. Saving checks for a duplicate code first, then stamps the user and
 * time onto the request map before the BO writes it. Results are reported to the client as
 * IsError/Message pairs.
 */
package com.talsanex.busibase.jzzc;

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

public class quYuGlAction extends BaseAction {
	
	/**
	 * Used only by delQy, to record the outcome of a deletion.
	 */
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 查询区域树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryQuYuTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,8,USERCZLX.QUERY,"建筑组成管理---区域管理");
		
		quYuGlBo bo = new quYuGlBo();
		// On success the response is {"Rows": [...], "Message": ...}. With no rows, jsonText stays
		// "" and the body is empty.
		HashMap temp = new HashMap();
		PrintWriter out = null;
		String jsonText = "";
		try {
			List<Object> list = bo.getQuYuList();
			if(list!=null && list.size()>0){
				temp.put("Rows", list);
				temp.put("Message", "查询成功！");
				jsonText =JSONValue.toJSONString(temp);
			}
			out =this.encodehead(request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 新增和修改区域
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Throwable 
	 */
	public ActionForward insertOrUpdateQy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {
		
		HashMap<String,Object> temp = new HashMap<String,Object>();
		// Unlike the intersection action, this parameter name is all lower case. Any value other
		// than "add" means update.
		String addorupdate = request.getParameter("addorupdate");
		String[] parameters = null;
		if(addorupdate.equals("add")){
			UserLog.infoLog(request,8,USERCZLX.ADD,"建筑组成管理---区域新增");
			// Adding takes no id, because the BO allocates it. Updating also needs id, and oldcode
			// so the BO can tell whether the code changed.
			parameters=new String[]{"code","name","jzzclxid","parentid","deptid","memo"};
		}else{
			UserLog.infoLog(request,8,USERCZLX.UPDATE,"建筑组成管理---区域修改");
			parameters=new String[]{"id","oldcode","code","name","jzzclxid","parentid","deptid","memo"};
		}
		HashMap<String,Object> jzmap = new DoCommon().requestToMap(request, parameters);
		quYuGlBo bo = new quYuGlBo();
		// The duplicate check runs outside the try block, so an error here propagates out of the
		// method instead of producing a JSON failure message.
		int count = bo.getCodeCount(jzmap);
		if(count > 0){
			temp.put("IsError",true);
			temp.put("Message","编号重复!");
			
		}else{
			try {
				if(addorupdate.equals("add")){
					jzmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("CreateUserID", CommUtil
							.getCookieByName(request, "CurrentUserID"));
					// An add fills both the creation and the update stamps with the same time and
					// user, so a new row already has update values.
					jzmap.put("date_UpdateTime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("UpdateUserID", CommUtil
							.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateQy(jzmap, addorupdate);
					temp.put("IsError",false);
					temp.put("Message","区域添加成功！");
					
				}else{
					jzmap.put("date_UpdateTime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("UpdateUserID", CommUtil
							.getCookieByName(request, "CurrentUserID"));
					bo.insertOrUpdateQy(jzmap, addorupdate);
					temp.put("IsError",false);
					temp.put("Message","区域修改成功！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				temp.put("IsError",true);
				if(addorupdate.equals("add")){
					temp.put("Message","区域添加失败！");
				}else{
					temp.put("Message","区域修改失败！");
				}
				
			}
		}
		// The response writer is taken only after the save attempt, whether it succeeded, failed,
		// or was rejected as a duplicate.
		PrintWriter out = this.encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除区域和子节点
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delQy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,8,USERCZLX.DEL,"建筑组成管理---区域删除");
		
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			// jzid identifies the composition row and id the area row. The BO rejects either one
			// if it is not all digits, and that exception becomes the failure message below.
			String jzid = request.getParameter("jzid");
			String qyid = request.getParameter("id");
			quYuGlBo bo = new quYuGlBo();
			bo.delJz(jzid,qyid);
			temp.put("IsError",false);
			temp.put("Message","信息删除成功！");
			log.info("action-->信息删除成功！");
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError",true);
			temp.put("Message","信息删除失败！");
			log.error("action-->信息删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
