/*
 * Reads and writes road records kept in the XT_JZ_ZC node table plus its detail tables, building
 * SQL strings and running them through the inherited dataBaseService. Count queries return a
 * single "count" column that is parsed into an int. Queries with a wheresql parameter append the
 * caller's text unchanged after their own FROM and JOIN clauses. insertOrUpdateJz_Dl turns one
 * request map into the road row and, when adding, a generated tree of 路段, 上行/下行 and 车道 rows, and
 * runs every statement as one batch. It then refreshes sid from the code by calling
 * setJzSidByKeyId for the road id.
 */
package com.talsanex.busibase.jzzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.JZZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class daoluGlBo extends BaseBO{

	private final Log log = LogFactory.getLog(getClass());
	
	/**
	 * Turns a column map into an INSERT or UPDATE statement for a given table, keyed on "id"; used
	 * for every row that insertOrUpdateJz_Dl writes.
	 */
	private final PublicBO pbo=new PublicBO();
	
	/**
	 * 获取树型结构   获取所有企业下的道路
	 * @return
	 */
	public List<Object> getTreeList() {
		// Selects rows whose type is JZZCLX.QY plus every row whose parentid is -1, ordered by
		// ascending id, for the tree view.
		StringBuilder sql=new StringBuilder("select jz.id,jz.code,jz.name,jz.fullname,jz.jzzclxid,jz.parentid,jz.deptid,JZ.sid,JZ.cj,jz.memo ")
				.append(" from XT_JZ_ZC jz ")
				.append(" where JZ.JZZCLXID =").append(JZZCLX.QY).append(" or JZ.parentid = -1")
				.append(" order by jz.id asc");
		return dataBaseService.executeQuery(sql.toString());
	}
	
	/**
	 * 根据查询条件统计道路数量
	 * @param wheresql
	 * @return      
	 */
	public int findAllDaoLuByWhere(String wheresql)
	{
		int count=0;
		// wheresql must begin with its own " where" (or further joins), because it is appended
		// directly after the join; conditions may use the jz and qy aliases.
		StringBuilder sql=new StringBuilder("select count(1) as count from xt_jz_zc jz")
								.append(" LEFT JOIN XT_JZ_QY qy on QY.id = jz.parentid").append(wheresql);
		List<Object> list=dataBaseService.executeQuery(sql.toString());
		if(list != null && list.size() > 0)
		{
			HashMap<String, Object> map=(HashMap<String, Object>)list.get(0);
			// The count value is cast to String before parsing, so this relies on executeQuery
			// returning column values as strings; no rows leaves the count at 0.
			count=Integer.parseInt((String) map.get("count"));
		}
		return count;
	}
	
	/**
	 * 根据查询条件获取道路列表
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return      
	 */
	public List<Object> getDaoLuPage(String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<Object>();
		
		StringBuilder sql = new StringBuilder();
		sql.append("select jz.id,jz.inorder,jz.code,jz.name,jz.fullname,jz.parentid,jz.jzzclxid,jz.deptid,jz.sid,jz.jd," +
				"jz.wd,jz.zt as zt,jz.enabled as enabled,JZ.memo,")
			.append(" CASE jz.ZT when 0 then '初始化' when 1 then '正常' ELSE '' END as dlzt,jz.ENABLED  as dlenabled,zclx.name as jzzclxname,dept.deptname,dl.changdu")
			.append(" from XT_JZ_ZC jz ")
			.append(" LEFT JOIN  XT_JZ_QY qy on qy.id=jz.parentid")
			.append(" LEFT JOIN  XT_JZ_DL dl on dl.id=jz.id")
			.append(" left join XT_JZ_ZCLX_JC zclx on zclx.id = jz.jzzclxid")
			.append(" LEFT JOIN CF_DEPARTMENT dept on dept.deptid = jz.deptid")
			.append(wheresql);
		// Paging is delegated entirely to executePageQuery; beginpage and pagesize are passed
		// through unchanged, and wheresql may also carry an ORDER BY.
		list = dataBaseService.executePageQuery(sql.toString(),beginpage,pagesize);
		return list;
	}

	/**
	 * 根据父节点id统计子节点数量
	 * @param wheresql
	 * @return      
	 */
	public int getChildCountByParentId(String wheresql)
	{
		int count=0;
		List<Object> list = new ArrayList<Object>();
		// The table has no alias here, so wheresql must name columns bare or by table name. A
		// count query returns one row, which the next lines read without a size check.
		StringBuilder sql=new StringBuilder("select count(1) as count from xt_jz_zc ").append(wheresql);
		
		list=dataBaseService.executeQuery(sql.toString());
		HashMap<String, Object> map=(HashMap<String, Object>)list.get(0);
		count=Integer.parseInt((String) map.get("count"));
		
		return count;
	}
	
	/**
	 * 添加修改道路及子节点信息
	 * @param jzmap
	 * @param addOrUpdate
	 * @throws Exception      
	 */
	public void insertOrUpdateJz_Dl(HashMap<String, Object> jzmap, String addOrUpdate) throws Exception {
		// Every statement is collected first and run as one batch at the end. ids holds the keys
		// whose sid must be refreshed after that batch.
		List<String> sqllist = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		HashMap<String, Object> dlmap = new HashMap<String,Object>();//道路
		HashMap<String, Object> ldmap = new HashMap<String,Object>();//路段
		HashMap<String, Object> sxxmap = new HashMap<String,Object>();//上行线、下行线
		HashMap<String, Object> cdmap = new HashMap<String,Object>();//车道
		boolean isrepeat = false;//编号是否改动了
		// Keeps the road's own values, because jzmap is reused as the template for every child row
		// and its id, name, code and parentid get overwritten.
		HashMap<String, Object> map = new HashMap<String,Object>();
		if(addOrUpdate.equals("add"))
		{
			map.put("changdu", jzmap.get("changdu"));
			map.put("luduan", jzmap.get("luduan"));
			map.put("parentid", jzmap.get("parentid"));
			map.put("name", jzmap.get("name"));
			map.put("code", jzmap.get("code"));
			map.put("ldsxx", jzmap.get("ldsxx"));//每条路段是否分上下行线  2:不分上下行线 其他:分上下行线
			map.put("dxcds", jzmap.get("dxcds"));//单向车道
			// These keys are removed so they are not passed into the XT_JZ_ZC statements built
			// from jzmap.
			jzmap.remove("changdu");
			jzmap.remove("luduan");
			jzmap.remove("ldsxx");
			jzmap.remove("dxcds");
			/////道路
			int id = getTableKeyId("XT_JZ_ZC");
			ids.add(id);
			dlmap.put("id", id);
			dlmap.put("changdu", map.get("changdu"));
			dlmap.put("memo", jzmap.get("memo"));
			/////路段
			int ldNum = Integer.valueOf(map.get("luduan").toString());
	        if (ldNum > 0) {
	            for (int i = 0; i < ldNum; i++) {
	            	int ldid = getTableKeyId("XT_JZ_ZC");
	            	jzmap.put("id", ldid);
	            	jzmap.put("parentid", dlmap.get("id"));
	            	jzmap.put("jzzclxid", JZZCLX.LD);
	            	jzmap.put("name", "路段" + (i + 1));
	            	// Segment codes append "00" and the 1-based index: road code R1 gives R1001,
	            	// R1002.
	            	jzmap.put("code", map.get("code") + "00" + (i+1));
	            	String jzsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
	            	sqllist.add(jzsql);

	                //路段
	            	ldmap.put("id", ldid);
	                //路段长度=道路总长度/路段数量
	            	int dllen = Integer.valueOf(map.get("changdu").toString());
	            	// Integer division drops the remainder: changdu 1000 over 3 segments stores
	            	// 333 for each.
	            	int ldlen = dllen / ldNum;
	            	ldmap.put("changdu", ldlen);
	            	String ldsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD", ldmap, addOrUpdate, "id");
	            	sqllist.add(ldsql);

	            	// Captures the segment's code before the inner loops overwrite jzmap's code,
	            	// so every line code under this segment is built from it.
	            	HashMap<String, Object> map2 = new HashMap<String,Object>();
	            	map2.put("code", jzmap.get("code"));
	            	//路段是否分上下型
	            	int ldsxx = Integer.valueOf(map.get("ldsxx").toString());
	            	// The value 2 creates a single line named 上行 with sxxid and fxid 1. Any other
	            	// value creates two lines, 上行 (1/1) and 下行 (2/2).
	            	if(ldsxx == 2) //不分上下行线
	            	{
	            		int sxxid = getTableKeyId("XT_JZ_ZC");
	            		sxxmap.put("id", sxxid);
	            		sxxmap.put("sxxid", 1);//线
	            		sxxmap.put("fxid", 1);//方向
	                    jzmap.put("id", sxxid);
	                    jzmap.put("parentid", ldmap.get("id"));
	                    jzmap.put("jzzclxid", JZZCLX.SXX);
	                    jzmap.put("name", "上行");
	                    jzmap.put("code", map2.get("code") + "001");
	                    String jz_sxxsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
	                    String sxxsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX", sxxmap, addOrUpdate, "id");
	                    sqllist.add(jz_sxxsql);
	                    sqllist.add(sxxsql);
	                    
	                    HashMap<String, Object> map3 = new HashMap<String,Object>();
	                    map3.put("code", jzmap.get("code"));
	                	//每个上下行方向车道数量
	                    int cdnum = Integer.valueOf(map.get("dxcds").toString());
						for (int k = 0; k < cdnum; k++) {
							int cdid = getTableKeyId("XT_JZ_ZC");
							cdmap.put("id", cdid);
							//车道顺序 1-N
	                        cdmap.put("cdsxid", k + 1);
	                        jzmap.put("id", cdid);
	                        jzmap.put("parentid", sxxmap.get("id"));
	                        jzmap.put("jzzclxid", JZZCLX.CD);
	                        jzmap.put("name", "车道" + (k + 1));
	                        // Lane codes extend the line code the same way: line R1001001 gives
	                        // lanes R1001001001, R1001001002.
	                        jzmap.put("code", map3.get("code") + "00" + (k+1));
	                        String jz_cdsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
	                        String cdsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX_CD", cdmap, addOrUpdate, "id");
	                        sqllist.add(jz_cdsql);
	                        sqllist.add(cdsql);
	                    }
	            	}else  //分上下行线
	            	{
		                //上下行
	            		for(int j=0; j< 2; j++)//两条线
		            	{
		            		int sxxid = getTableKeyId("XT_JZ_ZC");
		            		sxxmap.put("id", sxxid);
		            		String text="";
		            		if(j==0)
		            		{
		            			text = "上行";
		            			sxxmap.put("sxxid", 1); //线
		            			sxxmap.put("fxid", 1);  //方向
		            		}else
		            		{
		            			text = "下行";
		            			sxxmap.put("sxxid", 2); //线
		            			sxxmap.put("fxid", 2);  //方向
		            		}
		                    jzmap.put("id", sxxid);
		                    jzmap.put("parentid", ldmap.get("id"));
		                    jzmap.put("jzzclxid", JZZCLX.SXX);
		                    jzmap.put("name", text);
		                    // Line codes: segment R1001 gives R1001001 (上行) and R1001002 (下行).
		                    jzmap.put("code", map2.get("code") + "00" + (j+1));
		                    String jz_sxxsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
		                    String sxxsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX", sxxmap, addOrUpdate, "id");
		                    sqllist.add(jz_sxxsql);
		                    sqllist.add(sxxsql);
		                    
		                    HashMap<String, Object> map4 = new HashMap<String,Object>();
		                    map4.put("code", jzmap.get("code"));
		                	//每个上下行方向车道数量
		                    int cdnum = Integer.valueOf(map.get("dxcds").toString());
	                        for(int k=0; k<cdnum ;k++)
	                        {
	                        	int cdid = getTableKeyId("XT_JZ_ZC");
	                        	cdmap.put("id", cdid);
	                        	//车道顺序 1-N
	                        	cdmap.put("cdsxid", k+1);
	                        	jzmap.put("id", cdid);
	                        	jzmap.put("parentid", sxxmap.get("id"));
	                        	jzmap.put("jzzclxid", JZZCLX.CD);
	                        	jzmap.put("name", "车道"+(k+1));
	                        	jzmap.put("code", map4.get("code") + "00" + (k+1));
	                        	String jz_cdsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
	                        	String cdsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX_CD", cdmap, addOrUpdate, "id");
	                        	sqllist.add(jz_cdsql);
	                        	sqllist.add(cdsql);
	                        }
		            	}
	            		
	            	}
	            }
	        }
			//恢复道路自身的值
			jzmap.put("id", dlmap.get("id"));
			jzmap.put("name", map.get("name"));
			jzmap.put("code", map.get("code"));
			jzmap.put("parentid", map.get("parentid"));
		}else {
			// On update, id arrives as a String; sid is refreshed only when code differs from
			// oldcode, and no child rows are touched.
			int id = Integer.valueOf((String) jzmap.get("id"));
			//编号是否修改过
			if(!jzmap.get("oldcode").equals(jzmap.get("code")))
			{
				ids.add(id);
				isrepeat = true;
			}
			dlmap.put("id", id);
			dlmap.put("changdu", jzmap.get("changdu"));
			dlmap.put("memo", jzmap.get("memo"));
			jzmap.remove("oldcode");
			jzmap.remove("changdu");
		}
		// Forces the road type on both paths. The road's own statements are appended after all
		// child statements in the batch.
		jzmap.put("jzzclxid",JZZCLX.DL);
		String sql1 = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap,addOrUpdate, "id");
		String sql2 = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL", dlmap,addOrUpdate, "id");
		sqllist.add(sql1);
		sqllist.add(sql2);
		if(sqllist.size()>0)
		{
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
		System.out.println(ids);
		if(ids.size()>0)
		{
			// Runs after the batch, so the rows already exist. Only the road's key is in ids, so
			// child rows are not passed to setJzSidByKeyId here.
			for(int id : ids)
			{
				//把编号更新到sid
				setJzSidByKeyId(id);
			}
		}

	}

	
	/**
	 * 根据编号统计道路数量（排除指定id）
	 * @param jzmap
	 * @return      
	 */
	public int getDaoluCode(HashMap<String, Object> jzmap) 
	{
		// Counts rows with the same code, excluding the row whose id is given, for duplicate-code
		// checks. Single quotes in code are doubled, and a blank code or id drops that condition.
		String sql = "select count(1) count from XT_JZ_ZC jz where 1 = 1 ";
		
		String code = (String) jzmap.get("code");
		if(!SystemUtil.isNull(code)){
			sql += " and  jz.code = '"+code.replace("'", "''")+"'";
		}
		
		String id = (String) jzmap.get("id");
		if(!SystemUtil.isNull(id)){
			// A non-numeric id throws NumberFormatException before any query runs.
			sql += " and  jz.id != "+Long.parseLong(id.trim());
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
		return Integer.parseInt((String) map.get("count"));
	}
	
	/**
	 * 删除道路
	 * @param id
	 * @throws Exception      
	 */
	public void deleteDaoLu(String id) throws Exception 
	{
		List<String> sqllist=new ArrayList<String>();
		
		// Deletes only the road's rows in XT_JZ_ZC and XT_JZ_DL; its child nodes are not removed
		// by this method.
		long keyId = Long.parseLong(id.trim());
		String sql1 = new StringBuilder("delete from XT_JZ_ZC where id=").append(keyId).toString();
		String sql2 = new StringBuilder("delete from XT_JZ_DL where id=").append(keyId).toString();
		
		sqllist.add(sql1);
		sqllist.add(sql2);
		if(sqllist.size() > 0)
		{
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
	}
	
	/**
	 * 根据道路id 统计路段数量
	 * @param id
	 * @return      
	 */
	public int findLuDuById(String id)
	{
		int count = 0;
		// Counts rows of type JZZCLX.LD whose parentid is the given id; a non-numeric id throws
		// NumberFormatException.
		StringBuilder sql = new StringBuilder("select count(1) as count from xt_jz_zc jz")
								.append(" where jz.jzzclxid=").append(JZZCLX.LD)
								.append(" and jz.parentid=").append(Long.parseLong(id.trim()));
		List<Object> list=dataBaseService.executeQuery(sql.toString());
		if(list.size() > 0)
		{
			Map map = (Map)list.get(0);
			count = Integer.valueOf(map.get("count").toString());
		}
		return count;
	}
	
	/**
	 *  根据道路Id 获取所有子节点Id 
	 * @param id
	 * @return      
	 */
	public List<HashMap<String,Object>> findLuDuanIdsById(String id)
	{
		// Returns every direct child, of any type, as rows holding only id; deeper descendants are
		// not included.
		StringBuilder sql = new StringBuilder("select jz.id from xt_jz_zc jz")
								.append(" where jz.parentid=").append(Long.parseLong(id.trim()));
		return dataBaseService.executeQuery(sql.toString());
	}
	
	/**
	 * 根据道路id 统计路段数量
	 * @param id
	 * @return      
	 */
	public int findLuDuanById(String id)
	{
		int count = 0;
		// Builds the same count query as findLuDuById and returns the same value.
		StringBuilder sql=new StringBuilder("select count(1) as count from XT_JZ_ZC jz where JZ.JZZCLXID=");
		sql.append(JZZCLX.LD).append(" and jz.parentid=").append(Long.parseLong(id.trim()));
				
		List<Object> list=dataBaseService.executeQuery(sql.toString());
		if(list.size() >0 )
		{
			Map map=(Map)list.get(0);
			count = Integer.valueOf(map.get("count").toString());
		}
		return count;
		
	}
}
