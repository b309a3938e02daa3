/*
 * Struts actions for LED screen records. Each action writes a JSON reply straight to the response
 * and returns null, so no forward follows. Each one creates a ledPingGlBo, calls it, and reports
 * IsError and Message, or Rows and Total for a page. Request values become SQL fragments here,
 * with single quotes doubled and ids parsed as numbers, before they are handed to the business
 * object. Saving a screen also builds a fixed first partition map (fq1) from the requested width
 * and height and passes it with the three device maps.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
import com.talsanex.busibase.zclx.CKZCLX;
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

public class ledPingGlAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();

	/**
	 * 获取测控组成管理树图数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// An empty filter string asks for the tree with no extra condition.
		ledPingGlBo bo = new ledPingGlBo();
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = this.encodehead(request, response);
			List<HashMap<String, Object>> list = bo.getCkZcTreeList("");
			if (list != null && list.size() > 0) {
				// An empty or null list leaves the reply as an empty string, not a JSON array.
				jsontext = JSONValue.toJSONString(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		out.print(jsontext);
		out.close();
		return null;
	}
	
	/**
	 * 获取LED分页数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward getPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 22, USERCZLX.QUERY, "测控组成管理-LED屏查询");
		// The filter always opens with where 1=1 and the LED type, so each later condition is
		// appended with and.
		String wheresql = " where 1=1 and ck.ckzclxid=" + CKZCLX.LED;
		
		//获取树节点id
		String treesid = request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid)) {
			// Prefix match on ck.sid: a treesid of length 4 is compared with the first four
			// characters of sid, so rows whose sid starts with it are selected.
			wheresql += " and SUBSTR(ck.sid,0," + treesid.length() + ") = '" + treesid.replace("'", "''") + "'";
		}
		
		//条件查询
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// Code must match exactly, while name below matches any row containing the text.
			wheresql += " and sb.code ='" + code.replace("'", "''") + "'";
		}
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql += " and sb.name like '%" + name.replace("'", "''") +"%'";
		}
		
		String jsonText = "";
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			ledPingGlBo bo = new ledPingGlBo();
			
			//获取总数
			int totalcount = bo.getCount(wheresql);
			if (totalcount > 0) {
				// page and pagesize must be numeric; otherwise the exception reaches the catch and
				// an error object is returned.
				int simpage = Integer.parseInt(request.getParameter("page")),
					pagesize = Integer.parseInt(request.getParameter("pagesize"));
				// The offset below is computed from the page number that checkPage returns for
				// this total and page size.
				simpage = this.dataBaseService.checkPage(totalcount, pagesize, simpage);
				int beginpage = 0, endpage = 0;
				// Worked case: a total of 23, pagesize 10 and page 3 give beginpage 20 and endpage
				// 23; only beginpage and pagesize are passed on.
				if(simpage * pagesize > totalcount) {   
					beginpage=(simpage-1) * pagesize;   
			        endpage=totalcount;   
				} else {
					beginpage=(simpage-1) * pagesize;   
					endpage=simpage* pagesize;  
				}
				// Sort input reaches SQL only through orderByClause, so an unacceptable column
				// name just leaves the list unsorted.
				wheresql += orderByClause(request.getParameter("sortname"), request.getParameter("sortorder"));
				
				//获取列表数据
				List<Object> list = bo.getPage(wheresql, beginpage, pagesize);
				// Rows and Total are the keys the paged reply carries.
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", totalcount);
				jsonText =JSONValue.toJSONString(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			HashMap temp = new HashMap();
			temp.put("IsError", true);
			temp.put("Message", "信息查询失败！");
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * Accepts only a column name of letters, digits, underscores and dots that starts with a
	 * letter or underscore, such as sb.code; null or anything else, such as a name with a space,
	 * gives no order by. Any sortorder other than desc, in any case, becomes asc.
	 */
	private static String orderByClause(String sortname, String sortorder) {
		if (sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return "";
		}
		String direction = "desc".equalsIgnoreCase(sortorder) ? "desc" : "asc";
		return " order by " + sortname + " " + direction;
	}
	
	/**
	 * 插入或修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Any value other than add is handled as an update.
		String addOrUpdate = request.getParameter("addOrUpdate");
			
		//自定义参数
		String[] ledparams = new String[] {
				"kzzt","kzztms","xskd","xsgd","xsscid","xsscms","xshdid",
				"isupdate","isupdatetz",
				"ip","kzfsid","fqfaid","port",
				};
		String[] sbparams = null;
		String[] ckparams = null;
		if (addOrUpdate.equals("add")) {
			UserLog.infoLog(request, 22, USERCZLX.ADD, "测控组成管理-LED屏新增");
			sbparams = new String[]{"code","name","ckzclxid","parentid","deptid",
				"jzzcid","sccjid","mph","xh","azwz","sbtxztid","csid","qslc","jslc",
				"gisid", "jd", "wd", "gd","cj", "zt","enabled","memo"};
			ckparams = new String[]{"code","name","ckzclxid","parentid","deptid",
					"jzzcid","azwz","gisid", "jd", "wd", "gd","qslc","jslc","sccjid",
					"mph","xh","txcsfsid","txcsxylxid","sbtxztid","csid","zt","enabled","memo"};
		} else {
			UserLog.infoLog(request, 22, USERCZLX.UPDATE, "测控组成管理-LED屏修改");
			sbparams = new String[]{"code","name","ckzclxid","parentid","deptid",
					"jzzcid","sccjid","mph","xh","azwz","sbtxztid","csid","qslc","jslc",
					"gisid", "jd", "wd", "gd","cj", "zt","enabled","memo"};
			// An update also reads ckid and oldCode, which identify the row and its code before
			// the edit.
			ckparams = new String[]{"ckid","oldCode","code","name","ckzclxid","parentid","deptid",
					"jzzcid","azwz","gisid", "jd", "wd", "gd","qslc","jslc","sccjid",
					"mph","xh","txcsfsid","txcsxylxid","sbtxztid","csid","zt","enabled","memo"};
		}
		
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			ledPingGlBo bo = new ledPingGlBo();
			
			// On add no id is excluded, so any existing row with the code counts; on update the
			// row itself is left out. Parsing and reformatting ckid rejects non-numeric input
			// before it reaches SQL.
			String ckid = addOrUpdate.equals("add") ? null : request.getParameter("ckid");
			if (!SystemUtil.isNull(ckid)) {
				ckid = String.valueOf(Long.parseLong(ckid));
			}
			//判断检测编号是否存在
			int codeCount = bo.getCodeCount(request.getParameter("code"), ckid);
			// A duplicate code stops the save before any map is built.
			if (codeCount > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(request, ckparams);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(request, sbparams);
				HashMap<String, Object> ledmap = new DoCommon().requestToMap(request, ledparams);
				HashMap<String, Object> fqmap = new HashMap<String, Object>();
				fqmap.put("CODE","fq1");//编号
				fqmap.put("NAME","分区1");//名称
				// Width and height must be numeric; a missing or invalid value throws and ends in
				// the failure message.
				int xskd=Integer.parseInt((String)ledmap.get("xskd"));
				int xsgd=Integer.parseInt((String)ledmap.get("xsgd"));
				fqmap.put("XSKD",xskd);//显示宽度
				fqmap.put("XSGD",xsgd);//显示高度
				// The window's start x is 4096 minus the width, so a width of 192 gives QSX 3904,
				// and QSY is fixed at 0.
				int qsx=4096-xskd;
				fqmap.put("QSX",qsx);//窗口横坐标起始点设置
				fqmap.put("QSY",0);//窗口纵坐标起始点设置
				
				
				
				/**
				 * 报警属性
				 */
				fqmap.put("BF_FONTNAME","宋体");//字体名称
				// Fixed defaults for the alarm text, stored as strings, unlike the numeric size
				// and position entries.
				fqmap.put("BF_FONTSIZE","17");//字体大小
				fqmap.put("BF_FONTFORECOLOR","0");//字体颜色
				fqmap.put("BF_RCTX","4");//入出特效
				fqmap.put("BF_RCSD","6");//入出速度
				fqmap.put("BF_TLSJ","5");//停留时间
				//日期
				String xcbyjmsj = request.getParameter("xcbyjmsj");
				if (!SystemUtil.isNull(xcbyjmsj)) {
					ledmap.put("date_xcbyjmsj", "TO_DATE('" + xcbyjmsj.replace("'", "''") + "', 'yyyy-mm-dd')");
				}
				String tcsj = request.getParameter("tcsj");
				if (!SystemUtil.isNull(tcsj)) {
					ckmap.put("date_TCSJ", "TO_DATE('" + tcsj.replace("'", "''") + "', 'yyyy-mm-dd')");
					sbmap.put("date_TCSJ", "TO_DATE('" + tcsj.replace("'", "''") + "', 'yyyy-mm-dd')");
				}
				String zhtxsj = request.getParameter("zhtxsj");
				if (!SystemUtil.isNull(zhtxsj)) {
					ckmap.put("date_ZHTXSJ", "TO_DATE('" + zhtxsj.replace("'", "''") + "', 'yyyy-mm-dd')");
					sbmap.put("date_ZHTXSJ", "TO_DATE('" + zhtxsj.replace("'", "''") + "', 'yyyy-mm-dd')");
				}
				
				//添加
				if (addOrUpdate.equals("add")) {
					//创建时间及创建人
					ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					// The creator comes from the CurrentUserID cookie, not from a request
					// parameter.
					ckmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					// The type is forced to LED on both maps, replacing any ckzclxid the request
					// sent.
					ckmap.put("ckzclxid", CKZCLX.LED);
					sbmap.put("ckzclxid", CKZCLX.LED);
					sbmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					
					// fqmap is passed along with the three device maps.
					bo.insertOrUpdate(ckmap, sbmap, ledmap,fqmap, addOrUpdate);
					temp.put("IsError", false);
					log.info("action-->添加LED屏成功！");
					temp.put("Message", "添加LED屏成功！");
				} else {//修改
					// ckid was already parsed as a number, so it enters the filter as digits; if
					// the row is gone by now, that is reported instead of saving.
					List<Object> list = bo.getCkZcByWhere(" where id = " + ckid);
					if (list != null && list.size() > 0) {
						//修改时间及修改人
						ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
						sbmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
						
						bo.insertOrUpdate(ckmap, sbmap, ledmap, fqmap, addOrUpdate);
						temp.put("IsError", false);
						log.info("action-->修改LED屏成功！");
						temp.put("Message", "修改LED屏成功！");
					} else {
						temp.put("IsError", true);
						log.info("action-->该LED屏可能已经被删除，请刷新后查看！");
						temp.put("Message", "该LED屏可能已经被删除，请刷新后查看！");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			// The failure message follows the same add or update split as the log entry at the
			// start.
			if (addOrUpdate.equals("add")) {
				temp.put("Message", "信息添加失败！");
			} else {
				temp.put("Message", "信息修改失败！");
			}
		}
		// Every branch, errors included, ends here with one JSON object.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除LED屏
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 22, USERCZLX.DEL, "测控组成管理-LED屏删除");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			// Parsing as a long rejects a missing or non-numeric id, which ends in the failure
			// message.
			String id = String.valueOf(Long.parseLong(request.getParameter("id")));
			ledPingGlBo bo = new ledPingGlBo();
			
			// The existence check makes a repeated delete of the same row report that it is
			// already gone.
			List<Object> list = bo.getCkZcByWhere(" where id=" + id);
			if (list != null && list.size() > 0) {
				bo.delete(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			} else {
				temp.put("IsError", true);
				log.info("action-->该LED屏可能已经被删除，请刷新后查看！");
				temp.put("Message", "该LED屏可能已经被删除，请刷新后查看！");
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
}
