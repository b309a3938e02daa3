/*
 * Handles the Struts requests that manage one dictionary table fixed by the tablename field,
 * writing each result as JSON to the response and returning null so Struts does no forward.
 * queryPageList filters by a name substring, counts the matches, then fetches the requested page
 * with an optional sort as {Rows, Total}. insertOrUpdate saves the name and memo fields without a
 * duplicate check, and del removes a row by id; both reply {IsError, Message}. getCiDianList lists
 * id/text pairs. All handlers but getCiDianList record a user-log entry first.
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

public class GuanXiaDwMgrAction extends BaseAction{
	
	private final Log log = LogFactory.getLog(getClass());  
	/**
	 * Every handler sends its SQL through this Bo and passes it tablename.
	 */
	GuanXiaDwMgrBo bo = new GuanXiaDwMgrBo();
	String tablename = "TR_GXDWJGDM_JC";

    public GuanXiaDwMgrAction(){
        super();
    }
    
    public ActionForward queryPageList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
    	//记录用户日志
		UserLog.infoLog(request, 100, USERCZLX.QUERY, "词典管理---管辖单位查询");
		
		// The 1=1 base lets the optional name filter be appended with and. Doubling single quotes
		// keeps the typed name inside its like literal, matched anywhere in the column.
		String wheresql = " where 1=1";
		
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name))
            wheresql += " and tb.name like '%" + name.replace("'", "''") + "%'";
          
		// The count uses only the filter, before any order by is appended.
		int totalcount = this.bo.getRowCount(tablename, wheresql);
    	String jsonText = "{\"Rows\":[],\"Total\":0}";
		PrintWriter out = encodehead(request, response);
    	// When nothing matches, the response body is {"Rows":[],"Total":0}.
    	if(totalcount > 0)
    	{
    		//获取页码和每页记录数
			int simpage = Integer.parseInt(request.getParameter("page"));
			// page and pagesize are parsed only when rows exist. checkPage in dataBaseService
			// returns the page number actually used.
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = this.dataBaseService.checkPage(totalcount, pagesize, simpage);
			
			//获取截取的数据开始开始索引和结束索引
			int beginpage = 0, endpage = 0;
			// beginpage is the zero-based offset of the page's first row and is the same in both
			// branches: page 2 with pagesize 20 gives (2-1)*20 = 20.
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
          
			//获取截取的json数据结果集
			String sortname = request.getParameter("sortname");
			// sortname must be all word characters because it is spliced unquoted after tb.
			// sortorder yields desc only for desc in any letter case and asc otherwise.
			if(!SystemUtil.isNull(sortname) && sortname.matches("\\w+"))
				wheresql += " order by tb." + sortname + " " + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc");
			List<Object> list = this.bo.getPageList(tablename, wheresql, beginpage, pagesize);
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
    	// An add reads only name and memo. Any other value is treated as an update and also reads
    	// id to pick the row.
    	if(addorUpdate.equals("add"))
    	{
    		UserLog.infoLog(request, 100, USERCZLX.ADD, "词典管理---管辖单位新增");
    		params = new String[]{"name","memo"};
    	}
        else{
        	UserLog.infoLog(request, 100, USERCZLX.UPDATE, "词典管理---管辖单位修改");
            params = new String[] {"id", "name", "memo" };
        }
    	
    	HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
        
        try
        {
            // A failure in the save is caught and reported as IsError true with the add or update
            // failure message, not propagated.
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
        } catch(Exception e)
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
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText); 
		out.close();
		return null;
    }

    public ActionForward del(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	//记录用户日志
		UserLog.infoLog(request, 100, USERCZLX.DEL, "词典管理---管辖单位删除");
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
    
    public ActionForward getCiDianList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	    throws IOException
	{
    	PrintWriter out = encodehead(request, response);
		// Returns every row of tablename, with no filter, as a JSON array of id/text objects.
		List<Object> list = bo.getCiDianList(tablename);
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText); 
		out.close();
		return null;
	}
}
