/*
 * Detector records are kept as three rows sharing one id, in XT_CK_ZC, XT_CK_SB and
 * XT_CK_SB_CLJCQ, and this BO builds the SQL for them and runs it through the inherited
 * dataBaseService. Callers pass their own where clause into the read methods. insertOrUpdate fixes
 * the shared id, writes all three rows in one batch, then may regenerate sid. delete removes the
 * same id from all three tables in one batch.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class xinHaoJiDiGanBo extends BaseBO {
	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();

	/**
	 * The joins use the same aliases as getPage (sb, ck), so one wheresql string serves both. A
	 * null or empty result gives 0, and the count value is expected as a String.
	 */
	public int getCount(String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from XT_CK_SB_CLJCQ led "
				+ " left join XT_CK_SB sb on sb.id = led.id "
				+ " left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid "
				+ " left join XT_CK_ZC ck on ck.id = led.id "
				+ wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			HashMap<String, Object> map = (HashMap) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	public List<Object> getPage(String wheresql, int beginpage, int pagesize) {
		// Left joins from dg keep every detector row even when lookups are missing. ZT, ENABLED
		// and ws codes 0 and 1 map to labels, and any other value maps to an empty string.
		// wheresql is concatenated with no separator, so it must start with a space.
		String sql = "select ck.TXCSFSID,ck.TXCSXYLXID,csfs.name as csfsname,sccj.name as sccjname,txzt.name as txztname,ljzt.name as csname,sb.id,sb.name,sb.code,sb.fullname,sb.ckzclxid,sb.parentid,"
				+ "sb.deptid,sb.jzzcid,sb.dlgxzcid,sb.sccjid,sb.mph,sb.xh,sb.azwz,sb.sbtxztid,sb.csid,to_char(sb.zhtxsj,'yyyy-mm-dd') as zhtxsj,sb.qslc,"
				+ "sb.jslc,sb.gisid,sb.jd,sb.wd,sb.gd,to_char(sb.tcsj,'yyyy-mm-dd') as tcsj,sb.sid,sb.cj,sb.memo,d.deptname,j.name as jzzcname,sb.zt as zt,sb.enabled,"
				+ "CASE sb.ZT when 0 then '初始化' when 1 then '正常' ELSE '' END as dgzt,CASE sb.ENABLED when 0 then '启用' when 1 then '禁用' ELSE '' END as dgenabled,"
				+ "dg.ws,case dg.ws when 0 then '未报警' when 1 then '已报警' else '' end as wsname "
				+ "from XT_CK_SB_CLJCQ dg "
				+ " left join XT_CK_SB sb on sb.id = dg.id " // 信号机信息
				+ " left join CF_DEPARTMENT d on d.deptid = sb.deptid " // 部门信息
				+ " left join XT_JZ_ZC j on j.id = sb.jzzcid " // 建筑设施信息
				+ " left join XT_CK_ZC ck on ck.id = dg.id "// 信号机信息
				+ "left join XT_SCCJ_JC sccj on sccj.id = ck.SCCJID "
				+ "left join XT_SB_TXZT_JC txzt on txzt.id = sb.SBTXZTID "
				+ "left join XT_TX_WLLJZT_JC ljzt on ljzt.id = sb.csid "
				+ "left join XT_TX_CSFS_JC csfs on csfs.id = ck.txcsfsid"
				+ wheresql;
		return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}

	public void insertOrUpdate(HashMap<String, Object> ckmap,
			HashMap<String, Object> sbmap,
			HashMap<String, Object> xhjdgmap, String addOrUpdate)
			throws Exception {
		String[] sql = new String[3];

		// Stays true on add. On update it becomes false only when oldCode equals code, so sid is
		// regenerated just when the code changed.
		boolean bupdatesid = true;
		int id = -1;
		if (addOrUpdate.equals("add")) {
			id = getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
		} else {
			// ckid must be integer text. oldCode must be present too, since calling equals on a
			// null oldCode would throw.
			id = Integer.parseInt((String) ckmap.get("ckid"));
			ckmap.put("id", id);
			if (ckmap.get("oldCode").equals(ckmap.get("code")))
				bupdatesid = false;
			// Both keys are dropped so they are not written as columns of XT_CK_ZC.
			ckmap.remove("ckid");
			ckmap.remove("oldCode");

		}
		// Setting the same id on all three maps is what links the rows.
		sbmap.put("id", id);

		xhjdgmap.put("id", id);

		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap,
				addOrUpdate, "id");
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap,
				addOrUpdate, "id");
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_CLJCQ",
				xhjdgmap, addOrUpdate, "id");
		// Runs after the batch so that sid is set on rows already written.
		dataBaseService.execLongBatch(sql);
		if (bupdatesid)// 如果编号被修改了重新给sid赋值、生成
			this.setCkSidByKeyId(id);
	}

	public void delete(String id) throws Exception {
		String[] sql = new String[3];
		// XT_CK_SB_CLJCQ and XT_CK_SB rows go first, and XT_CK_ZC last.
		sql[0] = "delete from XT_CK_SB_CLJCQ where id=" + id;
		sql[1] = "delete from XT_CK_SB where id=" + id;
		sql[2] = "delete from XT_CK_ZC where id=" + id;
		dataBaseService.execLongBatch(sql);
	}

	/**
	 * 查询编号是否重复
	 */
	public int getCodeCount(String code, String id) {
		// A null code adds no code filter, and a null id excludes nothing. For example, ("A1",
		// "7") counts rows with code A1 other than id 7.
		int count = 0;
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		if (!SystemUtil.isNull(code))
			sql += " and code = '" + code.replace("'", "''") + "'";
		if (!SystemUtil.isNull(id))
			sql += " and id != " + Long.parseLong(id);
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	public List<Object> getCkZcByWhere(String wheresql) {
		// wheresql must be empty or start with a space, such as " where id = 5".
		String sql = "select * from XT_CK_ZC " + wheresql;
		return dataBaseService.executeQuery(sql);
	}

}
