/*
 * Struts actions for traffic signal controller records: a component tree, paged queries, add or
 * update, and delete. Each action opens the response writer with encodehead, calls a fresh
 * jiaoTongXinHaoJiGLBo, turns a result map or list into JSON with JSONValue, writes it, and
 * returns null so Struts forwards nowhere. Grid queries reply with Rows and Total. Writes reply
 * with IsError and Message, and these replies are built from caught exceptions too. Each action
 * except the tree query first records a user log entry with an operation type from USERCZLX.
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

public class jiaoTongXinHaoJiGLAction extends BaseAction
{
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 创建pb对象
	 */
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * 获取树(测控组成)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// An empty condition asks for the whole composition tree.
		jiaoTongXinHaoJiGLBo bo = new jiaoTongXinHaoJiGLBo();
		
		PrintWriter out = null;
		String jsontext = "";
		
		try
		{
			//初始化printwriter
			out = encodehead(request, response);
			
			//获取树
			List<HashMap<String, Object>> list = bo.getCkZcTreeList("");
			// A null or empty tree writes an empty string rather than a JSON array.
			if ( list != null && list.size() > 0 )
			{
				jsontext = JSONValue.toJSONString(list);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		out.print(jsontext);
		out.close();
		return null;
	}
	
	/**
	 * 获取 交通信号机 的分页数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		UserLog.infoLog(request, 23, USERCZLX.QUERY, "测控组成管理-交通信号机查询");//用户日志
		
		// The base filter keeps only components of the traffic signal type; the filters below add
		// " and " clauses to it.
		String wheresql = " where 1=1 and  ck.ckzclxid="+CKZCLX.JTXHJ ;
		
		String treesid=request.getParameter("treesid"); 			//树id
		if ( !SystemUtil.isNull(treesid) )
		{
			// This is a prefix match on the tree path. Oracle treats a SUBSTR start of 0 as 1, so
			// treesid "0102" takes the first 4 characters and matches sid "010203".
			wheresql += " and SUBSTR(ck.sid,0,"+treesid.length()+") = '"+treesid.replace("'", "''")+"'";
		}
		
		String code=request.getParameter("code");
		if ( !SystemUtil.isNull(code) )
		{
			wheresql += " and sb.code ='"+code.replace("'", "''")+"'";
		}
		
		String name=request.getParameter("name");
		if ( !SystemUtil.isNull(name) )
		{
			// The name filter is a contains match, with % on both sides.
			wheresql += " and sb.name like '%"+name.replace("'", "''")+"%'";
		}
		
		String jsonText = "";
		PrintWriter out = null;
		try
		{
			//初始化printwriter
			out = encodehead(request, response);
			
			jiaoTongXinHaoJiGLBo bo = new jiaoTongXinHaoJiGLBo();
			//查询总条数
			int totalcount = bo.getCount(wheresql);
			
			// When nothing matches, jsonText stays empty and an empty body is written.
			if ( totalcount > 0 )
			{
				//当前页
				int simpage = Integer.parseInt(request.getParameter("page"));
				//每页多少条数据
				int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				//检查当前页,是否超出总页数
				simpage = dataBaseService.checkPage(totalcount, pagesize,simpage);
				
				int beginpage = 0;
				int endpage = 0;
				// For example, with total 25, pagesize 10 and page 3, beginpage is 20 and endpage
				// 25; page 2 gives 10 and 20. Only beginpage and pagesize go to the query, so
				// endpage has no effect on the rows returned.
				if ((simpage*pagesize)>totalcount)
				{
					beginpage = ((simpage-1)*pagesize);
					endpage = totalcount;
				}
				else
				{
					beginpage=((simpage-1)*pagesize);
					endpage=simpage*pagesize;
				}
				
				//排序字段只允许列名,排序方向只允许 asc/desc
				String sortname = request.getParameter("sortname");
				String sortorder = request.getParameter("sortorder");
				// The sort column may hold only letters, digits, underscore and dot, so it can be
				// spliced into SQL. Any direction other than desc becomes asc, and with no valid
				// column no order by is added.
				if ( sortname != null && sortname.matches("[A-Za-z0-9_.]+") )
				{
					wheresql += " order by "+sortname+" "+("desc".equalsIgnoreCase(sortorder) ? "desc" : "asc");
				}
				//查询分页数据
				List<Object> list = bo.getPage(wheresql, beginpage, pagesize);
				
				// Rows and Total are the keys the grid reads.
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", totalcount);
				jsonText = JSONValue.toJSONString(temp);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Parse failures, such as a missing page parameter, also end here and produce the
			// error JSON.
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
	 * 修改或者添加 交通信号机
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String addOrUpdate = request.getParameter("addOrUpdate");
		// Each array lists the request parameters that requestToMap copies into the map for one
		// table. The update composition list also carries ckid and oldCode.
		String[] xhjparams = new String[]{"mph","sblxid","wm","gdfsid","csfsid","fwqport","fwqip","bdip","zwym","wgip","csid","ws","bjlxid","memo","hxkzdcode"};//信号机
		String[] sbparams = null;																																			//设备
		String[] ckparams = null;																																			//测控组成
		if ( addOrUpdate.equals("add") )
		{
			UserLog.infoLog(request, 23, USERCZLX.ADD, "测控组成管理-交通信号机新增");//用户日志
			
			sbparams = new String[]{"code","name","ckzclxid","parentid","deptid","jzzcid","sccjid","mph","xh","azwz","sbtxztid","csid","qslc","jslc","gisid","jd","wd","gd","cj","zt","enabled","memo"};
			ckparams = new String[]{"code","name","ckzclxid","parentid","deptid","jzzcid","azwz","gisid","jd","wd","gd","qslc","jslc","sccjid","mph","xh","txcsfsid","txcsxylxid","sbtxztid","csid","zt","enabled","memo"};
		}
		else
		{
			UserLog.infoLog(request, 23, USERCZLX.UPDATE, "测控组成管理-交通信号机修改");//用户日志
			
			sbparams = new String[]{"code","name","ckzclxid","parentid","deptid","jzzcid","sccjid","mph","xh","azwz","sbtxztid","csid","qslc","jslc","gisid","jd","wd","gd","cj","zt","enabled","memo"};
			ckparams = new String[]{"ckid","oldCode","code","name","ckzclxid","parentid","deptid","jzzcid","azwz","gisid","jd","wd","gd","qslc","jslc","sccjid","mph","xh","txcsfsid","txcsxylxid","sbtxztid","csid","zt","enabled","memo"};
		}
		
		HashMap temp = new HashMap();
		PrintWriter out = null;
		
		try
		{
			//初始化printwriter
			out = encodehead(request, response);
			
			jiaoTongXinHaoJiGLBo bo = new jiaoTongXinHaoJiGLBo();
			
			// On update, ckid is parsed to long and back, so only digits reach later SQL; on add
			// it stays null and the code check covers every row.
			String ckid = addOrUpdate.equals("add") ? null : String.valueOf(Long.parseLong(request.getParameter("ckid")));
			
			//根据 code 查询总数
			int codeCount = bo.getCodeCount(request.getParameter("code"),ckid);
			
			// A duplicate code stops the request before anything is written.
			if ( codeCount > 0 )
			{
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			}
			else
			{
				//转成 map 对象
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(request, ckparams);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(request, sbparams);
				HashMap<String, Object> xhjmap = new DoCommon().requestToMap(request, xhjparams);
				
				String tcsj = request.getParameter("tcsj");//投产时间
				if(!SystemUtil.isNull(tcsj))
				{
					// Dates are stored as Oracle TO_DATE expression text under keys prefixed
					// date_, with quotes doubled. The same value goes into both the composition
					// map and the device map.
					ckmap.put("date_TCSJ", "TO_DATE('"+tcsj.replace("'", "''")+"', 'yyyy-mm-dd')");
					sbmap.put("date_TCSJ", "TO_DATE('"+tcsj.replace("'", "''")+"', 'yyyy-mm-dd')");
				}
				
				String zhtxsj = request.getParameter("zhtxsj");
				if(!SystemUtil.isNull(zhtxsj))
				{
					ckmap.put("date_ZHTXSJ", "TO_DATE('"+zhtxsj.replace("'", "''")+"', 'yyyy-mm-dd')");
					sbmap.put("date_ZHTXSJ", "TO_DATE('"+zhtxsj.replace("'", "''")+"', 'yyyy-mm-dd')");
				}
				String tcrq = request.getParameter("tcrq");
				if(!SystemUtil.isNull(tcrq))
				{
					// tcrq goes only into the signal controller map.
					xhjmap.put("date_tcrq", "TO_DATE('"+tcrq.replace("'", "''")+"', 'yyyy-mm-dd')");
				}
				if(addOrUpdate.equals("add"))
				{
					//测控组成和设备对象放入测控组成类型id
					ckmap.put("ckzclxid", CKZCLX.JTXHJ);
					sbmap.put("ckzclxid", CKZCLX.JTXHJ);
					xhjmap.put("csfsid", ckmap.get("txcsfsid"));
					//创建人及创建时间
					ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					// The creator comes from the CurrentUserID cookie, and the creation time from
					// the current time in Oracle date form.
					ckmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					sbmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
					//更新或保存
					bo.insertOrUpdate(ckmap, sbmap, xhjmap, addOrUpdate);
					
					temp.put("IsError", false);
					log.info("action-->添加信号机成功！");
					temp.put("Message", "添加信号机成功！");
				}
				else
				{
					//根据 id 查询测控组成数据
					List<Object> list = bo.getCkZcByWhere(" where id = "+ckid);
					
					if ( list != null && list.size() > 0 )
					{
						//修改人及修改时间
						ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						// On update, the editor and the edit time replace the creator fields.
						ckmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
						sbmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));
						//更新或保存
						bo.insertOrUpdate(ckmap, sbmap, xhjmap, addOrUpdate);
						
						temp.put("IsError", false);
						log.info("action-->修改信号机成功！");
						temp.put("Message", "修改信号机成功！");
					}
					else
					{
						temp.put("IsError", true);
						log.info("action-->该信号机可能已经被删除，请刷新后查看！");
						temp.put("Message", "该信号机可能已经被删除，请刷新后查看！");
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// The reply says the save failed; no write step is retried.
			temp.put("IsError", true);
			log.info("action-->信息保存失败！");
			temp.put("Message", "信息修改失败！");
		}
		
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除 交通信号机
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		UserLog.infoLog(request, 23, USERCZLX.DEL, "测控组成管理-交通信号机删除");//用户日志
		
		HashMap temp = new HashMap();
		PrintWriter out = null;
		
		try
		{
			//初始化printwriter
			out = encodehead(request, response);
			
			String id = request.getParameter("id");
			
			jiaoTongXinHaoJiGLBo bo = new jiaoTongXinHaoJiGLBo();
			//根据 id 查询测控组成数据
			List<Object> list = bo.getCkZcByWhere(" where id="+Long.parseLong(id));
			
			if ( list != null && list.size() > 0 )
			{
				// The bo parses the id string again and deletes the station, device and parent
				// rows in one batch.
				bo.delete(id);
				
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			}
			else
			{
				// A missing row is reported as already deleted, not as an error from the database.
				temp.put("IsError", true);
				log.info("action-->该信号机可能已经被删除，请刷新后查看！");
				temp.put("Message", "该信号机可能已经被删除，请刷新后查看！");
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "信息删除失败！");
			log.error("action-->信息删除失败！");
		}
		
		// Every branch, the error branches included, ends by writing one JSON object.
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
