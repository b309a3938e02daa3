/*
 * Serves the Struts requests for one dictionary table fixed by the tablename field, writing JSON
 * straight to the response and returning null so no forward follows. queryPageList builds a where
 * clause from the code and name parameters and counts the matches through the Bo. It then reads
 * the page, pagesize and sort parameters and returns one page as {Rows, Total}. insertOrUpdate
 * rejects a duplicate CODE before saving, and del removes a row by id; both reply {IsError,
 * Message}. getCiDianList returns id/text pairs. Each handler first records a user-log entry
 * through UserLog.
 */
package com.talsanex.busibase.cidian;

import org.json.simple.JSONValue;
import com.talsanex.busibase.common.bo.UserLog;
import com.talsanex.busibase.userczlx.USERCZLX;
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

public class GuZhangBaoJingLxMgrAction extends BaseAction{
	
	private final Log log = LogFactory.getLog(getClass());  
	/**
	 * All four handlers send their SQL through this Bo and pass it tablename, so changing
	 * tablename retargets every query and write.
	 */
	GuZhangBaoJingLxMgrBo bo = new GuZhangBaoJingLxMgrBo();
	String tablename = "XT_CK_GZBJLX_JC";

    public GuZhangBaoJingLxMgrAction(){
        super();
    }
    
    public ActionForward queryPageList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
    	//记录用户日志
		UserLog.infoLog(request, 94, USERCZLX.QUERY, "词典管理---测控系统故障报警类型查询");
		
		// Starting with 1=1 lets each optional filter be appended with a plain and.
		String wheresql = " where 1=1";
		String code = request.getParameter("code");
        // Single quotes are doubled so the typed value stays inside its SQL literal. code must
        // match exactly, while name below matches anywhere in the column through like.
        if (!SystemUtil.isNull(code))
            wheresql += " and tb.code = '" + code.replace("'", "''") + "'";
        
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name))
            wheresql += " and tb.name like '%" + name.replace("'", "''") + "%'";
          
		// The count runs with only the filters, before any order by is added.
		int totalcount = this.bo.getRowCount(tablename, wheresql);
    	String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
    	// With no matching rows the body is {"Rows":[],"Total":0}.
    	if(totalcount > 0)
    	{
    		//获取页码和每页记录数
			int simpage = Integer.parseInt(request.getParameter("page"));
			// page and pagesize are parsed only when rows exist. checkPage from the inherited
			// dataBaseService returns the page number actually used.
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = this.dataBaseService.checkPage(totalcount, pagesize, simpage);
			
			//获取截取的数据开始开始索引和结束索引
			int beginpage = 0, endpage = 0;
			// beginpage is the zero-based offset of the page's first row and comes out the same in
			// both branches: for page 3 with pagesize 10 it is (3-1)*10 = 20.
			if(simpage*pagesize > totalcount)
			{
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			}
			else
			{
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			String sortname = request.getParameter("sortname");
			// sortname is used only if it is all word characters, because it is spliced unquoted
			// after tb. sortorder gives desc only for desc in any letter case; any other value
			// gives asc.
			if(!SystemUtil.isNull(sortname) && sortname.matches("\\w+"))
				wheresql += " order by tb." + sortname + " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
          
			//获取截取的json数据结果集
			List<Object> list = this.bo.getPageList(tablename, wheresql, beginpage, pagesize);
			// Rows carries just this page, while Total carries the full match count.
			HashMap<String,Object> temp = new HashMap<String,Object>();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
    	}
    	out.print(jsonText);
		out.close();
		return null;
    }
    
    public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
    	HashMap<String,Object> temp = new HashMap<String,Object>();
    	String addorUpdate = request.getParameter("addorupdate");
    	String[] params = null;
    	// An add reads no id from the request. Any value other than add is treated as an update
    	// and also reads id to pick the row.
    	if(addorUpdate.equals("add"))
    	{
    		UserLog.infoLog(request, 94, USERCZLX.ADD, "词典管理---测控系统故障报警类型新增");
    		params = new String[]{"CODE", "NAME", "ENABLED","MEMO"};
    	}
        else{
        	UserLog.infoLog(request, 94, USERCZLX.UPDATE, "词典管理---测控系统故障报警类型修改");
            params = new String[] {"id", "CODE", "NAME", "ENABLED","MEMO" };
        }
    	
    	HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
		// Passing id leaves out the row being edited, so an update that keeps its own code is not
		// counted as a duplicate. A count above zero skips the save and returns an error message
		// instead.
		int count = this.bo.getCodeCount(tablename, (String)doMap.get("CODE"), (String)doMap.get("id"));
		if(count > 0)
		{
			temp.put("IsError", true);       	
			temp.put("Message", "词典编号重复，请重新输入！");
		}else{
			try
			{
				
				// An exception from the save is caught here and reported as IsError true with the
				// add or update failure message, not propagated.
				this.bo.insertOrUpdate(tablename, doMap, addorUpdate);
				temp.put("IsError", false);       	
				
				if(addorUpdate.equals("add"))
				{
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				}else{
					log.info("action-->修改成功！");
					temp.put("Message", "修改成功！");
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				temp.put("IsError", true);       	
				
				if(addorUpdate.equals("add"))
				{
					log.error("action-->增加失败！"+e);
					temp.put("Message", "增加失败！");
				}else
				{
					log.error("action-->修改失败！"+e);
					temp.put("Message", "修改失败！");
				}
			} 
		}
       
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText); 
		out.close();
		return null;
    }

    public ActionForward del(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	//记录用户日志
		UserLog.infoLog(request, 94, USERCZLX.DEL, "词典管理---测控系统故障报警类型删除");
    	HashMap<String,Object> temp = new HashMap<String,Object>();
    	PrintWriter out = null;
    	
        try
        {
        	out = encodehead(request, response);
        	String id = request.getParameter("id");
        	// A missing or non-numeric id makes the Bo throw. The catch turns that into IsError
        	// true with the delete-failure message.
        	bo.del(tablename, id);
        	temp.put("IsError", false);
            temp.put("Message", "删除成功！");
            log.info("action-->删除成功！");
        } catch(Exception e)
        {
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
    
    //获取测控系统故障报警类型
    public ActionForward getCiDianList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	    throws IOException
	{
    	//记录用户日志
		UserLog.infoLog(request, 94, USERCZLX.QUERY, "词典管理---测控系统故障报警类型查询");
    	PrintWriter out = encodehead(request, response);
		// Lists every row of tablename with no filter, serialised as a JSON array of id/text
		// objects.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText); 
		out.close();
		return null;
	}
}
