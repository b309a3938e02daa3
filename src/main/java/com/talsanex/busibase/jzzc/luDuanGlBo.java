/*
 * Reads and writes a road hierarchy kept in XT_JZ_ZC, where each node row has a parentid and a
 * type id (jzzclxid), with per-type detail rows in XT_JZ_DL_LD for segments, XT_JZ_DL_LD_SXX for
 * directions and XT_JZ_DL_LD_SXX_CD for lanes, each sharing the node's id. Queries return rows as
 * maps from dataBaseService.executeQuery. Writes draw new keys from getTableKeyId("XT_JZ_ZC"),
 * build one statement per table through PublicBO, and run them together with execLongBatch. Only
 * after the batch do they call setJzSidByKeyId for ids whose code is new or has changed.
 * Caller-supplied ids go through toIdLiteral before being put into SQL text.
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

/**
 * 功能描述：路段管理
 */
public class luDuanGlBo extends BaseBO
{
	/**
	 * Builds an insert or update statement from a column map for a named table, with "id" as the
	 * key column; every write method below uses it.
	 */
	PublicBO bo = new PublicBO();
	
	
	/**
	* 功能描述：显示所有路段(某个关键字下匹配的结果)
	* @param wheresql
	* @return
	 */
	public List<Object> findAllLuDuanByWhere(String wheresql){
		StringBuilder builder = new StringBuilder();
		// The wheresql text is appended straight after the last join with no space in between, so
		// it must begin with a space and its own where clause.
		String sql = builder.append("select jz.id,jz.inorder,jz.code,jz.name,jz.fullname,jz.parentid")
						.append(",jz.jzzclxid,jz.deptid,jz.sid,jz.memo,zclx.name as jzzclxname,dept.deptname,ld.changdu from XT_JZ_ZC jz  ")
						.append("LEFT JOIN  XT_JZ_DL dl on dl.id=jz.parentid ")
						.append("left join XT_JZ_ZCLX_JC zclx on zclx.id = jz.jzzclxid ")
						.append("left join XT_JZ_DL_LD ld on ld.id = jz.id ")
						.append("LEFT JOIN CF_DEPARTMENT dept on dept.deptid = jz.deptid")
						.append(wheresql)
						.append(" order by jz.code")
						.toString();
		return dataBaseService.executeQuery(sql);
	}
	
	
	
	/**
	* 功能描述：显示所有路段
	* @return
	 */
	public List<Object> findAllLuDuan(){
		StringBuilder builder = new StringBuilder();
		// Returns rows of segment type plus root rows (parentid -1); with no order by, the row
		// order is left to the database.
		String sql = builder.append("select jz.id,jz.inorder,jz.code,jz.name,jz.fullname,jz.parentid")
						.append(",jz.jzzclxid,jz.deptid,jz.sid,jz.memo,zclx.name as jzzclxname,dept.deptname,ld.changdu from XT_JZ_ZC jz  ")
						.append("LEFT JOIN  XT_JZ_DL dl on dl.id=jz.parentid ")
						.append("left join XT_JZ_ZCLX_JC zclx on zclx.id = jz.jzzclxid ")
						.append("left join XT_JZ_DL_LD ld on ld.id = jz.id ")
						.append("LEFT JOIN CF_DEPARTMENT dept on dept.deptid = jz.deptid")
						.append(" where jz.jzzclxid = ").append(JZZCLX.LD).append(" or jz.parentid=-1")
						.toString();
		return dataBaseService.executeQuery(sql);
	}
	
	
	
	
	
