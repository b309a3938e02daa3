/*
 * Reads and updates the control tree and its per-type control tables through dataBaseService, with
 * SQL built by string concatenation. ModifyCkTree is the central write: it picks a control table
 * from ckzclxid and asks findOneById whether to update or insert there. It then queues that
 * statement together with updates of XT_CK_ZC and XT_CK_ZC_TREE, and runs them in one
 * execLongBatch call. The action calls getCodeCount first and calls ModifyCkTree only when that
 * returns zero. getProperty repeats the same ckzclxid-to-table mapping for reads, and ids are
 * reduced to numbers by toNumericId or Integer.valueOf before they are embedded.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ckzcTreeBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Builds insert or update statements from a table name, a column map, an add/update mode and
	 * the key column.
	 */
	private final PublicBO publicBo = new PublicBO();
	
	public List<Object> getCkTree(){
		// The 1=1 condition matches every row, so the whole tree comes back ordered by code,
		// joined with its type name, department name and memo.
		String sql="SELECT cktree.*,zclx.name as ckzclxname,dept.deptname,ck.memo from XT_CK_ZC_TREE cktree "
		   +"LEFT JOIN XT_CK_ZCLX_JC zclx on ZCLX.id = cktree.CKZCLXID "
		   +"LEFT JOIN CF_DEPARTMENT dept on dept.deptid = cktree.deptid "
		   +"left join XT_CK_ZC ck on ck.id = cktree.id "
		   +"where 1=1 or cktree.PARENTID=-1 order by cktree.code";
	
		return dataBaseService.executeQuery(sql);
	}
	
	public int getCodeCount(HashMap<String, Object> ckmap){
		int count=0;
		// Counts XT_CK_ZC rows that share the code, excluding the record being edited; for
		// example, code A'1 with id 42 appends and ck.code='A''1' and ck.id!=42.
		String sql = "select count(1) count from XT_CK_ZC ck where 1=1 ";
		
		String code = (String) ckmap.get("code");
		if(!SystemUtil.isNull(code)){
			sql+=" and ck.code='"+code.replace("'", "''")+"'";
		}
		
		String ckid = (String) ckmap.get("id");
		if(!SystemUtil.isNull(ckid)){
			sql+=" and ck.id!="+toNumericId(ckid);
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			Map map =(Map) list.get(0);
			// The SQL alias count is read back as the map key count.
			count = Integer.valueOf( map.get("count").toString());
		}
		return count;
	}
	
	/**
	 * Expects ckmap to hold id, oldcode, code and ckzclxid, with id and ckzclxid parseable as
	 * integers; kzbmap holds only the type-specific columns gathered by the action and receives id
	 * here as its key.
	 */
	public void ModifyCkTree(HashMap<String, Object> ckmap,HashMap<String, Object> kzbmap) throws Exception{
		List<String> sqllist = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		HashMap<String, Object> cktreemap = new HashMap<String, Object>();
		
		//修改的测控id
		int id = Integer.valueOf(ckmap.get("id").toString());
		kzbmap.put("id", id);
		
		//编号变更的数据需要重新设置sid
		if(!ckmap.get("oldcode").equals(ckmap.get("code"))){
			// A changed code marks the id for sid recalculation, which happens only after the
			// batch below has run.
			ids.add(id);
		}
		
		// oldcode is not a column, so it has to leave ckmap before ckmap becomes the XT_CK_ZC
		// update.
		ckmap.remove("oldcode");//修改的时候，不需要旧编号
		
		String kzbsql = null;
		
		int count=0;
		//根据控制表对应的控制表名和控制表id
		int ckzclxid = Integer.valueOf(ckmap.get("ckzclxid").toString());
		// Each case picks the control table for the type and asks findOneById whether a row with
		// this id exists, updating it if so and inserting it otherwise. Types not listed leave
		// kzbsql null, so only the two main tables are updated.
		switch (ckzclxid) {
		case CKZCLX.FW_JTLLCJ://交通流量
			count = findOneById("XT_CK_ZC_FW_JTLLCJ",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTLLCJ", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTLLCJ", kzbmap, "add", "id");
			}
		
			break;
		case CKZCLX.DCLYQ://地磁路由器
			count = findOneById("XT_CK_WG",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_WG", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_WG", kzbmap, "add", "id");
			}
			
			break;
		case CKZCLX.JTXHJ://交通信号机
			count = findOneById("XT_CK_ZC_FW_JTXHJ",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTXHJ", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTXHJ", kzbmap, "add", "id");
			}
			
			break;
		case CKZCLX.FW_JTFW_DH:
			count = findOneById("XT_CK_ZC_FW_JTLLCJ_DH",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTLLCJ_DH", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTLLCJ_DH", kzbmap, "add", "id");
			}
			
			break;
		case 26:
			//前台没有URLROOT输入项，这里根据WWIP和WWPORT拼接，否则存入数据库为null
			kzbmap.put("URLROOT", "http://"+kzbmap.get("WWIP")+":"+kzbmap.get("WWPORT"));
			count = findOneById("XT_CK_ZC_FW_SZDPT",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_SZDPT", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_SZDPT", kzbmap, "add", "id");
			}
			
			break;
		case 36:
			//前台没有URLROOT输入项，这里根据WWIP和WWPORT拼接，否则存入数据库为null
			kzbmap.put("URLROOT", "http://"+kzbmap.get("WWIP")+":"+kzbmap.get("WWPORT"));
			count = findOneById("XT_CK_ZC_FW_SHENGPT",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_SHENGPT", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_SHENGPT", kzbmap, "add", "id");
			}
			
			break;
		case 32:
			count = findOneById("XT_CK_ZC_FW_MQ",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_MQ", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_MQ", kzbmap, "add", "id");
			}
			
			break;
		case 29://气象
			count = findOneById("XT_CK_ZC_FW_QXCJ",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_QXCJ", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_QXCJ", kzbmap, "add", "id");
			}
			
			break;
		case 37:
			count = findOneById("XT_CK_ZC_FW_JTDJKKSJJS",id);
			if(count>0){
				//修改控制表
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTDJKKSJJS", kzbmap, "update", "id");
			}else{
				kzbsql = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_FW_JTDJKKSJJS", kzbmap, "add", "id");
			}
			
			break;

		default:
			break;
		}
		
		//更新测控树表
		//参数限制
		cktreemap.put("id", ckmap.get("id"));
		// Together with id, only these keys go to XT_CK_ZC_TREE, so the audit fields and memo held
		// in ckmap stay out of the tree table's update.
		cktreemap.put("code", ckmap.get("code"));
		cktreemap.put("name", ckmap.get("name"));
		cktreemap.put("ckzclxid", ckmap.get("ckzclxid"));
		cktreemap.put("parentid", ckmap.get("parentid"));
		cktreemap.put("deptid", ckmap.get("deptid"));
		
		//控制表
		if(kzbsql!=null){
			// The control-table statement is queued first, then the XT_CK_ZC update, then
			// XT_CK_ZC_TREE, and all are sent in one execLongBatch call.
			sqllist.add(kzbsql);
		}
		
		//更新测控表
		String sql1 = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, "update", "id");
		String sql2 = publicBo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_TREE", cktreemap, "update", "id");
		sqllist.add(sql1);
		sqllist.add(sql2);
		
		if(sqllist.size()>0){
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
		
		//重新设置sid
		if(ids.size()>0){
			// setCkSidByKeyId is inherited from BaseBO and is called once per changed code, after
			// the batch has run.
			for(Integer pid:ids){
				setCkSidByKeyId(pid);
			}
		}
	}
	
	/**
	 * Returns one record's type-specific fields for display; a ckzclxid with no case skips the
	 * query and returns an empty map.
	 */
	public HashMap<String, Object> getProperty(String id, int ckzclxid) {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		//拼接sql
		String sql = null;
		// Trims and normalizes the id as a number, so a non-numeric id throws
		// NumberFormatException before any SQL is built.
		id = toNumericId(id);
		//根据控制类型ID确定属性查询
		switch (ckzclxid) {
		case CKZCLX.FW_JTLLCJ://交通流量
			sql = "select NET_WWIP,NET_WWWEBPORT from XT_CK_ZC_FW_JTLLCJ where id="+id;
			break;
		case CKZCLX.DCLYQ://地磁路由器
			sql = "select net_wwip,net_wwport from XT_CK_WG where id="+id;
			break;
		case CKZCLX.JTXHJ://交通信号机
			sql = "select NET_WWIP,NET_WWPORT from XT_CK_ZC_FW_JTXHJ where id="+id;
			break;
		case CKZCLX.FW_JTFW_DH:
			sql = "select NET_WWIP,NET_WWPORT from XT_CK_ZC_FW_JTLLCJ_DH where id="+id;
			break;
		case 26:
			sql = "select wwip,wwport,username,password from XT_CK_ZC_FW_SZDPT where id="+id;
			break;
		case 36:
			sql = "select wwip,wwport,username,password from XT_CK_ZC_FW_SHENGPT where id="+id;
			break;
		case 32:
			sql = "select wwip,wwport,wwwebport,username,password from XT_CK_ZC_FW_MQ where id="+id;
			break;
		case 29://气象
			sql = "select net_wwip,net_wwport from XT_CK_ZC_FW_QXCJ where id="+id;
			break;
		case 37:
			sql = "select wwip,wwport from XT_CK_ZC_FW_JTDJKKSJJS where id="+id;
			break;

		default:
			break;
		}
		
		if(sql!=null){
			list = dataBaseService.executeQuery(sql);
			//解析成map
			for (HashMap<String, Object> temp : list){
				// Copies each non-empty value into map; if several rows came back, later rows
				// overwrite earlier values for the same key.
				String net_wwip = (String) temp.get("net_wwip");
				if(!SystemUtil.isNull(net_wwip)){
					map.put("net_wwip", net_wwip);
				}
				String net_wwport = (String) temp.get("net_wwport");
				if(!SystemUtil.isNull(net_wwport)){
					map.put("net_wwport", net_wwport);
				}
				
				String net_wwwebport = (String) temp.get("net_wwwebport");
				if(!SystemUtil.isNull(net_wwwebport)){
					map.put("net_wwport", net_wwwebport);
				}
				String wwip = (String) temp.get("wwip");
				if(!SystemUtil.isNull(wwip)){
					map.put("wwip", wwip);
				}
				String wwport = (String) temp.get("wwport");
				if(!SystemUtil.isNull(wwport)){
					map.put("wwport", wwport);
				}
				String wwwebport = (String) temp.get("wwwebport");
				if(!SystemUtil.isNull(wwwebport)){
					map.put("wwwebport", wwwebport);
				}
				String username = (String) temp.get("username");
				if(!SystemUtil.isNull(username)){
					map.put("username", username);
				}
				String password = (String) temp.get("password");
				if(!SystemUtil.isNull(password)){
					map.put("password", password);
				}
			}
			return map;
		}
		return map;
	}
	
	/**
	 * Counts the rows in tablename with the given id; ModifyCkTree passes only fixed table names
	 * and treats a count above zero as an existing row to update.
	 */
	public int findOneById(String tablename,int id){
		int count = 0;
		String sql = "select count(1) count from "+tablename+" where id="+id;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if(list.size()>0){
			count = Integer.valueOf(list.get(0).get("count").toString());
		}
		return count;
	}
	
	/**
	 * Normalizes a textual id through long parsing: ' 007 ' becomes 7, null stays null, and
	 * non-numeric or out-of-range text throws NumberFormatException.
	 */
	private static String toNumericId(String id) {
		if (id == null) {
			return null;
		}
		return String.valueOf(Long.parseLong(id.trim()));
	}
	
	
}
