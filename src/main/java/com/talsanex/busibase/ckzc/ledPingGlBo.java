/*
 * Reads and writes LED screen records, which are spread over the XT_CK_ZC, XT_CK_SB and
 * XT_CK_SB_LED tables and share one id, plus display-partition rows in XT_CK_SB_LED_XSFQ linked
 * back through XSPID. The list queries getCount and getPage use the same joins, so a filter string
 * that works for one works for the other and the total matches the pages. insertOrUpdate builds
 * its statements through PublicBO and runs them as one batch, then refreshes the record's sid when
 * needed.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description LED屏管理
 */
public class ledPingGlBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());
	private final PublicBO pbo = new PublicBO();  

	/**
	 * 
	 * @description 获得该LED集的父节点、兄弟节点下的所有信息
	 * @param wheresql
	 */
	public List<HashMap<String, Object>> getCkZcTreeList(String wheresql) {
		// The caller's fragment is appended after the closing condition, so it must begin with a
		// connective such as " and ".
		String sql = "select * from XT_CK_ZC_Tree where (id=33 or parentid=33 or parentid=-1) and id<>22";
		if (!SystemUtil.isNull(wheresql)) {
			sql += wheresql;
		}
		return this.dataBaseService.executeQuery(sql);
	}

	/**
	 * 获得集总数
	 */
	public int getCount(String wheresql) {
		int count = 0;
		// The joins repeat those in getPage so that a filter naming the aliases cktree or ck works
		// in both queries. wheresql is appended after the last join, so it must start with a space
		// and its own "where".
		String sql = "select count(1) as count from XT_CK_SB_LED led  "
				+ "left join XT_CK_SB sb on sb.id = led.id  "
				+ "left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid "
				+ "left join XT_CK_ZC ck on ck.id = led.id " + wheresql;
		List<Object> list = this.dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The count column is cast to String, so this relies on executeQuery returning column
			// values as strings. A null or empty result leaves the count at 0.
			count = Integer.parseInt(((String) map.get("count")));
		}
		return count;
	}

	/**
	 * 获得集一页信息
	 */
	public List<Object> getPage(String wheresql, int beginpage, int pagesize) {
		// The CASE columns turn ZT, ENABLED and kzfsid codes 0 and 1 into display labels, and any
		// other code becomes an empty string. Dates come back as yyyy-mm-dd text.
		String sql = "select ck.TXCSFSID,ck.TXCSXYLXID,sccj.name as sccjname,txzt.name as txztname,"
				+ "sb.id,sb.name,sb.code,sb.fullname,sb.ckzclxid,sb.parentid," + "sb.deptid,sb.jzzcid,sb.dlgxzcid,"
				+ "sb.sccjid,sb.mph,sb.xh,sb.azwz,sb.sbtxztid,sb.csid,to_char(sb.zhtxsj, 'yyyy-mm-dd') as zhtxsj ,"
				+ "sb.qslc,sb.jslc,sb.gisid,sb.jd,sb.wd,sb.gd," + "to_char(sb.tcsj, 'yyyy-mm-dd') as tcsj,"
				+ "sb.sid,sb.cj,sb.memo,jz.name as jzzcname," + "led.KZZT,led.KZZTMS,led.XSKD,led.XSGD,"
				+ "led.XSSCID,led.XSSCMS,led.XSHDID,led.ISUPDATE," + "led.ISUPDATETZ,led.IP,led.KZFSID,xssc.name as xsscname,"
				+ "led.XCBYJMSJ,led.FQFAID,led.PORT," + "d.deptname,sb.zt as zt,sb.enabled as enabled,"
				+ "CASE sb.ZT when 0 then '初始化' when 1 then '正在使用' ELSE '' END as ledzt,"
				+ "CASE sb.ENABLED when 0 then '可用' when 1 then '不可用' ELSE '' END as ledenabled,"
				+ "ljzt.name as csname,CASE led.kzfsid when 0 then '同步' when 1 then '异步' ELSE '' END as kzfsname "
				+ "from XT_CK_SB_LED led "
				+ "left join XT_CK_SB sb on sb.id = led.id "
				+ "left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid "
				+ "left join XT_CK_SB_LED_XSSC_JC xssc on xssc.id = led.XSSCID "
				+ "left join CF_DEPARTMENT d on d.deptid = sb.deptid "
				+ "left join XT_CK_ZC ck on ck.id = led.id "
				+ "left join XT_JZ_ZC jz on jz.id = sb.jzzcid "
				+ "left join XT_SCCJ_JC sccj on sccj.id = ck.SCCJID "
				+ "left join XT_SB_TXZT_JC txzt on txzt.id = sb.SBTXZTID "
				+ "left join XT_TX_WLLJZT_JC ljzt on ljzt.id = sb.csid" + wheresql;
		return this.dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}
	
	/**
	 * @description 更新或者新增信息
	 * @param String  [addOrUpdate] 添加或者修改
	 */
	@SuppressWarnings("unchecked")
	public void insertOrUpdate(HashMap<String, Object> ckmap,HashMap<String, Object> sbmap,HashMap<String, Object> ledmap,
			HashMap<String, Object> fqmap,String addOrUpdate) throws Exception {
		String[] sql = new String[3];
		String[] sql1 = new String[4];
		// 是否修改根据此关键字修改SID
		boolean bupdatesid = true;
		int id = -1;
		if (addOrUpdate.equals("add")){
			// On add, one new key from XT_CK_ZC becomes the id of the rows in all three tables.
			id = getTableKeyId("XT_CK_ZC");
		}
		else{
			id = Integer.parseInt((String) ckmap.get("ckid"));
			// If the code is unchanged on update, the sid is not recomputed after saving.
			if(ckmap.get("oldCode").equals(ckmap.get("code"))){
				bupdatesid = false;
			}
			// These request-only keys are dropped before the map is turned into SQL.
			ckmap.remove("oldCode");
			ckmap.remove("ckid");
		}
		ckmap.put("id", id);
		sbmap.put("id", id);
		ledmap.put("id", id);
		if (addOrUpdate.equals("add")){
			// Only an add writes a display-partition row, with its own key and XSPID pointing at
			// the new record. An update leaves fqmap and its table alone.
			int fqid = getTableKeyId("XT_CK_SB_LED_XSFQ");
			fqmap.put("id", fqid);
			fqmap.put("XSPID", id);
			sql1[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
			sql1[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
			sql1[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_LED", ledmap, addOrUpdate, "id");
			sql1[3] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_LED_XSFQ", fqmap, addOrUpdate, "id");
			this.dataBaseService.execLongBatch(sql1);
		}
		else{
			sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
			sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
			sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_LED", ledmap, addOrUpdate, "id");
			this.dataBaseService.execLongBatch(sql);
		}
		if(bupdatesid){
			// This runs after the batch, once the rows for this id have been written.
			setCkSidByKeyId(id);
		}
	}

	/**
	 * @description 删除信息
	 */
	public void delete(String id) throws Exception {
		String[] sql = new String[4];
		// A non-numeric id throws here before any statement is built, so only numeric text reaches
		// the concatenated deletes.
		Long.parseLong(id);
		sql[0] = "delete from XT_CK_SB_LED where id=" + id;
		sql[1] = "delete from XT_CK_SB where id=" + id;
		sql[2] = "delete from XT_CK_ZC where id=" + id;
		// Partitions are matched by xspid, the owning record's id, not by their own key.
		sql[3] = "delete from XT_CK_SB_LED_XSFQ where xspid=" + id;
		this.dataBaseService.execLongBatch(sql);
	}
	
	/**
	 * @description 获得编号是否重复的统计
	 */
	public int getCodeCount(String code ,String id) {
		int count = 0;
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		// With an empty code there is no code filter, so every row other than the excluded id is
		// counted.
		if(!SystemUtil.isNull(code )){
			sql += " and code = '" + code.replace("'", "''") + "'";
		}
		if(!SystemUtil.isNull(id)){
			// Excluding the record's own id stops an update that keeps its code from counting
			// itself as a duplicate.
			sql += " and id != " + Long.parseLong(id);
		}
		List<Object> list = this.dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt(((String) map.get("count")));
		}
		return count;
	}
	
	/**
	 * @description 获得测控组成表后面为变量的sql 
	 */
	public List<Object> getCkZcByWhere(String wheresql){
		// wheresql must supply its own leading " where".
		String sql = "select * from XT_CK_ZC " + wheresql;
		return this.dataBaseService.executeQuery(sql);
	}
}
