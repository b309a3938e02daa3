/*
 * Data access for traffic signal controllers, whose rows in XT_CK_ZC, XT_CK_SB and XT_CK_SB_JTXHJ
 * share one id, plus the asset tree read from XT_CK_ZC_Tree. The action builds a where clause once
 * and passes it to getCount and then getPage, which alias the base and tree tables the same way.
 * insertOrUpdate and delete touch all three tables through one execLongBatch call.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class xinHaoJiBo extends BaseBO {
	private Log log = LogFactory.getLog(getClass());
	private PublicBO pbo = new PublicBO();// 公共

	/**
	 * 查询测控资产树列表
	 */
	public List<HashMap<String, Object>> getCkZcTreeList(String wheresql) {
		// With a blank wheresql every tree node is returned.
		String sql = "select * from XT_CK_ZC_Tree ";
		if (!SystemUtil.isNull(wheresql)) {
			sql += wheresql;
		}
		return dataBaseService.executeQuery(sql);
	}


	
	public int getCount(String wheresql) {
		int count = 0;
		// The where clause may use sb and cktree, as in getPage. The count is parsed from a string
		// in the first row, and no rows gives 0.
		String sql = "select count(1) as count from XT_CK_SB_JTXHJ jtxhj  left join XT_CK_SB sb on sb.id = jtxhj.id  left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid " + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	public List<Object> getPage(String wheresql, int beginpage,
			int pagesize) {
		// jtxhj.csid is also exposed as jtxhjcsid so it stays apart from sb.csid. CKZCLXID=2 is
		// part of the join, so controller rows whose base row has another type still come back,
		// with sb columns null.
		String sql = "select sb.*, "+ 
					"jtxhj.MPH,jtxhj.SBLXID,jtxhj.WM,jtxhj.CSFSID,jtxhj.GDFSID," + 
					"jtxhj.TCRQ,jtxhj.FWQPORT,jtxhj.FWQIP,jtxhj.BDIP,jtxhj.ZWYM," + 
					"jtxhj.WGIP,jtxhj.CSID,jtxhj.WS,jtxhj.BJLXID,jtxhj.GZFSSJ," + 
					"jtxhj.MEMO,jtxhj.DELFLAG,jtxhj.csid as jtxhjcsid,d.deptname,j.name as jzzcname " + 
					" from XT_CK_SB_JTXHJ jtxhj " + 
					" left join XT_CK_SB sb on sb.id = jtxhj.id and CKZCLXID=2" + 
					" left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid " + 
					" left join CF_DEPARTMENT d on d.deptid = sb.deptid " + 
					" left join XT_JZ_ZC j on j.id = sb.jzzcid "+wheresql;

		return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}

	/**
	 * @Description: 插入或更新
	 */
	public void insertOrUpdate(HashMap<String, Object> ckmap,
			HashMap<String, Object> sbmap, HashMap<String, Object> jtxhjmap,
			String addOrUpdate) throws Exception {
		String[] sql = new String[3];
		// On add, one new key from getTableKeyId for XT_CK_ZC is shared by all three maps. On
		// update the caller must already have put the id in ckmap, and it is copied to the other
		// two maps.
		if (addOrUpdate.equals("add")) {
			int id = getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
			sbmap.put("id", id);
			jtxhjmap.put("id", id);
		} else {
			sbmap.put("id", ckmap.get("id"));
			jtxhjmap.put("id", ckmap.get("id"));
		}
		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap,
				addOrUpdate, "id");
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap,
				addOrUpdate, "id");
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_JTXHJ",
				jtxhjmap, addOrUpdate, "id");

		dataBaseService.execLongBatch(sql);
	}

	/**
	 * @Description: 删除数据表里的指定数据
	 */
	public void delete(String id) throws Exception {
		// Child rows go first and the shared XT_CK_ZC row last. A non-numeric id throws before any
		// SQL is built.
		String[] sql = new String[3];
		long key = Long.parseLong(id);
		sql[0] = "delete from XT_CK_SB_JTXHJ where id=" + key;
		sql[1] = "delete from XT_CK_SB where id=" + key;
		sql[2] = "delete from XT_CK_ZC where id=" + key;

		dataBaseService.execLongBatch(sql);
	}

	/**
	 * @Title: getCodeCount
	 * @Description: 返回Code重复个数
	 */
	public int getCodeCount(String code, String id) {
		// Quotes in code are doubled. A given id is excluded, so an edited record is not counted
		// as its own duplicate.
		int count = 0;
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		if (!SystemUtil.isNull(code)) {
			sql += " and code = '" + code.replace("'", "''") + "'";
		}
		if (!SystemUtil.isNull(id)) {
			sql += " and id != " + Long.parseLong(id);
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 按条件查询测控资产
	 */
	public List<Object> getCkZcByWhere(String wheresql) {
		String sql = "select * from XT_CK_ZC " + wheresql;
		return dataBaseService.executeQuery(sql);
	}
}
