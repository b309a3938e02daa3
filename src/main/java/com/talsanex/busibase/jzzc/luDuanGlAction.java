/*
 * Struts action handlers that manage road segments (路段) and their up/down directions (上下行) under a
 * parent road, each writing a JSON reply to the response and returning null so no forward is
 * followed. Each handler logs the user operation and creates a fresh luDuanGlBo. It then reads
 * request parameters, runs its checks and writes through that bo, and serialises a result map with
 * JSONValue: IsError and Message, or Rows and ldnum for the segment list. Adding and updating
 * share one handler per kind, switched on the addorupdate parameter. Deletes take a
 * comma-separated id list and keep any id that still has child rows.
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

public class luDuanGlAction extends BaseAction {

	/**
	 * Logger keyed to the runtime class, so a subclass logs under its own name.
	 */
	private final Log log = LogFactory.getLog(this.getClass());

	/************************************************************************************************************************************
	 * 功能描述：获取路段数据列表 输入参数：request请求对象 输出变量：是否异常对象
	 ***********************************************************************************************************************************/
	public ActionForward getLuDuanList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,17,USERCZLX.QUERY,"道路管理---路段查询");
		HashMap<String, Object> temp = new HashMap<String, Object>();
		luDuanGlBo bo = new luDuanGlBo();
		// The 1=1 term lets every optional condition below start with " and"; rows are limited to
		// the segment type JZZCLX.LD.
		String wheresql = " where 1=1 and jz.jzzclxid="+JZZCLX.LD;
		String treesid=request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid)) {
			// Prefix match on sid: with treesid "0102" the length is 4, so sid "010203" matches.
			// Oracle treats a SUBSTR start of 0 as 1. Single quotes are doubled so the value stays
			// inside the SQL literal.
			wheresql += " and SUBSTR(jz.sid,0,"+treesid.length()+")='"+treesid.replace("'", "''")+"'";
		}

		PrintWriter out = null;
		String jsonText = "";
		try {
			List<Object> list = bo.findAllLuDuanByWhere(wheresql);
			temp.put("Rows", list);
			// ldnum carries the row count next to the rows themselves.
			temp.put("ldnum", list.size());
			out = encodehead(request, response);
			jsonText = JSONValue.toJSONString(temp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/************************************************************************************************************************************
	 * 功能描述：路段添加或修改 输入参数：request请求对象 输出变量：是否异常对象
	 ***********************************************************************************************************************************/
	public ActionForward insertOrUpdateLuDuan(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String addorupdate=request.getParameter("addorupdate");
		String[] params=null;
		// Any value other than "add", including an empty one, is handled as an update.
		if(addorupdate.equals("add")){
			UserLog.infoLog(request,17,USERCZLX.ADD,"道路管理---路段新增");
			params=new String[]{"code","name","parentid","jzzclxid","deptid","memo","changdu","ldsxx","dxcds"};
		}else{
			UserLog.infoLog(request,17,USERCZLX.UPDATE,"道路管理---路段修改");
			// An update also reads id and oldcode, plus oldchangdu, which the length check below
			// needs to take the segment's previous length out of the total.
			params=new String[]{"id","oldcode","code","name","parentid","jzzclxid","deptid","memo","oldchangdu","changdu"};
		}
		HashMap<String, Object> jzmap = new DoCommon().requestToMap(request,
				params);
		luDuanGlBo bo = new luDuanGlBo();
		// The duplicate-code check runs before the try, so an exception here leaves the method
		// through its throws clause instead of producing a JSON reply.
		int count = bo.getCodeCount(jzmap);
		PrintWriter out = null;
		String jsonText = "";
		try {
			out = encodehead(request, response);
			if (count > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				// dllen is the total length of the parent road and ldlen the summed length of its
				// existing segments.
				HashMap<String,Integer> lenmap=bo.findDlAndLdlenByid(jzmap.get("parentid").toString());
				int dllen=lenmap.get("dllen");
				int ldlen=lenmap.get("ldlen");
				int ldzlen=0;
				if(addorupdate.equals("add")){
					// Example: road 1000, existing segments 900, new changdu 300 gives ldzlen
					// 1200.
					ldzlen=ldlen+Integer.valueOf(jzmap.get("changdu").toString());
				}else{
					// The old length is removed before the new one is added: ldlen 900 that
					// includes an old 300, with changdu 500, gives 1100.
					ldzlen=ldlen-Integer.valueOf(jzmap.get("oldchangdu").toString())+Integer.valueOf(jzmap.get("changdu").toString());
				}
				
				if(dllen<ldzlen){
					temp.put("IsError", true);
					// The figure shown is dllen minus the other segments' lengths. In the add
					// example it is 1000-1200+300=100 metres; in the update example it is
					// 1000-1100+500=400.
					temp.put("Message", "分配路段长度超过道路总长度,可分配长度不能超过"+(dllen-ldzlen+Integer.valueOf(jzmap.get("changdu").toString()))+"米！");
				}else{
				
				if (addorupdate.equals("add")) {
					// Creation time and the creator from the CurrentUserID cookie are stamped only
					// on add; the update branch stamps update time and user instead.
					jzmap.put("date_createtime", SystemUtil
							.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("createuserid", CommUtil.getCookieByName(request,
							"CurrentUserID"));
					bo.insertOrUpdateLd(jzmap, addorupdate);
					temp.put("IsError", false);
					temp.put("Message", "路段添加成功！");
				} else {

					jzmap.put("date_updatetime", SystemUtil
							.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					jzmap.put("updateuserid", CommUtil.getCookieByName(request,
							"CurrentUserID"));
					bo.insertOrUpdateLd(jzmap, addorupdate);
					temp.put("IsError", false);
					temp.put("Message", "路段修改成功！");
				}}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (addorupdate.equals("add")) {
				temp.put("IsError", true);
				temp.put("Message", "路段添加失败！");
			} else {
				temp.put("IsError", true);
				temp.put("Message", "路段修改失败！");
			}
		}
		jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/************************************************************************************************************************************
	 * 功能描述：路段删除 输入参数：request请求对象 输出变量：是否异常对象
	 ***********************************************************************************************************************************/
	public ActionForward delLuDuan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,17,USERCZLX.DEL,"道路管理---路段删除");
		luDuanGlBo bo = new luDuanGlBo();
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String ldItems = request.getParameter("ldItems");
		// Ids are separated by commas; an id list with no comma yields one element.
		String[] ldItem = ldItems.split(",");
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			int num = 0;
			if (ldItem.length > 0) {
				for (int i = 0; i < ldItem.length; i++) {
					String id = ldItem[i];
					// A segment that still has up/down rows is counted and left in place, while
					// the others are deleted one by one.
					int sxxcount = bo.findSxxByid(id);
					if (sxxcount > 0) {
						num = num + 1;
					} else {
						bo.delLuDuan(id);
					}
				}
				// IsError stays false even when some ids are blocked. For example, 5 ids with 2
				// blocked reports "3个路段删除成功！2个路段下存在上下行…".
				if (num > 0) {
					temp.put("IsError", false);
					temp.put("Message", (ldItem.length - num) + "个路段删除成功！"
							+ num + "个路段下存在上下行，不能直接删除！");
				} else {
					temp.put("IsError", false);
					temp.put("Message", (ldItem.length - num) + "个路段删除成功！");
				}

			} else {
				temp.put("IsError", false);
				temp.put("Message", "路段不存在,请刷新！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "路段删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/************************************************************************************************************************************
	 * 功能描述：上下行添加或修改 输入参数：request请求对象 输出变量：是否异常对象
	 ***********************************************************************************************************************************/
	public ActionForward insertOrUpdateSxx(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String addorupdate=request.getParameter("addorupdate");
		String[] params=null;
		if(addorupdate.equals("add")){
			UserLog.infoLog(request,17,USERCZLX.ADD,"道路管理---路段上下行新增");
			// sxxid picks the direction: 1 is reported as 上行 and any other value as 下行.
			params=new String[]{"code","name","parentid","jzzclxid","deptid","memo","sxxid","fxid"};
		}else{
			UserLog.infoLog(request,17,USERCZLX.UPDATE,"道路管理---路段上下行修改");
			params=new String[]{"id","oldcode","code","name","parentid","jzzclxid","deptid","memo","sxxid","oldsxxid","fxid"};
		}
		HashMap<String, Object> jzmap = new DoCommon().requestToMap(request,
				params);
		luDuanGlBo bo = new luDuanGlBo();
		// As with segments, the code-uniqueness check runs outside the try block.
		int count = bo.getCodeCount(jzmap);
		PrintWriter out = null;
		String jsonText = "";
		try {
			out = encodehead(request, response);
			if (count > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				// The returned map holds sxxnum, the count of directions already under the parent,
				// and isExist, whether the requested direction is already present.
				HashMap<String,Object> map=bo.findSxxlxByid(jzmap);
				if (addorupdate.equals("add")) {
					// Two directions is the limit, so at two an add is refused outright.
					if(Integer.valueOf(map.get("sxxnum").toString())>=2){
						temp.put("IsError", true);
						temp.put("Message", "当前道路已存在上下行,请勿重复添加！");
					}else{
						// Below the limit, an add is refused only when the same direction already
						// exists.
						if(Boolean.valueOf(map.get("isExist").toString())){
							temp.put("IsError", true);
							int sxxid=Integer.valueOf(jzmap.get("sxxid").toString());
							if(sxxid==1){
								temp.put("Message", "当前道路已存在上行,请勿重复添加！");
							}else{
								temp.put("Message", "当前道路已存在下行,请勿重复添加！");
							}
						
						}else{
							jzmap.put("date_createtime", SystemUtil
									.getDateOracle("yyyy-MM-dd HH:mm:ss"));
							jzmap.put("createuserid", CommUtil.getCookieByName(request,
									"CurrentUserID"));
							bo.insertOrUpdateSxx(jzmap, addorupdate);
							temp.put("IsError", false);
							temp.put("Message", "添加成功！");
						}
					}
					
				} else {
					if(Integer.valueOf(map.get("sxxnum").toString())>=2){
						// When both directions exist, an update may keep its direction but not
						// switch it, since the target direction is already taken.
						if(jzmap.get("oldsxxid").equals(jzmap.get("sxxid"))){
							jzmap.put("date_updatetime", SystemUtil
									.getDateOracle("yyyy-MM-dd HH:mm:ss"));
							jzmap.put("updateuserid", CommUtil.getCookieByName(request,
									"CurrentUserID"));
							bo.insertOrUpdateSxx(jzmap, addorupdate);
							temp.put("IsError", false);
							temp.put("Message", "修改成功！");
						}else{
							temp.put("IsError", true);
							int sxxid=Integer.valueOf(jzmap.get("sxxid").toString());
							if(sxxid==1){
								temp.put("Message", "当前路段已存在上行,不能修改为上行！");
							}else{
								temp.put("Message", "当前路段已存在下行,不能修改为下行！");
							}
							
						}
						
					}else{
						// With fewer than two directions, the update is written without consulting
						// isExist.
						jzmap.put("date_updatetime", SystemUtil
								.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						jzmap.put("updateuserid", CommUtil.getCookieByName(request,
								"CurrentUserID"));
						bo.insertOrUpdateSxx(jzmap, addorupdate);
						temp.put("IsError", false);
						temp.put("Message", "修改成功！");
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (addorupdate.equals("add")) {
				temp.put("IsError", true);
				temp.put("Message", "添加失败！");
			} else {
				temp.put("IsError", true);
				temp.put("Message", "修改失败！");
			}
		}
		jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/************************************************************************************************************************************
	 * 功能描述：上下行删除 输入参数：request请求对象 输出变量：是否异常对象
	 ***********************************************************************************************************************************/
	public ActionForward delSxx(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request,17,USERCZLX.DEL,"道路管理---路段上下行删除");
		luDuanGlBo bo = new luDuanGlBo();
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String sxxItems = request.getParameter("sxxItems");
		String[] sxxItem = sxxItems.split(",");
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			if (sxxItem.length > 0) {
				int num=0;
				for (int i = 0; i < sxxItem.length; i++) {
					String id = sxxItem[i];
					// A direction that still has lanes (车道) is counted and kept.
					int cdcount = bo.findCheDaoByid(id);
					if (cdcount > 0) {
						num = num + 1;
					} else {
						// Direction rows are removed through the same bo.delLuDuan call used for
						// segments.
						bo.delLuDuan(id);
					}
					// The message is rebuilt on every pass, so the last one holds the final
					// totals. For example, 4 ids with 1 blocked ends as "3个上下行删除成功！1个上下行下存在车道…".
					if(num>0){
						temp.put("IsError", false);
						temp.put("Message", (sxxItem.length - num) + "个上下行删除成功！"
								+ num + "个上下行下存在车道，不能直接删除！");
					}else{
						temp.put("IsError", false);
						temp.put("Message", (sxxItem.length - num) + "个上下行删除成功！");
					}
				}
			} else {
				temp.put("IsError", false);
				temp.put("Message", "上下行不存在,请刷新！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/************************************************************************************************************************************
	 * 功能描述：查询上下行 输入参数：request请求对象 输出变量：是否异常对象
	 ***********************************************************************************************************************************/
	public ActionForward getSxxList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		UserLog.infoLog(request,17,USERCZLX.QUERY,"道路管理---路段上下行查询");
		HashMap<String, Object> temp = new HashMap<String, Object>();
		// The writer is opened before the query, and any IOException leaves through the throws
		// clause.
		PrintWriter out = encodehead(request, response);
		luDuanGlBo bo = new luDuanGlBo();
		List<Object> list = bo.getSxx();
		// The list is sent as a bare JSON array, not wrapped under Rows as in getLuDuanList, and
		// no filter parameter is read.
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
	}

}
