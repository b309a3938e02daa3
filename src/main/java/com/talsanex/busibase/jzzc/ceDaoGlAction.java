/*
 * Serves lane records, and the up and down sections they belong to, as JSON for a tree page. Both
 * list methods select one jzzclxid type, optionally limited to sids that begin with the chosen
 * tree node's sid. The save method checks the code for duplicates, then caps lanes at four and
 * keeps cdsxid from repeating, before stamping time and user and calling ceDaoGlBo. Delete takes a
 * comma-separated id list, and two plain lookups return lane and direction lists. Every method
 * writes its JSON to the writer from encodehead and returns null.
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

/**
 * 建筑资产管理==车道管理
 */
public class ceDaoGlAction extends BaseAction 
{
	private final Log log = LogFactory.getLog(this.getClass());

	public ActionForward getSxxList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		UserLog.infoLog(request, 17,  USERCZLX.QUERY,
				"道路管理---路段上下行查询");
		
		HashMap<String, Object> temp = new HashMap<String, Object>();
		

		ceDaoGlBo bo = new ceDaoGlBo();
		
		// Only rows whose jzzclxid equals JZZCLX.SXX are listed.
		String wheresql = " where 1=1 and jz.jzzclxid= "+JZZCLX.SXX;

		String treesid = request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid))
		{
			// Compares the first part of jz.sid, as long as treesid, with treesid, so treesid 0102
			// selects sids such as 0102 and 010203. The quote doubling keeps the value inside the
			// literal.
			wheresql += " and SUBSTR(jz.sid,0," + treesid.length() + ")='"
					+ treesid.replace("'", "''") + "'";
		}
		PrintWriter out = null;
		String jsonText = "";
		try
		{
			List<Object> list = bo.findAllSxxList(wheresql);
			temp.put("Rows", list);
			// sxxnum is just the number of rows returned, sent alongside them.
			temp.put("sxxnum", list.size());// 道路上行下行的数量
			
			out = encodehead(request, response);
			
			jsonText = JSONValue.toJSONString(temp);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	public ActionForward getCheDaoList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		UserLog.infoLog(request, 17,  USERCZLX.QUERY,
				"道路管理---车道查询");
		
		HashMap<String, Object> temp = new HashMap<String, Object>();
		
		ceDaoGlBo bo = new ceDaoGlBo();
		// Same prefix filtering as the section list, restricted to jzzclxid JZZCLX.CD.
		String wheresql = " where 1=1 and jz.jzzclxid="+JZZCLX.CD;
		String treesid = request.getParameter("treesid");
		if (!SystemUtil.isNull(treesid))
		{
			wheresql += " and SUBSTR(jz.sid,0," + treesid.length() + ")='"
					+ treesid.replace("'", "''") + "'";
		}
		PrintWriter out = null;
		String jsonText = "";
		try
		{
			List<Object> list = bo.findAllCheDaoList(wheresql);
			temp.put("Rows", list);
			// cdnum is the size of the returned list.
			temp.put("cdnum", list.size());// 本行的车道总数
			
			out = encodehead(request, response);
			
			jsonText = JSONValue.toJSONString(temp);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 车道添加修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Throwable
	 */
	public ActionForward  insertOrUpdateCheDao(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable
	{  
		HashMap<String, Object> temp = new HashMap<String, Object>();
		String addorupdate = request.getParameter("addorupdate");
		String[] params=null;
		if(addorupdate.equals("add"))
		{//增加
			UserLog.infoLog(request, 17,  USERCZLX.ADD,
					"道路管理---车道新增");
			params=new String[]{"code","name","parentid","jzzclxid","deptid","memo","cdsxid"};
		}else{
			UserLog.infoLog(request, 17, USERCZLX.UPDATE,
					"道路管理---车道修改");
			// An update also sends id, oldcode and oldcdsxid, so the checks below can compare the
			// old values with the new ones.
			params=new String[]{"id","oldcode","code","name","parentid","jzzclxid","deptid","memo","cdsxid","oldcdsxid"};
		}
		DoCommon dc=new DoCommon();
		HashMap<String, Object> jzmap = dc.requestToMap(request, params);
		ceDaoGlBo bo=new ceDaoGlBo();
		// The duplicate-code count runs before the try, so an exception from it is not turned into
		// an error reply and instead leaves the method.
		int count = bo.getCodeCount(jzmap);
		PrintWriter out=null;
		String jsonText="";
		try
		{
			out = encodehead(request, response);
			if(count>0){
				temp.put("IsError", true);
				temp.put("Message","编号重复，请重新输入！");
			}
			else
			{	
				// The returned map must contain cdnum and isexist, which the branches below read.
				HashMap<String, Object> map=bo.findCheDaoSxByid(jzmap, addorupdate);
				//判断道路上下行的总量--
				if(addorupdate.equals("add"))
				{
					//判断车道最多4条
					if(Integer.valueOf(map.get("cdnum").toString())>=4)
					{//车道数量超过4条
						// An add is refused once the parent already has 4 or more lanes. With 3
						// lanes the fourth is allowed, and with 4 the fifth is rejected.
						temp.put("IsError", true);
						temp.put("Message","车道总数已超过限定车道数！");
					}
					else
					{
						// Even under the limit, an add is refused when isexist reports that the
						// lane is already present.
						if(Boolean.valueOf(map.get("isexist").toString()))//---判断该车道是否已经存在--增加车道不能重复
						{
							temp.put("IsError", true);
							temp.put("Message","该车道已存在！");
						}
						else
						{
							// Creation time and the creating user, taken from the CurrentUserID
							// cookie, are set only on the path that actually saves.
							jzmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
							jzmap.put("createuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
							bo.insertOrUpdateCD(jzmap, addorupdate);
							
							temp.put("IsError", false);
							temp.put("Message","车道添加成功！");
						}
					}
				}
				else
				{//修改
					//判断修改前后的车道是否相同，如果是相同的就不用判断是否存在了--
					if(jzmap.get("oldcdsxid").equals(jzmap.get("cdsxid")))
					{//修改前后的车道是相同的
						// When cdsxid is unchanged, the row keeps its own slot, so the existence
						// check is skipped and the update goes ahead.
						jzmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						jzmap.put("updateuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
						bo.insertOrUpdateCD(jzmap, addorupdate);
						temp.put("IsError", false);
						temp.put("Message","车道修改成功！");
					}
					else//不相同
					{
						if(Boolean.valueOf(map.get("isexist").toString()))//---判断该车道是否已经存在--修改后的车道不能重复
						{
							temp.put("IsError", true);
							// cdsxid is parsed as an int. Values 1 to 4 each put the same message
							// with the number, and any other value leaves IsError set without a
							// Message.
							int cdsxid=Integer.valueOf(jzmap.get("cdsxid").toString());
							switch(cdsxid)
							{
							case 1:
								temp.put("Message",cdsxid+"车道已存在，不能修改为该车道！");
							break;
							case 2:
								temp.put("Message",cdsxid+"车道已存在，不能修改为该车道！");
							break;
							case 3:
								temp.put("Message",cdsxid+"车道已存在，不能修改为该车道！");
							break;
							case 4:
								temp.put("Message",cdsxid+"车道已存在，不能修改为该车道！");
							break;
							}
						}
						else
						{
							jzmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
							jzmap.put("updateuserid",CommUtil.getCookieByName(request, "CurrentUserID"));
							bo.insertOrUpdateCD(jzmap, addorupdate);
							temp.put("IsError", false);
							temp.put("Message","车道修改成功！");
						}
					}
				}
			}
			
		}
		catch (Exception e) 
		{
			// Any exception from the checks or the save inside the try becomes an add or update
			// failure message.
			e.printStackTrace();
			if(addorupdate.equals("add")){
				
				temp.put("IsError", true);
				temp.put("Message","车道添加失败！");
			}else{
				
				temp.put("IsError", true);
				temp.put("Message","车道修改失败！");
			}
		}
		jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
		/**
		 * 车道删除
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 */
		public ActionForward delCheDao(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) 
		{
			UserLog.infoLog(request, 17, USERCZLX.DEL,
					"道路管理---车道删除");
			
			ceDaoGlBo bo = new ceDaoGlBo();
			HashMap<String, Object> temp = new HashMap<String, Object>();
			String cdItems = request.getParameter("cdItems");
			
			PrintWriter out = null;
			try {
				out = encodehead(request, response);
				// Ids are deleted one at a time, so an exception partway through skips the rest
				// and the failure message is returned.
				String[] cdItem = cdItems.split(",");
				// split drops trailing empty strings, so only a value made entirely of commas,
				// such as ",,", gives zero items. An empty string still yields one empty item.
				if(cdItem.length>0){
					for(int i=0;i<cdItem.length;i++)
					{
						String id=cdItem[i];
						bo.delCheDao(id);
					}
					temp.put("IsError", false);
					temp.put("Message", "车道删除成功！");
				}else{
					temp.put("IsError", false);
					temp.put("Message", "车道不存在,请刷新！");
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				temp.put("IsError", true);
				temp.put("Message", "车道删除失败！");
			}
			String jsonText = JSONValue.toJSONString(temp);
		
			out.print(jsonText);
			out.close();
			return null;
	}
	/**
	 * 查询车道
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward  getCheDao(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ceDaoGlBo bo = new ceDaoGlBo();
		
		PrintWriter out = encodehead(request, response);	
		// Takes no parameters and writes the whole list as a JSON array rather than inside a Rows
		// object.
		List<Object> list = bo.getCheDaoList();
		String jsonText = JSONValue.toJSONString(list);
		out.print(jsonText);
		out.close();
		return null;
		
	}
	
	
	
	/**
	 * 查询方向
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward  getFxList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ceDaoGlBo bo = new ceDaoGlBo();
		
		PrintWriter out = encodehead(request, response);	
		// Like getCheDao, it returns the direction list as a bare JSON array.
		List<Object> fxList = bo.getFxList();
		String jsonText = JSONValue.toJSONString(fxList);
		out.print(jsonText);
		out.close();
		return null;
		
	}
	
	
	
	
}