	/**
	* 功能描述：获取路段编码的个数
	* @param jzmap ： 路段的编号以及id
	* @return
	 */
	public int getCodeCount(HashMap<String, Object> jzmap){
		StringBuilder builder = new StringBuilder();
		int count = 0;
		// The "where 1=1" lets each optional filter below start with " and".
		String sql = builder.append("select count(1) as count from XT_JZ_ZC jz where 1=1").toString();
		String code = (String)jzmap.get("code");
		if(!SystemUtil.isNull(code)){
			// Doubling single quotes keeps a quote inside the literal, e.g. O'B becomes 'O''B'.
			sql += " and jz.code='"+code.replace("'", "''")+"'";
		}
		String id = (String)jzmap.get("id");
		if(!SystemUtil.isNull(id)){
			// When an id is given, that row is excluded so a record being edited is not counted
			// against its own code; with no id, every row with the code is counted.
			sql += " and jz.id!="+toIdLiteral(id);
		}
		List<Object> list = this.dataBaseService.executeQuery(sql);
		// An empty result leaves the count at 0; the value is parsed from its string form,
		// whatever numeric type the driver returns.
		if(list.size() > 0){
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>)list.get(0);
			count = Integer.valueOf(map.get("count").toString());
		}
		return count;
	}
	
	
	
	
	/**
	* 功能描述：插入或者更新上下行
	* @param jzmap
	* @param addorupdate
	 */
	public void insertOrUpdateSxx(HashMap<String, Object> jzmap,
					String addorupdate)throws Exception{
	
		List<String> sqlList = new ArrayList<String>();
		HashMap<String, Object> sxxmap = new HashMap<String, Object>();
		boolean isUpdateSid = true;
		int id=-1;
		// On add, one new key is used for both the node row and the direction detail row, so the
		// two stay joined on id.
		if (addorupdate.equals("add")) {
			id = this.getTableKeyId("XT_JZ_ZC");	
			jzmap.put("id", id);				
			// map中的值，赋给sxxmap
			sxxmap.put("id", id);//ID
			sxxmap.put("sxxid", jzmap.get("sxxid"));//上下行的类型	
			sxxmap.put("fxid", jzmap.get("fxid"));//分向的类型						
			//设置，上下行的名字
			int sxxid = Integer.valueOf(jzmap.get("sxxid").toString());
			// sxxid 1 selects one fixed name; any other value selects the other.
			if(sxxid == 1){
				jzmap.put("name","\u4e0a\u884c");
			}else{
				jzmap.put("name","\u4e0b\u884c");
			}
			
		} else {
			//判断 类型编码是否发生了改变
			if(jzmap.get("oldcode").equals(jzmap.get("code"))){
				isUpdateSid = false;
			}
			//编码改变时，同步当前修改的记录
			Object editId = jzmap.get("id");
			if(isUpdateSid && editId != null){
				id = Integer.valueOf(editId.toString());
			}
			// The old* keys are removed so they are not passed into the XT_JZ_ZC statement.
			jzmap.remove("oldcode");
			//设置，上下行的名字
			int sxxid = Integer.valueOf(jzmap.get("sxxid").toString());
			if(sxxid == 1){
				jzmap.put("name","\u4e0a\u884c");
			}else{
				jzmap.put("name","\u4e0b\u884c");
			}
			sxxmap.put("id", jzmap.get("id"));//ID
			sxxmap.put("sxxid", jzmap.get("sxxid"));//上下行的类型	
			sxxmap.put("fxid", jzmap.get("fxid"));//分向的类型	
			jzmap.remove("oldsxxid");
		}
		// sxxid and fxid belong only to the direction detail table, so they are removed from jzmap
		// only after sxxmap has copied them.
		jzmap.remove("sxxid");
		jzmap.remove("fxid");
		
		String sql1 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",
				jzmap, addorupdate, "id");
		String sql2 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX",
				sxxmap, addorupdate, "id");
			
		sqlList.add(sql1);
		sqlList.add(sql2);


		if (sqlList.size() > 0) {
			this.dataBaseService
					.execLongBatch(sqlList.toArray(new String[sqlList
							.size()]));
		}
		// The sync runs after the batch, so on add the new row already exists when setJzSidByKeyId
		// is called.
		if (isUpdateSid) {
			this.setJzSidByKeyId(id);
		}
	}
	
	
	/**
	* 功能描述：删除路段
	* @param id
	* @throws Exception
	 */
	public void delLuDuan(String id)throws Exception {
		List<String> sqlList = new ArrayList<String>();		
		// A non-numeric id throws NumberFormatException here, before any statement is built or
		// run.
		String idLiteral = toIdLiteral(id);
		String sql1 =  new StringBuilder().append("delete from XT_JZ_ZC where id = ").append(idLiteral).toString();
		String sql2 =  new StringBuilder().append("delete from XT_JZ_DL_LD where id = ").append(idLiteral).toString();
		sqlList.add(sql1);
		sqlList.add(sql2);
		// Both deletes, the node row and its segment detail row, go to the database in one batch.
		if (sqlList.size() > 0) {
			this.dataBaseService.execLongBatch(sqlList
					.toArray(new String[sqlList.size()]));
		}		
	}
	
	/**
	* 功能描述：查询地点的长度以及地点下路段的总长度
	* @param id
	* @return
	 */
	public HashMap<String,Integer> findDlAndLdlenByid(String id) {
	
		// Finds the length of the node with this id, but only if it is of the DL type.
		String dlsql = new StringBuilder().append("select dl.changdu as dllen from XT_JZ_ZC jz ")
										.append("left join XT_JZ_DL dl on dl.id=jz.id where jz.jzzclxid=").append(JZZCLX.DL).append(" and jz.id=")
										.append(toIdLiteral(id)).toString();
		// Finds the lengths of every LD-type child of the same id, to be summed below.
		String ldsql = new StringBuilder().append("select ld.changdu as ldlen from XT_JZ_ZC jz ")
										.append("left join XT_JZ_DL_LD ld on ld.id=jz.id where jz.jzzclxid=").append(JZZCLX.LD).append(" and jz.parentid=")
										.append(toIdLiteral(id)).toString();
		
		//查询地点的长度
		List<Object> dllist = this.dataBaseService.executeQuery(dlsql);
		int dllen = 0;
		// If no location row matches, dllen stays 0.
		if(dllist.size() > 0){
			HashMap<String,Object> map= (HashMap<String,Object>)dllist.get(0);
			dllen = Integer.valueOf(map.get("dllen").toString());			
		}
		//查询路段的长度
		List<HashMap<String,Object>> ldlist = this.dataBaseService.executeQuery(ldsql);
		int ldlen = 0;
		// Example: child segments of length 100, 250 and 50 give ldlen 400; with no children ldlen
		// stays 0.
		if(ldlist.size() > 0){
			int len = 0;
			for(HashMap<String,Object> map: ldlist){
				 len = Integer.valueOf(map.get("ldlen").toString());
				 ldlen += len;
			}			
		}
	
		// Both totals come back under the keys dllen and ldlen.
		HashMap<String,Integer> lenmap = new HashMap<String,Integer>();
		lenmap.put("dllen", dllen);
		lenmap.put("ldlen", ldlen);
	
		return lenmap;
	}
	
	/**
	* 功能描述：保存或者更新路段
	* @param jzmap
	* @param addorupdate
	* @throws Exception 
	 */
	public void insertOrUpdateLd(HashMap<String,Object> jzmap,String addorupdate) throws Exception{
		List<String> sqllist = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		HashMap<String,Object> ldmap = new HashMap<String,Object>();
		HashMap<String,Object> sxxmap = new HashMap<String,Object>();
		HashMap<String,Object> cdmap = new HashMap<String,Object>();
		HashMap<String,Object> map = new HashMap<String,Object>();
	
		if(addorupdate.equals("add")){	
			//1.调用工具类，将路段的数据，插入到XT_JZ_ZC中
			//先把路段的长度 ，路段上下行，单向车道数，路段的编号拿出来，保存到map中
			map.put("code", jzmap.get("code"));
			map.put("name", jzmap.get("name"));
			map.put("ldsxx", jzmap.get("ldsxx"));
			map.put("dxcds", jzmap.get("dxcds"));
			map.put("changdu", jzmap.get("changdu"));
			// Length, direction count and lanes per direction are removed so they are not passed
			// into the XT_JZ_ZC statement.
			jzmap.remove("changdu");
			jzmap.remove("ldsxx");
			jzmap.remove("dxcds");
			
			// Only the segment's own id goes into ids, so the direction and lane nodes created
			// below are not synced.
			int id = this.getTableKeyId("XT_JZ_ZC");
			ids.add(id);
			jzmap.put("id", id);
			jzmap.put("jzzclxid", JZZCLX.LD);
			
			map.put("id", id);			
			ldmap.put("id", id);
			ldmap.put("changdu", map.get("changdu"));
			
			//--开始,路段信息插入到XT_JZ_ZC XT_JZ_DL_LD	
			String sql1 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",jzmap, addorupdate, "id");
			String sql2 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD",ldmap, addorupdate, "id");
			sqllist.add(sql1);
			sqllist.add(sql2);
			
			//2.上下行的插入
			int ldsxx =Integer.valueOf(map.get("ldsxx").toString());
			
			// An ldsxx of 2 creates a single direction (sxxid 1); any other value creates two
			// (sxxid 1 and 2), each with fxid 1.
			if(ldsxx == 2){
				int sxxid = this.getTableKeyId("XT_JZ_ZC");
				sxxmap.put("id", sxxid);// 上行
				sxxmap.put("sxxid", 1);//上下行的类型
				sxxmap.put("fxid", 1);//分向的类型
								
				// jzmap is reused for every child row: id, parentid, type, name and code are
				// overwritten each time, while any other caller fields carry over unchanged.
				jzmap.put("id", sxxid);
				jzmap.put("parentid",ldmap.get("id"));
				jzmap.put("jzzclxid",JZZCLX.SXX);
				jzmap.put("name","\u4e0a\u884c");
				// Example: segment code L05 gives the direction code L05001.
				jzmap.put("code",map.get("code")+"001");
				//--开始,sxxmap插入到XT_JZ_DL_LD_SXX	jzmap插入到XT_JZ_ZC	
				String jz_sxxsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",jzmap, addorupdate, "id");
				String sxxsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX",sxxmap, addorupdate, "id");				
				sqllist.add(jz_sxxsql);
				sqllist.add(sxxsql);
				//3.单向车道的插入
				
				HashMap<String,Object> map2 = new HashMap<String,Object>();
				// map2 keeps the direction's code before the lane loop overwrites jzmap's code.
				map2.put("code", jzmap.get("code"));
				int cdnum = Integer.valueOf(map.get("dxcds").toString());
				for(int k=0;k<cdnum;k++){
					int cdid = this.getTableKeyId("XT_JZ_ZC");
					// cdmap and jzmap are overwritten on each pass, so each pair of statements has
					// to be built inside the loop.
					cdmap.put("id", cdid);
					cdmap.put("cdsxid", k+1);//车道的顺序					
					jzmap.put("id", cdid);
					jzmap.put("parentid",sxxmap.get("id"));
					jzmap.put("jzzclxid",JZZCLX.CD);
					jzmap.put("name","\u8f66\u9053"+(k+1));
					// Example: direction L05001 with 3 lanes gives L05001001, L05001002 and
					// L05001003; from the tenth lane on the suffix grows to 0010, so code width is
					// not fixed.
					jzmap.put("code",map2.get("code")+"00"+(k+1));
					//--开始,cdmap插入到XT_JZ_DL_LD_SXX_CD  jzmap插入到XT_JZ_ZC
					String jz_cdsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",jzmap, addorupdate, "id");
					String cdsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX_CD",cdmap, addorupdate, "id");				
					sqllist.add(jz_cdsql);
					sqllist.add(cdsql);
				}
			}else{
				// j = 0 builds the first direction and j = 1 the second; for segment L05 their
				// codes are L05001 and L05002.
				for(int j=0; j<2; j++){
					int sxxid = this.getTableKeyId("XT_JZ_ZC");
					sxxmap.put("id", sxxid);
					String text = "";
					if (j==0) {// 上行
						text = "\u4e0a\u884c";
						sxxmap.put("sxxid", 1);//上下行的类型
						sxxmap.put("fxid", 1);//分向的类型
					} else {// 下行
						text = "\u4e0b\u884c";
						sxxmap.put("sxxid", 2);//上下行的类型
						sxxmap.put("fxid", 1);//分向的类型
					}
					
					jzmap.put("id", sxxid);
					jzmap.put("parentid",ldmap.get("id"));
					jzmap.put("jzzclxid",JZZCLX.SXX);
					jzmap.put("name",text);
					jzmap.put("code",map.get("code")+"00"+(j+1));
					//--开始,sxxmap插入到XT_JZ_DL_LD_SXX	jzmap插入到XT_JZ_ZC
					String jz_sxxsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",jzmap, addorupdate, "id");
					String sxxsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX",sxxmap, addorupdate, "id");				
					sqllist.add(jz_sxxsql);
					sqllist.add(sxxsql);
					//3.单向车道的插入					
					HashMap<String,Object> map3 = new HashMap<String,Object>();
					map3.put("code", jzmap.get("code"));
					// A dxcds of 0 creates no lanes; a missing value throws before any SQL runs.
					int cdnum = Integer.valueOf(map.get("dxcds").toString());
					
					for(int k=0;k<cdnum;k++){
						int cdid = this.getTableKeyId("XT_JZ_ZC");
						cdmap.put("id", cdid);
						cdmap.put("cdsxid", k+1);//车道的顺序					
						jzmap.put("id", cdid);
						// Each lane's parent is the direction created in this pass, not the
						// segment.
						jzmap.put("parentid",sxxmap.get("id"));
						jzmap.put("jzzclxid",JZZCLX.CD);
						jzmap.put("name","\u8f66\u9053"+(k+1));
						jzmap.put("code",map3.get("code")+"00"+(k+1));
						//--开始,cdmap插入到XT_JZ_DL_LD_SXX_CD  jzmap插入到XT_JZ_ZC
						String jz_cdsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",jzmap, addorupdate, "id");
						String cdsql = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX_CD",cdmap, addorupdate, "id");				
						sqllist.add(jz_cdsql);
						sqllist.add(cdsql);
					}
				}
			}					
		}else{//修改
			//1.修改路段
			int id = Integer.valueOf(jzmap.get("id").toString());
			//判断 修改前的编号和修改后的编号是否一样？不一样，则加入需要同步的id的集合中
			if(!jzmap.get("oldcode").equals(jzmap.get("code"))){
				// A changed code puts the segment's id into ids for the sync after the batch.
				ids.add(id);
			}
			jzmap.remove("oldcode");
			jzmap.remove("oldchangdu");			
			ldmap.put("id", id);
			// The length is copied into ldmap before it is removed from jzmap.
			ldmap.put("changdu", jzmap.get("changdu"));			
			jzmap.remove("oldcode");
			jzmap.remove("oldchangdu");		
			jzmap.remove("changdu");	
			//--开始,jzmap插入到xt_jz_zc ldmap插入到XT_JZ_DL_LD
			String sql1 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",jzmap, addorupdate, "id");
			String sql2 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD",ldmap, addorupdate, "id");
			sqllist.add(sql1);
			sqllist.add(sql2);			
		}		
		// Every statement for the segment, its directions and lanes runs in one batch.
		if (sqllist.size() > 0) {
			this.dataBaseService.execLongBatch(sqllist
					.toArray(new String[sqllist.size()]));
		}		
		if(ids.size() >0){
			//同步规则 , 调用同步的方法
			for(int id: ids){
				this.setJzSidByKeyId(id);
			}
		}
	}
	
	/**
	* 功能描述：保存或者更新车道
	* @param jzmap
	* @param addorupdate
	* @throws Exception 
	 */
	public void insertOrUpdateCheDao(HashMap<String,Object> jzmap,String addorupdate)throws Exception{				
		List<String> sqlList = new ArrayList<String>();		
		HashMap<String, Object> cdmap = new HashMap<String, Object>();
		boolean isUpdateSid = true;
		int id=-1;
		if (addorupdate.equals("add")) {
			// On add, the node row and the lane detail row share this new key.
			id = this.getTableKeyId("XT_JZ_ZC");	
			jzmap.put("id", id);				
			// map中的值，赋给cdmap
			cdmap.put("id", id);//ID
			// cdsxid is the lane's order number within its direction.
			cdmap.put("cdsxid", jzmap.get("cdsxid"));//车道顺序
			
		} else {
			//判断 类型编码是否发生了改变
			if(jzmap.get("oldcode").equals(jzmap.get("code"))){
				isUpdateSid = false;
			}
			//编码改变时，同步当前修改的记录
			Object editId = jzmap.get("id");
			if(isUpdateSid && editId != null){
				id = Integer.valueOf(editId.toString());
			}
			jzmap.remove("oldcode");
			cdmap.put("id", jzmap.get("id"));//ID
			cdmap.put("cdsxid", jzmap.get("cdsxid"));//车道顺序		
		}	
		// On edit, jzmap still holds cdsxid, so it is passed to the XT_JZ_ZC statement as well as
		// the detail one.
		String sql1 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC",
				jzmap, addorupdate, "id");
		String sql2 = this.bo.getInsertOrUpdateSqlByRequestMap("XT_JZ_DL_LD_SXX_CD",
				cdmap, addorupdate, "id");		
		sqlList.add(sql1);
		sqlList.add(sql2);
		if (sqlList.size() > 0) {
			this.dataBaseService
					.execLongBatch(sqlList.toArray(new String[sqlList
							.size()]));
		}
		// The sync runs after the batch, with the new or edited id.
		if (isUpdateSid) {
			this.setJzSidByKeyId(id);
		}
	
	}
	
	/**
	* 功能描述：查询路段下的上下行的个数
	* @return 
	 */
	public int findSxxByid(String id) {
		int count  = 0;
		// Counts the direction-type children of the given segment id.
		String sql = new StringBuilder().append("select count(1) as count from XT_JZ_ZC jz where JZ.JZZCLXID = ").append(JZZCLX.SXX).append(" and  JZ.PARENTID =")
						.append(toIdLiteral(id)).toString();
		//查询个数		
		List<Object> list = this.dataBaseService.executeQuery(sql);
		if(list.size() > 0){
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>)list.get(0);
			count = Integer.valueOf(map.get("count").toString());
		}		
		return count;
	}
	

	/**
	* 功能描述：开始弹出窗的时候，判断选择的上下行，跟已经存在的上下行是否有重复
	* @param jzmap
	* @return
	 */
	public HashMap<String, Object> findSxxlxByid(HashMap<String, Object> jzmap) {
		
		// Lists the sxxid of each existing direction under jzmap's parentid.
		String sql = new StringBuilder().append("select sxx.sxxid ")
										.append("from XT_JZ_ZC jz ")
										.append("LEFT JOIN XT_JZ_DL_LD_SXX sxx on SXX.id = JZ.id ")
										.append("LEFT JOIN XT_JZ_DL_LD ld on ld.id = jz.parentid ") 
										.append("where JZ.JZZCLXID = ").append(JZZCLX.SXX).append(" and  JZ.PARENTID =")
										.append(toIdLiteral(jzmap.get("parentid"))).toString();
		//查询个数		
		List<HashMap<String,Object>> list = this.dataBaseService.executeQuery(sql);
		//当前选择上下行的类型，与之前数据库中的数据进行比较判断
		HashMap<String, Object> map = new HashMap<String, Object>();
		// sxxnum is the number of existing directions; isExist is true when the requested sxxid
		// matches one, e.g. existing {1} with requested 1 gives sxxnum 1 and isExist true.
		map.put("sxxnum", list.size());
		map.put("isExist", false);
		if(list.size() > 0){
			// The requested sxxid is read only when directions exist, so an empty list never needs
			// the key.
			int sxxid = Integer.valueOf(jzmap.get("sxxid").toString());
			for(HashMap<String,Object> tmap : list){
				int _sxxid = Integer.valueOf(tmap.get("sxxid").toString());
				if(sxxid == _sxxid){
					map.put("isExist", true);
					break;
				}
			}
		}
		return map;
	}
	
	
	/**
	* 功能描述：查询上下行下的车道的个数
	* @return 
	 */
	public int findCheDaoByid(String id) {
		int count  = 0;
		// Counts the lane-type children of the given direction id.
		String sql = new StringBuilder().append("select count(1) as count from XT_JZ_ZC jz where JZ.JZZCLXID = ").append(JZZCLX.CD).append(" and  JZ.PARENTID =")
				.append(toIdLiteral(id)).toString();
		//查询个数		
		List<Object> list = this.dataBaseService.executeQuery(sql);
		if(list.size() > 0){
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>)list.get(0);
			count = Integer.valueOf(map.get("count").toString());
		}		
		return count;
	}
	
	
	
	
	/**
	* 功能描述：查询
	* xt_jz_dl_sxx_jc
	* @return
	 */
	public List<Object> getSxx(){
		// Aliases shape each row as an id and text pair.
		String sql = "select sxx.id as id,sxx.name as text from XT_JZ_DL_SXX_JC sxx";
		return this.dataBaseService.executeQuery(sql);
	}
	
	/**
	* 功能描述：将主键id转换为数字形式的SQL字面量
	* @param id
	* @return
	 */
	private static String toIdLiteral(Object id) {
		// Trims the value and parses it as a long, so " 42 " becomes "42" while null, "" or "42;x"
		// throw NumberFormatException; the result holds only an optional minus sign and digits.
		return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
	}
}
