/*
 * Struts actions for plan records that answer with JSON written directly to the response and
 * return null. queryAllList turns optional code, name and sort parameters into a WHERE and ORDER
 * BY suffix for fenQuFangAnBo.getAllList. insertOrUpdate checks the code for duplicates, then
 * either adds a plan or updates an existing one by id. del removes a plan by id after confirming
 * it still exists. Ids from the request pass through toNumericId before they are placed in SQL.
 */
package com.talsanex.busibase.ckzc;

import org.json.simple.JSONValue;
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

public class fenQuFangAnAction extends BaseAction{
	
	private final Log log = LogFactory.getLog(getClass());
	//查询所有方案
	public  ActionForward queryAllList(ActionMapping mapping,
			ActionForm form ,HttpServletRequest request,
			HttpServletResponse response) throws IOException{
		String wheresql =" where 1=1";
		//页面传入code查询条件
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			// Code is an exact match and name a substring match; single quotes are doubled, so
			// O'Neil becomes 'O''Neil' inside the literal.
			wheresql+=" and code = '"+code.replace("'", "''")+"'";
		}
		
		//页面传入name查询条件
		String name =request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			wheresql+=" and name like '%"+name.replace("'", "''")+"%'";
		}
		fenQuFangAnBo bo = new fenQuFangAnBo();
		String jsonText ="";
		PrintWriter out = encodehead(request, response);
		String sortname = request.getParameter("sortname");
		String sortorder = request.getParameter("sortorder");
		// The sort column must look like an identifier, optionally dotted, such as t.code, and
		// anything with spaces or symbols is ignored; the direction word is appended only when it
		// is asc or desc, in any case.
		if(sortname!=null && sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			wheresql+=" order by "+sortname;
			if(sortorder!=null && (sortorder.equalsIgnoreCase("asc")||sortorder.equalsIgnoreCase("desc"))){
				wheresql+=" "+sortorder;
			}
		}
		List<Object> list = bo.getAllList(wheresql);
		HashMap temp = new HashMap();
		temp.put("Rows", list);
		jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 保存或修改
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping,
			ActionForm form ,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		String addorUpdate = request.getParameter("addorupdate");
		String[] params = {"code","name","yt","memo"};
		//从页面上调取的信息
	    HashMap<String, Object> doMap = new DoCommon().requestToMap(request, params);
	    HashMap temp = new HashMap();
	    //查询方案编号是否存在
		fenQuFangAnBo bo = new fenQuFangAnBo();
		// For add the id is null; for any other mode it is the normalized request id, and it goes
		// to the duplicate check together with the code.
		String id = addorUpdate.equals("add")?null:toNumericId(request.getParameter("id"));
		int count=bo.getCodeCount((String)doMap.get("code"), id);
		if(count>0){
			temp.put("IsError", true);
			temp.put("Message", "词典编号重复，请重新输入！");
		}else{
			//判断是增加还是修改，如果是修改，根据id判断方案是否已被删除
			try{
				if(addorUpdate.equals("add")){
					bo.insertOrUpdate(doMap, addorUpdate);
					temp.put("IsError", false);
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				}else{
					// An update proceeds only after the plan is found by id; otherwise the client
					// is told it may already have been deleted.
					List<Object> list= bo.getFaByWhere(" where id ="+id);
					if(list!=null&&list.size()>0){
							// The id enters doMap only for updates, since params does not include
							// it.
							doMap.put("id", id);
							bo.insertOrUpdate(doMap, addorUpdate);
							temp.put("IsError", false);
							log.info("action-->修改成功！");
							temp.put("Message", "修改成功！");
					}else{
						temp.put("IsError", true);
						log.info("action-->该方案可能已经被删除，请刷新后查看！");
						temp.put("Message", "该方案可能已经被删除，请刷新后查看！");
					}
				}	
			}catch(Exception e){
				// Failures in either branch report the same modify-failure message.
				e.printStackTrace();
				temp.put("IsError", true);
				log.info("action-->信息保存失败！");
				temp.put("Message", "信息修改失败！");
			}
			
		}
		//输出
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
		
		
	}
	
	/**
	 * 根据页面传入的id删除方案
	 */
	public ActionForward del(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
				out = encodehead(request, response);
				fenQuFangAnBo bo = new fenQuFangAnBo();
				// A non-numeric id throws here and is reported as a delete failure by the catch
				// below.
				String id = toNumericId(request.getParameter("id"));//页面传入
				List<Object> list = bo.getFaByWhere(" where id ="+id);
				if(list!=null&&list.size()>0){
					bo.del(id);
					temp.put("IsError", false);
					temp.put("Message", "删除成功！");
					log.info("action-->删除成功！");
				}else{
					temp.put("IsError", true);
					log.info("action-->该方案可能已经被删除，请刷新后查看！");
					temp.put("Message", "该方案可能已经被删除，请刷新后查看！");
				}
				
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
	
	/**
	 * Same normalization as in ckzcTreeBo: trims, parses as a long and returns its decimal text,
	 * so ' 12 ' gives 12.
	 */
	private static String toNumericId(String id) {
		if (id == null) {
			return null;
		}
		return String.valueOf(Long.parseLong(id.trim()));
	}

}
