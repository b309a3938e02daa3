/*
 * Serves the road congestion-state list as paged JSON. queryDaoluZTList turns optional request
 * filters into a WHERE string, asks DaoLuYongDuMgrBo first for the matching row count and then for
 * one page of rows, and writes an object holding Rows and Total to the response. The two private
 * helpers keep user text inside SQL string literals and limit the sort direction to asc or desc.
 * The ORDER BY is appended only after counting, so the count query gets the WHERE string without
 * it.
 */
package com.talsanex.busibase.ydzt;

import org.json.simple.JSONValue;
import com.talsanex.common.BaseAction;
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

public class DaoLuYongDuAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());	
    /**
     * Created once with the action object and used by every request it handles.
     */
    DaoLuYongDuMgrBo bo=new DaoLuYongDuMgrBo();
  
    /**
     * 查询路段拥堵状态
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    public ActionForward queryDaoluZTList(ActionMapping mapping,ActionForm form,  
    		HttpServletRequest request,HttpServletResponse response) throws IOException {
    	// The always-true 1=1 lets every filter below be added with a leading " and", whichever
    	// filters were added before it; the leading space matters because the BO appends this
    	// string straight after its FROM clause.
    	String wheresql=" where 1=1";
    	String roadid=request.getParameter("roadid");
		if(!SystemUtil.isNull(roadid)){
			wheresql=wheresql+" and ldyd.roadid= '"+escapeSql(roadid)+"'";
		}
		String ydztid=request.getParameter("ydztid");
		if(!SystemUtil.isNull(ydztid)){
			wheresql=wheresql+" and ldyd.ydztid='"+escapeSql(ydztid)+"'";
		}
		String kssj=request.getParameter("kssj");
		if(!SystemUtil.isNull(kssj)){
			// With kssj the window runs from that time, read as yyyy-mm-dd hh24:mi:ss, up to now;
			// without it the else branch starts at midnight today via trunc(...,'dd'). Either way
			// rows stamped later than now are excluded.
			wheresql=wheresql+" and ldyd.updatetime>=to_date('"+escapeSql(kssj)+"','yyyy-mm-dd hh24:mi:ss')"+
					" and ldyd.updatetime<="+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss")+"";
		}else{
			// 未指定开始时间时查询当天数据
			wheresql=wheresql+" and ldyd.updatetime>=trunc("+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss")+",'dd')"+
	    	" and ldyd.updatetime<="+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss")+"";
		}
		
    	// 获取当前总数
    	int totalcount=bo.getRowCount(wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		// When nothing matches, jsonText stays empty, so the body is an empty string rather than a
		// JSON object; page and pagesize are parsed only in this branch, and a missing one throws
		// NumberFormatException.
		if (totalcount > 0) {
		int pageNo = Integer.parseInt(request.getParameter("page"));
		int pagesize = Integer.parseInt(request.getParameter("pagesize"));
		// Ceiling division: 45 rows at pagesize 20 gives (45+19)/20 = 3 pages, so a request for
		// page 5 is pulled back to 3 and the row offset passed below is (3-1)*20 = 40.
		int totalPage = (totalcount + pagesize - 1) / pagesize;
		if (pageNo > totalPage)
			pageNo = totalPage;
		String sortname = request.getParameter("sortname");
		// Only word characters pass, so the column name can go into ORDER BY unquoted; any other
		// sortname means no ORDER BY at all.
		if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
			wheresql = wheresql + " order by ldyd." + sortname + " "
					+ sortOrder(request.getParameter("sortorder"));
		}
		List<Object> list = bo.getPageList(wheresql,
				(pageNo - 1) * pagesize, pagesize);
		HashMap<String, Object> temp = new HashMap<String, Object>();// 返回数据格式
		temp.put("Rows", list);
		temp.put("Total", totalcount);
		jsonText = JSONValue.toJSONString(temp);
	    }
	    out.print(jsonText);
		out.close();
		// Null tells Struts not to forward, because the JSON has already been written.
		return null;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its literal, e.g. a'b becomes a''b.
		return value.replace("'", "''");
	}

	// 排序方向只允许 asc / desc
	private static String sortOrder(String order) {
		// Null or any text other than desc, in any letter case, gives asc.
		return "desc".equalsIgnoreCase(order) ? "desc" : "asc";
	}
	
}
