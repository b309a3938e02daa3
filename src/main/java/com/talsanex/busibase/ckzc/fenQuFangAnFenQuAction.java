/*
 * Struts action that answers with JSON for the partitions of a partition scheme. getFqPage builds
 * a filter from faid, code and name, counts matches through fenQuFangAnFenQuBo, adjusts the page
 * and returns one page as Rows with Total. insertOrUpdate checks code uniqueness and then row
 * existence before saving, and deletefq checks existence before deleting; both reply with IsError
 * and Message. Each handler writes straight to the response writer and returns null, so no forward
 * follows.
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

public class fenQuFangAnFenQuAction extends BaseAction{
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Same quoting rule as the business objects: quotes are doubled and null becomes the unquoted
	 * keyword null.
	 */
	private static String toSqlLiteral(String value){
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Accepts a sort column only if it is a plain identifier, optionally dotted like fq.code; null
	 * or anything else drops ordering. Any sortorder other than desc, case ignored, becomes asc.
	 */
	private static String orderByClause(String sortname, String sortorder){
		if(sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			return "";
		}
		return " order by " + sortname + " " + ("desc".equalsIgnoreCase(sortorder) ? "desc" : "asc");
	}
	
	/**
	 * 加载分区信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getFqPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
		// Starting with 1=1 lets each optional filter be appended with a leading and.
		String wheresql = " where 1=1 ";
		//获取方案id
		String faid = request.getParameter("faid");
		if(!SystemUtil.isNull(faid)){
			wheresql = wheresql + " and fq.xspfqfaid = "+toSqlLiteral(faid);
		}
		//获得分区编号
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			wheresql = wheresql +" and fq.code ="+toSqlLiteral(code);
		}
		//获得分区名称
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			// Name matches by substring; quotes in the value are doubled, but percent or
			// underscore in it still act as wildcards.
			wheresql = wheresql + " and fq.name like '%" +name.replace("'", "''")+"%'";
		}
		String jsonText = "";
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			fenQuFangAnFenQuBo bo = new fenQuFangAnFenQuBo();
			int totalcount = bo.getFqCount(wheresql);
			// When nothing matches, page and pagesize are never parsed and the reply body is an
			// empty string, not a Rows object.
			if(totalcount>0){
				//获得当前页数
				int simpage = Integer.parseInt(request
						.getParameter("page"));
				//获得每页显示行数
				int pagesize = Integer.parseInt(request
						.getParameter("pagesize"));
	            // The page is passed through dataBaseService.checkPage against the total, and its
	            // result is used for the offset.
	            simpage = dataBaseService.checkPage(totalcount,pagesize,simpage);
	            int beginpage = 0;
	            int endpage = 0;
	            // Offset is (page - 1) * pagesize. For page 3, size 10 and 25 rows, 30 > 25, so
	            // beginpage is 20 and endpage is 25.
	            if(simpage*pagesize>totalcount){
	            	//最后一页
	            	beginpage  = (simpage - 1)* pagesize;
	            	endpage = totalcount;
	            }else{
	            	//非最后一页
	            	beginpage = (simpage - 1)* pagesize;
	            	endpage = simpage*pagesize;
	            }
	            //排序，参数依次是需要排序的列名和升降序
				wheresql = wheresql + orderByClause(request.getParameter("sortname"),
						request.getParameter("sortorder"));
	            //获得分区数据list
				List<Object> list = bo.getFqPage(wheresql, beginpage, pagesize);
				// Ordering is added only after counting, because the count query needs just the
				// filter; Rows holds this page and Total the full match count.
				@SuppressWarnings("unchecked")
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", totalcount);
	            jsonText = JSONValue.toJSONString(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 分区的添加或修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
		// Any addOrUpdate other than add takes the edit path. If it is missing, the equals call
		// throws inside the try and the reply is the generic save-failed message.
		String addOrUpdate = request.getParameter("addOrUpdate");
		//要保存的字段名称
		String[] params = new String[]{"xspfqfaid","code","name","qsx","qsy","xskd","xsgd","bf_fontname","bf_fontsize",
				"bf_fontbold","bf_fontitalic","bf_fontunderline","bf_fontstrikeout","bf_fontforecolor","bf_rctx_zc","bf_rctx",
				"bf_rcsd","bf_tlsj","bf_lctx_zc","bf_lctx","bf_lcsd","bf_xsbl","bf_ysfz","bf_hbfs","bf_border","bf_bordercolor","bf_borderwidth","fbfsid","memo"};
		// Only the fields listed above are copied from the request into the row map, so id never
		// comes from the form on add.
		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			//获取bo层
			fenQuFangAnFenQuBo bo =new fenQuFangAnFenQuBo();
			//判断分区编号是否已存在
			int codeCount = bo.getCodeCount(request.getParameter("code"), addOrUpdate.equals("add")?null:request.getParameter("id"));
			// On add the id is passed as null, so every row with this code counts. On edit the
			// row's own id is left out.
			if(codeCount>0){
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			}else{
				HashMap<String,Object> fqmap = new DoCommon().requestToMap(request,params);
				//判断是添加还是修改
				if(addOrUpdate.equals("add")){	
					bo.insertOrUpdate(fqmap, addOrUpdate);
					temp.put("IsError", false);
					log.info("action-->添加分区成功！");
					temp.put("Message", "添加分区成功！");
				}else{
					String id = request.getParameter("id");
					//判断该分区是否已被删除
					int count = bo.getFqCount(" where fq.id ="+toSqlLiteral(id));
					// An edit goes ahead only if the id still matches a row, so a partition
					// deleted meanwhile gets a refresh message instead of an update.
					if(count>0){
						// id enters the map only here, after the existence check, for the update
						// keyed on id.
						fqmap.put("id", id);
						bo.insertOrUpdate(fqmap, addOrUpdate);
						temp.put("IsError", false);
						log.info("action-->修改分区成功！");
						temp.put("Message", "修改分区成功！");
					}else{
						temp.put("IsError", true);
						log.info("action-->该分区可能已经被删除，请刷新后查看！");
						temp.put("Message", "该分区可能已经被删除，请刷新后查看！");
					}
				}
			}
		} catch (Exception e) {
			// Any failure, a missing parameter included, becomes IsError true with a generic
			// message; the JSON is still written below.
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->分区保存失败！");
			temp.put("Message", "分区保存失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除分区
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deletefq(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
		@SuppressWarnings("unchecked")
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			fenQuFangAnFenQuBo bo = new fenQuFangAnFenQuBo();
			//判断该分区是否已被删除
			int count = bo.getFqCount(" where fq.id ="+toSqlLiteral(id));
			// The delete runs only when the count by id is positive; otherwise the client is told
			// to refresh.
			if(count>0){
				bo.delFq(id);
				temp.put("IsError", false);
				log.info("action-->分区删除成功！");
				temp.put("Message", "分区删除成功！");
			}else{
				temp.put("IsError", true);
				log.info("action-->该分区可能已经被删除，请刷新后查看！");
				temp.put("Message", "该分区可能已经被删除，请刷新后查看！");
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
