/*
 * Handles the web requests for signal lamp groups: listing with filters and paging, add or update,
 * and delete. Each handler writes one JSON object to the response and returns null, so Struts
 * forwards nowhere. Database work goes through a new xinHaoDengZuBo for each request. Text filters
 * are embedded in SQL with single quotes doubled, ids are normalised through toKeyId, and sort
 * column names must match SORT_NAME. Errors are caught and reported as IsError/Message JSON.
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

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class xinHaoDengZuAction extends BaseAction {

	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();
	/**
	 * A sort name must start with a letter or underscore and contain only letters, digits,
	 * underscores and dots. "sb.code" passes; "sb.code desc" fails because of the space.
	 */
	private static final Pattern SORT_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

	/**
	 * An empty or null value is returned unchanged. Otherwise " 007 " becomes "7". A non-numeric
	 * value throws NumberFormatException, which the calling handler's catch turns into an error
	 * response.
	 */
	private String toKeyId(String value) {
		if (SystemUtil.isNull(value)) {
			return value;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

	//加载信号灯组
	public ActionForward getPage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserLog.infoLog(request, 23, USERCZLX.QUERY, "信号灯组-搜索");
        // Starting with "1=1" lets every filter be appended with " and".
        String wheresql = " where 1=1";
        String parentid = request.getParameter("xhjid");
        if(!SystemUtil.isNull(parentid)){
        	wheresql += " and sb.parentid ='" + parentid.replace("'", "''") + "'";
        }
        String code = request.getParameter("code");
        if(!SystemUtil.isNull(code)){
            wheresql += " and sb.code ='"+ code.replace("'", "''") + "'";
        }
        String name = request.getParameter("name");
        if(!SystemUtil.isNull(name)){
        	// A name such as "灯" becomes like '%灯%', which matches any name containing it.
        	wheresql += " and sb.name like '%"+ name.replace("'", "''") + "%'";
        }
		String jsonText = "";
		PrintWriter out = null;
		try {
			out = this.encodehead(request, response);
			xinHaoDengZuBo bo = new xinHaoDengZuBo();
			int totalcount = bo.getCount(wheresql);
			// When nothing matches, jsonText stays empty and the response body is empty.
			if(totalcount > 0){
				// page and pagesize are required. If either is missing or not a number, parseInt
				// throws and the catch sends the error JSON.
				int simpage = Integer.parseInt(request.getParameter("page"));
				int pagesize = Integer.parseInt(request.getParameter("pagesize"));
                // From here on, simpage is whatever dataBaseService.checkPage returns for this
                // total and page size.
                simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
                int beginpage = 0;
                int endpage = 0;
                // For example, with 25 rows, pagesize 10 and page 3: 30 > 25, so beginpage is 20
                // and endpage is 25.
                if (simpage * pagesize > totalcount) {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = totalcount;
                } else {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = simpage * pagesize;
                }
                String sortname = request.getParameter("sortname");
                // The sort is added only after counting, so the count query never has an order by.
                // Any sortorder other than "desc" sorts ascending.
                if (sortname != null && SORT_NAME.matcher(sortname).matches()) {
                    String sortorder = request.getParameter("sortorder");
                    wheresql += " order by " + sortname + ("desc".equalsIgnoreCase(sortorder) ? " desc" : " asc");
                }
                List<Object> list = bo.getPage(wheresql, beginpage, pagesize);
				HashMap temp = new HashMap();
                temp.put("Rows", list);
                temp.put("Total", totalcount);
                jsonText = JSONValue.toJSONString(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Query failures still return valid JSON with IsError true, so the client can show the
			// message.
			HashMap temp = new HashMap();
			temp.put("IsError", true);
			temp.put("Message", "信息查询失败！");
			jsonText = JSONValue.toJSONString(temp);
		}
        out.print(jsonText);
        out.close();
		return null;
	}

	//添加或修改
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		// addOrUpdate must be present, because equals is called on it directly below.
		String addOrUpdate = request.getParameter("addOrUpdate");//获取判断当前操作为添加还是修改
		// These request parameter names are copied by requestToMap into the map for the lamp group
		// table.
		String[] xhdzparams = {"tcrq","ws","status","angle"};
		String[] sbparams = null;
        String[] ckparams = null;
        if(addOrUpdate.equals("add")) {
        	sbparams = new String[]{"code","name","parentid","deptid","jzzcid","sccjid","mph","xh","azwz",
            		"sbtxztid","csid","qslc","jslc","gisid","jd","wd","gd","cj","zt","enabled","memo"};
        	ckparams = new String[]{"code","name","parentid","deptid","jzzcid","azwz","gisid","jd",
        			"wd","gd","qslc","jslc","sccjid","mph","xh","txcsfsid","txcsxylxid","sbtxztid",
        			"csid","zt","enabled","memo"};
        }else{
        	sbparams = new String[]{"code","name","parentid","deptid","jzzcid","sccjid","mph","xh","azwz",
        		"sbtxztid","csid","qslc","jslc","gisid","jd","wd","gd","cj","zt","enabled","memo"};
        	ckparams = new String[]{"code","name","parentid","deptid","jzzcid","azwz","gisid","jd",
        			"wd","gd","qslc","jslc","sccjid","mph","xh","txcsfsid","txcsxylxid","sbtxztid",
        			"csid","zt","enabled","memo"};
        }
        String oldCode = request.getParameter("oldCode");
		HashMap temp = new HashMap();
		PrintWriter out = null;
        try {
		    out = this.encodehead(request, response);
		    xinHaoDengZuBo bo = new xinHaoDengZuBo();
		    //验证信号灯组唯一性
		    int codeCount = bo.getCodeCount(request.getParameter("code"),addOrUpdate.equals("add")?null:toKeyId(request.getParameter("ckid")));
		    if(codeCount > 0){
		    	temp.put("IsError", true);
            	temp.put("Message", "编号重复，请重新输入！");
		    }else{
		    	  HashMap<String, Object> ckmap=  new DoCommon().requestToMap(request, ckparams); 
				  HashMap<String, Object> sbmap=  new DoCommon().requestToMap(request, sbparams); 
				  HashMap<String, Object> xhdzmap=  new DoCommon().requestToMap(request,xhdzparams);
		          if(addOrUpdate.equals("add")){
		        	  UserLog.infoLog(request, 23, USERCZLX.ADD, "信号灯组-新增");//日志记录
		        	  //赋值创建时间和创建人id
		        	  ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
		        	  ckmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
		        	  sbmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
		        	  sbmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
		        	  //类型为信号灯组
		        	  sbmap.put("CKZCLXID", CKZCLX.HLDZ);
		        	  //父id取得到的信号控制机id
		        	  String parentid = request.getParameter("xhjid");
		        	  // The parentid copied from the form is overwritten with xhjid, so a new
		        	  // group hangs under the selected controller.
		        	  sbmap.put("parentid", parentid);
		        	  //投产时间和最后同步时间
		        	  String tcsj = request.getParameter("tcsj");
		        	  if(!SystemUtil.isNull(tcsj)){
		        		  // The value is an Oracle TO_DATE expression rather than a plain date
		        		  // string. The input is expected in yyyy-mm-dd form, and single quotes
		        		  // are doubled.
		        		  ckmap.put("date_TCSJ", "TO_DATE('"+tcsj.replace("'", "''")+"', 'yyyy-mm-dd')");
		        		  sbmap.put("date_TCSJ", "TO_DATE('"+tcsj.replace("'", "''")+"', 'yyyy-mm-dd')");
		        	  }
		        	  String zhtxsj = request.getParameter("zhtxsj");
		        	  if(!SystemUtil.isNull(zhtxsj)){
		        		  ckmap.put("date_ZHTXSJ", "TO_DATE('"+zhtxsj.replace("'", "''")+"', 'yyyy-mm-dd')");
		        		  sbmap.put("date_ZHTXSJ", "TO_DATE('"+zhtxsj.replace("'", "''")+"', 'yyyy-mm-dd')");
		        	  }
		        	  bo.insertOrUpdate(ckmap, sbmap, xhdzmap, addOrUpdate,oldCode);
		        	  temp.put("IsError", false);
		        	  log.info("action-->添加信号灯组成功！");
		        	  temp.put("Message", "添加信号灯组成功！");
		          }else{
		        	  //更新操作前判断是否已被删除
		        	  String id = toKeyId(request.getParameter("ckid"));
		        	    // Checking that the record still exists before updating reports a
		        	    // concurrent delete as a message instead of writing to a missing row.
		        	    List<Object> list = bo.getCkZcByWhere(" where id = "+id);
		        	    if(list!=null && list.size()>0){
		        	    	  //更新操作
			           	      UserLog.infoLog(request, 23, USERCZLX.UPDATE, "信号灯组-修改");
			           	      //更新时间和更新人id
				        	  ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
				        	  ckmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
				        	  sbmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
				        	  sbmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
				        	  // The normalised id replaces whatever ckid text the form sent.
				        	  ckmap.put("id", id);
				        	  //投产时间和最后同步时间
				        	  String tcsj = request.getParameter("tcsj");
				        	  if(!SystemUtil.isNull(tcsj)){
				        		  ckmap.put("date_TCSJ", "TO_DATE('"+tcsj.replace("'", "''")+"', 'yyyy-mm-dd')");
				        		  sbmap.put("date_TCSJ", "TO_DATE('"+tcsj.replace("'", "''")+"', 'yyyy-mm-dd')");
				        	  }
				        	  String zhtxsj = request.getParameter("zhtxsj");
				        	  if(!SystemUtil.isNull(zhtxsj)){
				        		  ckmap.put("date_ZHTXSJ", "TO_DATE('"+zhtxsj.replace("'", "''")+"', 'yyyy-mm-dd')");
				        		  sbmap.put("date_ZHTXSJ", "TO_DATE('"+zhtxsj.replace("'", "''")+"', 'yyyy-mm-dd')");
				        	  }
				        	  // oldCode is handed on so the business layer can compare it with the
				        	  // new code.
				        	  bo.insertOrUpdate(ckmap, sbmap,xhdzmap, addOrUpdate,oldCode);
				        	  temp.put("IsError", false);
				        	  log.info("action-->修改信号灯组成功！");
				        	  temp.put("Message", "修改信号灯组成功！");
		        	    }else{
		        	    	// The record was removed after the page loaded, so nothing is written.
		        	    	temp.put("IsError", true);
		        	    	log.info("action-->该信号灯组可能已经被删除，请刷新后查看！");
		        	    	temp.put("Message", "该信号灯组可能已经被删除，请刷新后查看！");
		        	    }
		          }
		          
		    }
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a bad ckid or a failing batch, ends here, and the client
            // still receives IsError true.
            temp.put("IsError", true);
            log.info("action-->信息保存失败！");
            temp.put("Message", "信息修改失败！");
        }
        String jsonText = JSONValue.toJSONString(temp);
        out.print(jsonText);
        out.close();
		return null;
	}
	
	
	//删除
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The delete is logged before the id is checked, so the log also records attempts that
        // fail.
        UserLog.infoLog(request, 23, USERCZLX.DEL, "信号灯组-删除");//日志记录
		HashMap temp = new HashMap();
		PrintWriter out = null;
        try {
            out = this.encodehead(request, response);
            // A missing or non-numeric id throws inside the try and returns the delete-failed
            // message.
            String id = toKeyId(request.getParameter("id"));
            xinHaoDengZuBo bo = new xinHaoDengZuBo();
            //del前查询判断是否已被删除
    	    List<Object> list = bo.getCkZcByWhere(" where id="+id);
    	    if(list!=null && list.size()>0){
    	    	// delete removes the record only after it is confirmed to exist.
    	    	bo.delete(id);
            	temp.put("IsError", false);
            	temp.put("Message", "信息删除成功！");
            	log.info("action-->信息删除成功！");
    	    }else{
    	    	temp.put("IsError", true);
    	    	log.info("action-->该信号灯组可能已经被删除，请刷新后查看！");
    	    	temp.put("Message", "该信号灯组可能已经被删除，请刷新后查看！");
    	    }
        } catch (Exception e) {
            e.printStackTrace();
            temp.put("IsError", true);
            temp.put("Message", "信息删除失败！");
            log.error("action-->信息删除失败！");
        }
        // The same JSON shape is written whether the delete succeeded, found nothing or failed.
        String jsonText = JSONValue.toJSONString(temp);
        out.print(jsonText);
        out.close();
		return null;
	}
	
}
