/*
 * Reads, counts, exports, checks and writes rows of the XT_ZC asset table, and bulk-imports
 * spreadsheet rows into it. Query methods append a caller-supplied where fragment to fixed SELECTs
 * that left-join the type, department, building and manufacturer tables. Writes go through
 * PublicBO on a connection from dataBaseService that is closed in a finally block. Import can
 * first check codes against the table, then maps each row's display names to foreign-key ids
 * through the find*ByName lookups, builds one insert per row and runs them all as a single batch.
 */
package com.talsanex.busibase.zichan;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.CommUtil;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZiChanMgrBo extends BaseBO{

	
		private final Log log = LogFactory.getLog(this.getClass());
		
		/**
		 * wheresql is concatenated right after the alias, so it must start with a space. The count
		 * value is cast to String before parsing, so any other type would throw. An empty result
		 * gives 0.
		 */
		public int getRowCount(String wheresql) {
			int count = 0;
			String sql= "select count(1) as count from XT_ZC zc" + wheresql;
			//1.获取总数
			List<Object> list=dataBaseService.executeQuery(sql);
			if(list.size()>0){
				HashMap<String, Object> map =(HashMap<String, Object>) list.get(0);
				count= Integer.parseInt((String) map.get("count"));
			}
			return count;
		}
		
		
		/**
		 * Left joins keep assets that have no type, department, building or manufacturer, with
		 * null names. tcsj is formatted down to seconds, and paging is left to executePageQuery.
		 */
		public List<Object> getPageList(String wheresql,int beginpage,int pagesize) {
			List<Object> list = new ArrayList<Object>();
			//2.获取当前页数据
			String sql= "SELECT zc.id,zc.code,zc.name,zc.zclxid,zc.deptid,zc.jzzcid,zc.azwz,zc.jd,zc.wd,zc.sccjid,zc.mph,zc.xh,zc.memo,to_char(zc.tcsj, 'yyyy-mm-dd hh24:mi:ss') as tcsj "+ 
					",zclx.name as zclxname,dept.deptname,jz.name as jzzcname,jz.fullname,sccj.name as sccjname "+
					"FROM XT_ZC zc LEFT JOIN XT_ZCLX_JC zclx on ZCLX.id = zc.ZCLXID "+
					"LEFT JOIN CF_DEPARTMENT dept on dept.deptid = zc.deptid LEFT JOIN XT_JZ_ZC jz on jz.id = zc.jzzcid "+
					" left join XT_SCCJ_JC sccj on sccj.id = zc.SCCJID"+wheresql;		
			list=dataBaseService.executePageQuery(sql,beginpage, pagesize);
			return list;
		}
		
		/**
		 * Same joins as getPageList but unpaged. tcsj is cut to the date only, and the building
		 * full name is aliased jzfullname.
		 */
		public List<HashMap<String,Object>> getExportList(String wheresql) {
			List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
			String sql= "SELECT zc.id,zc.code,zc.name,zc.zclxid,zc.deptid,zc.jzzcid,zc.azwz,zc.jd,zc.wd,zc.sccjid,zc.mph,zc.xh,zc.memo,to_char(zc.tcsj, 'yyyy-mm-dd') as tcsj "+ 
					",zclx.name as zclxname,dept.deptname,jz.name as jzzcname,jz.fullname as jzfullname,sccj.name as sccjname  "+
					"FROM XT_ZC zc "
					+ "LEFT JOIN XT_ZCLX_JC zclx on ZCLX.id = zc.ZCLXID "+
					"LEFT JOIN CF_DEPARTMENT dept on dept.deptid = zc.deptid "
					+ "LEFT JOIN XT_JZ_ZC jz on jz.id = zc.jzzcid "+
					" left join XT_SCCJ_JC sccj on sccj.id = zc.SCCJID"+
					wheresql;		
			list=dataBaseService.executeQuery(sql);
			return list;
		}
		
		/*
		 * 根据code查找记录数（传入id时排除该id对应的记录）
		 */
		public int getCodeCount(HashMap<String, Object> zcmap){
			int count=0;
			String sql = "SELECT count(1) as count FROM XT_ZC zc where 1=1 ";
			String code  = (String) zcmap.get("code");
			if(!SystemUtil.isNull(code)){
				sql+=" and zc.code="+quote(code);
			}
			String id = (String) zcmap.get("id");
			if(!SystemUtil.isNull(id)){
				sql+=" and zc.id!="+quote(id);
			}
			List<HashMap<String, Object>> list=dataBaseService.executeQuery(sql);
			if(list.size()>0){
				count=Integer.valueOf(list.get(0).get("count").toString());
			}
			return count;
			
		}
		
		/**
		 * addOrUpdate is passed through with "id" as the key column. The connection is closed even
		 * when the write throws, and the exception still propagates.
		 */
		public void insertOrUpdateZc(HashMap<String, Object> zcmap,String addOrUpdate) throws Exception {
			PublicBO bo = new PublicBO();
			Connection conn = dataBaseService.getConnection();
			try {
				bo.insertOrUpdateTable(conn, "XT_ZC", zcmap,addOrUpdate, "id");
			} finally {
				dataBaseService.closeConnection();
			}
		}
		
		public void del(String id){
			PublicBO bo = new PublicBO();
			Connection conn = dataBaseService.getConnection();
			try {
				bo.delRowByWhereFromTable(conn, "XT_ZC", " where id="+quote(id));
			} finally {
				dataBaseService.closeConnection();
			}
			
		}
		
		/**
		 * Returns how many rows carry this id, so 0 means absent.
		 */
		public int findZcById(String id){
			int count=0;
			String sql= "Select count(1) as count from XT_ZC where id="+quote(id);
			List<HashMap<String, Object>> list=dataBaseService.executeQuery(sql);
			if(list.size()>0){
				count=Integer.valueOf(list.get(0).get("count").toString());
			}
			return count;	
		}
		
		/*
		 * 导入excel数据
		 */
		public String ImportData(HttpServletRequest request,List<Map> tklist,boolean flag) throws Exception {
			PublicBO pbo = new PublicBO();
			String message="";//返回消息
			String msg="";//校验消息
			if (!flag) {//首先检查编号是否存在
				msg = checkCodeIsExist(tklist);
			}
			
			if(msg.length() <= 0){//编号检验通过,导入数据
				List<String> sqList = new ArrayList<String>();
				List<Object> IdList  = new  ArrayList();
				for (int i = 0; i < tklist.size(); i++) {
					Map<String,String> oldmap = tklist.get(i);
					HashMap<String,String> map = new HashMap<String,String>();
					// Header keys are trimmed so a padded header still matches, while values are
					// kept as they are.
					for(String key:oldmap.keySet()){
						map.put(key.trim(), oldmap.get(key));
					}
					HashMap<String,Object> zcmap = new HashMap<String,Object>();
					// Every row gets a fresh key, plus the creation time and the user from the
					// CurrentUserID cookie.
					int id = getTableKeyId("XT_ZC");
					zcmap.put("id", id);
					zcmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					zcmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID")); 
					
					zcmap.put("code",map.get("编号"));
					zcmap.put("name",map.get("名称"));
					//根据 资产类型、所属部门、生产厂家、所属建筑组成 找到对应id录入
					String zclxname = map.get("资产类型");
					if(!SystemUtil.isNull(zclxname)){
						// An unmatched name makes the lookup return -1, which is stored as the id.
						// An empty name leaves the column out.
						int zclxid = findIdByName("XT_ZCLX_JC", zclxname);
						zcmap.put("zclxid",zclxid);
					}
					String deptname = map.get("所属部门");
					if (!SystemUtil.isNull(deptname)) {
						int deptid = finddeptIdByName("CF_DEPARTMENT", deptname);
						zcmap.put("deptid", deptid);
					}
					String sccjname = map.get("生产厂家");
					if (!SystemUtil.isNull(sccjname)) {
						int sccjid = findIdByName("XT_SCCJ_JC", sccjname);
						zcmap.put("sccjid", sccjid);
					}
					String jzfullname = map.get("所属建筑组成");
					if (!SystemUtil.isNull(jzfullname)) {
						int jzzcid = findJzzcIdByName("XT_JZ_ZC", jzfullname);
						zcmap.put("jzzcid", jzzcid);
					}
					
					zcmap.put("azwz",map.get("安装位置"));
					zcmap.put("mph",map.get("铭牌号"));
					zcmap.put("xh",map.get("型号"));
					String tcsj = map.get("投产时间");
					if (!SystemUtil.isNull(tcsj)) {
						// Stored as to_date expression text, so the cell must match yyyy-mm-dd
						// hh24:mi:ss.
						zcmap.put("date_tcsj","to_date(" + quote(tcsj) + ",'yyyy-mm-dd hh24:mi:ss')");
					}
					zcmap.put("jd",map.get("经度"));
					zcmap.put("wd",map.get("纬度"));

					zcmap.put("memo",map.get("备注"));
		
					// Only SQL text is built here, and nothing is written until the batch runs.
					String sql1 = pbo.getInsertOrUpdateSqlByRequestMap("XT_ZC", zcmap, "add", "id");
					IdList.add(id);
					sqList.add(sql1);
				}
				String[] sqlArray = new String[sqList.size()];
				sqList.toArray(sqlArray);
				try {
					// Every insert goes in one call. Any exception becomes the failure message, so
					// callers see no cause.
					dataBaseService.execLongBatch(sqlArray);
					message="导入成功";
					log.error("导入成功!");
				} catch (Exception e) {
					message="导入失败";
					log.error("导入失败!");
				}
			} else {
				message=msg;
			}
			
			return message;
		}
		
		/**
		 * Upload codes are trimmed into a set, so a code repeated in the file is reported once.
		 * Each one is compared with every code loaded from XT_ZC, and each match appends one
		 * message. A row without the code column throws on toString.
		 */
		public String checkCodeIsExist(List<Map> tklist) throws Exception {
			String msg="";
			HashSet<String> set = new HashSet<String>();
			for (int i = 0; i < tklist.size(); i++) {
				Map<String,String> map = tklist.get(i);
				set.add(map.get("编号").toString().trim());
			}
			List codeList= new ArrayList();
			String codeSql="select code from XT_ZC";
			List zcList=dataBaseService.executeQuery(codeSql);
			for (int i = 0; i < zcList.size(); i++) {
				Map<String,String> map = (HashMap<String,String>) zcList.get(i);
				HashMap codeMap = new HashMap();
				codeMap.put("code", map.get("code"));
				codeList.add(codeMap);
			}
			Iterator<String> i = set.iterator();
			while (i.hasNext()) { 
				String code = i.next();
				for (int j = 0; j < codeList.size(); j++) {
					Map<String,String> codeMap = (HashMap<String,String>) codeList.get(j);
					if(code.equals(codeMap.get("code"))) {
						msg+="编号为"+code+"已存在,";
						break;
					}
				}
			}
			return msg;
		}
		
		/**
		 * Returns -1 when nothing matches. When several rows match, the first row returned wins.
		 * Single quotes in the name are doubled, and tablename is inserted as given.
		 */
		public int findIdByName(String tablename,String field){
			int id=-1;
			String sql="select id from "+tablename+" where name = '"+String.valueOf(field).replace("'", "''")+"'";
			List<HashMap<String, Object>> list=dataBaseService.executeQuery(sql);
			if(list.size()>0){
				id=Integer.valueOf(list.get(0).get("id").toString());
			}
			return id;
		}
		//查找部门id
		public int finddeptIdByName(String tablename,String field){
			int deptid=-1;
			String sql="select deptid from "+tablename+" where deptname = '"+String.valueOf(field).replace("'", "''")+"'";
			List<HashMap<String, Object>> list=dataBaseService.executeQuery(sql);
			if(list.size()>0){
				deptid=Integer.valueOf(list.get(0).get("deptid").toString());
			}
			return deptid;
		}
		/**
		 * Doubles embedded quotes, so it's becomes 'it''s'. A null value becomes 'null', because
		 * String.valueOf turns null into that text.
		 */
		private static String quote(String value){
			return "'"+String.valueOf(value).replace("'", "''")+"'";
		}
		/**
		 * Matches on the building's fullname column rather than name.
		 */
		public int findJzzcIdByName(String tablename,String field){
			int jzzcid=-1;
			String sql="select id from "+tablename+" where fullname = '"+String.valueOf(field).replace("'", "''")+"'";
			List<HashMap<String, Object>> list=dataBaseService.executeQuery(sql);
			if(list.size()>0){
				jzzcid=Integer.valueOf(list.get(0).get("id").toString());
			}
			return jzzcid;
		}
}
