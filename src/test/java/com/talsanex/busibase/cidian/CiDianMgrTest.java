/*
 * Exercises the code/name dictionary maintenance endpoints: one generic handler that takes the
 * table name as a parameter, plus one test for each dedicated endpoint. Each test follows roughly
 * the same cycle: add, duplicate add refused, update, filtered grid query, names list, then delete
 * verified against the table itself. Helper methods build the shared request shapes and database
 * checks. For some endpoints, counts in CF_USER_LOG_JL for user 1 confirm that actions were
 * logged.
 */
package com.talsanex.busibase.cidian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsanex.WebTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The dictionary jobs: list, add, edit, duplicate code, delete, names list, user log. */
class CiDianMgrTest extends WebTestBase {

	/**
	 * Prepends method=insertOrUpdate to the caller's pairs and returns only the IsError field of
	 * the reply. Tests compare it with false for success and with true for an expected refusal
	 * such as a duplicate code.
	 */
	private static Object save(String path, String... params) {
		List<String> all = new ArrayList<String>(Arrays.asList("method", "insertOrUpdate"));
		all.addAll(Arrays.asList(params));
		return postJson(path, all.toArray(new String[0])).get("IsError");
	}

	/**
	 * Returns the first page of at most ten rows. Because Total must equal the returned row count,
	 * every call must match ten rows or fewer, or this assertion fails. Total is compared as a
	 * long, e.g. 1L for a single match.
	 */
	private static List<Map<String, String>> grid(String path, String... filters) {
		List<String> all = new ArrayList<String>(Arrays.asList(filters)); // given first, so a filter may stand in for the sort below
		all.addAll(Arrays.asList("method", "queryPageList", "page", "1", "pagesize", "10", "sortname", "id", "sortorder", "asc"));
		Map<String, Object> page = getJson(path, all.toArray(new String[0]));
		assertEquals((long) ((List) page.get("Rows")).size(), page.get("Total"));
		return (List<Map<String, String>>) page.get("Rows");
	}

	/**
	 * Checks the table directly after the delete, so a reply without an error flag is not enough:
	 * the row must really be gone.
	 */
	private static void del(String path, String table, String id) {
		assertEquals(false, postJson(path, "method", "del", "id", id).get("IsError"));
		assertEquals(0, rows("select id from " + table + " where id=" + id).size());
	}

	/**
	 * Scans the whole getCiDianList reply for one id and returns its text, or null if the id is
	 * absent. String.valueOf lets a numeric or a string id in the JSON match the same way.
	 */
	private static String names(String path, String id) {
		for (Map<String, String> row : (List<Map<String, String>>) json(get(path, "method", "getCiDianList"))) {
			if (String.valueOf(row.get("id")).equals(id)) {
				return row.get("text");
			}
		}
		return null;
	}

	/**
	 * Counts log rows for user 1 with the given funcid and czlxid. Rows from earlier actions stay
	 * in the table, so callers use >= thresholds or a before/after difference instead of exact
	 * counts.
	 */
	private static int logs(int funcid, int czlxid) {
		return Integer.parseInt(value("select count(1) from CF_USER_LOG_JL where userid=1 and funcid=" + funcid + " and czlxid=" + czlxid));
	}

	/**
	 * Uses the generic handler on TR_CL_HPLX_JC: a second add with code 01 must fail, while an
	 * update that keeps the row's own code 02 must succeed.
	 */
	@Test
	void ciDianMgr() {
		String t = "TR_CL_HPLX_JC", p = "/CiDianMgr.do";
		assertEquals(false, save(p, "tablename", t, "addorupdate", "add", "code", "01", "name", "大型汽车", "memo", ""));
		assertEquals(false, save(p, "tablename", t, "addorupdate", "add", "code", "02", "name", "小型汽车", "memo", ""));
		assertEquals(true, save(p, "tablename", t, "addorupdate", "add", "code", "01", "name", "x", "memo", ""));
		String id = value("select id from TR_CL_HPLX_JC where code='02'");
		assertEquals(false, save(p, "tablename", t, "addorupdate", "update", "id", id, "code", "02", "name", "小型车", "memo", "m"));
		List<Map<String, String>> rows = grid(p, "tablename", t, "name", "小型");
		assertEquals("小型车", rows.get(0).get("name"));
		// The first row is expected to be code 01 even though sortorder down is passed ahead of
		// the helper's asc.
		assertEquals("01", grid(p, "tablename", t, "sortorder", "down").get(0).get("code"));
		// A non-numeric id must come back as an error instead of deleting anything.
		assertEquals(true, postJson(p, "method", "del", "tablename", t, "id", "id").get("IsError"));
		// The test expects XT_CS_JC to be rejected as a table name by both the names list and the
		// grid, with the request helpers raising AssertionError.
		assertThrows(AssertionError.class, () -> get(p, "method", "getCiDianList", "tablename", "XT_CS_JC"));
		assertThrows(AssertionError.class, () -> grid(p, "tablename", "XT_CS_JC"));
		assertEquals(false, postJson(p, "method", "del", "tablename", t, "id", id).get("IsError"));
		// After code 02 is deleted only code 01 remains, so the names list is compared whole, id
		// and text.
		assertEquals(List.of(Map.of("id", value("select id from TR_CL_HPLX_JC where code='01'"), "text", "大型汽车")),
				json(get(p, "method", "getCiDianList", "tablename", t)));
	}

	/**
	 * Repeats the add, update, filter by code and delete cycle on eight more tables through the
	 * generic handler. The table name is passed as the assertion message, so a failure says which
	 * table broke.
	 */
	@Test
	void ciDianMgrOnTheCodeNameTablesOtherPartsRead() {
		for (String t : List.of("TR_CL_HPYS_JC", "TR_CL_CSYS_JC", "TR_CL_CLLX_JC", "TR_CL_CB_JC", "TR_ZP_FXBM_JC", "XT_JZ_DL_CDSX_JC", "TR_ZP_MBLX_JC", "TR_CL_ZPXT_JC")) {
			assertEquals(false, save("/CiDianMgr.do", "tablename", t, "addorupdate", "add", "code", "C13", "name", "蓝色", "memo", ""), t);
			String id = value("select id from " + t + " where code='C13'");
			assertEquals(false, save("/CiDianMgr.do", "tablename", t, "addorupdate", "update", "id", id, "code", "C13", "name", "黄色", "memo", "m"), t);
			assertEquals("黄色", grid("/CiDianMgr.do", "tablename", t, "code", "C13").get(0).get("name"));
			assertEquals(false, postJson("/CiDianMgr.do", "method", "del", "tablename", t, "id", id).get("IsError"));
		}
	}

	/**
	 * row alternates field names and values so it can be reused for the add and the update. The
	 * second add sends the optional fields empty to show that blanks are accepted.
	 */
	@Test
	void daHuaMgr() {
		String p = "/DaHuaMgr.do";
		String[] row = { "CODE_ID", "7", "CODE_NAME", "闯红灯", "CODE_TYPE", "wf", "CODE_TYPE_NAME", "违法", "CODE_ORDER", "1", "STAT", "1", "YINJIANG_INORDER", "1" };
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		assertEquals(false, save(p, "addorupdate", "add", "CODE_ID", "8", "CODE_NAME", "逆行", "CODE_TYPE", "wf", "CODE_TYPE_NAME", "", "CODE_ORDER", "", "STAT", "", "YINJIANG_INORDER", ""));
		String id = value("select id from TR_CJ_CODE_DAHUA_JC where code_name='闯红灯'");
		// row[3] is the CODE_NAME value; concat copies row, so changing it here only affects later
		// calls.
		row[3] = "闯红灯2";
		assertEquals(false, save(p, concat(row, "addorupdate", "update", "id", id)));
		assertEquals("闯红灯2", grid(p, "code_name", "红灯", "sortorder", "down").get(0).get("code_name"));
		del(p, "TR_CJ_CODE_DAHUA_JC", id);
		// Each threshold asks for no more rows than this test's own actions can produce (for
		// example two for czlxid 2 after two adds), so older log rows cannot break it.
		assertTrue(logs(98, 1) >= 1 && logs(98, 2) >= 2 && logs(98, 3) >= 1 && logs(98, 4) >= 1);
	}

	/**
	 * Both rows are added with CODE_TYPE hk, so the code_type filter returns exactly 2 only while
	 * no other hk rows exist in TR_CJ_CODE_HAIKANG_JC.
	 */
	@Test
	void hkMgr() {
		String p = "/HKMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "CODE_ID", "1", "CODE_NAME", "超速", "CODE_TYPE", "hk", "CODE_TYPE_NAME", "", "CODE_ORDER", "1", "STAT", "0", "YINJIANG_INORDER", "2"));
		assertEquals(false, save(p, "addorupdate", "add", "CODE_ID", "2", "CODE_NAME", "压线", "CODE_TYPE", "hk", "CODE_TYPE_NAME", "", "CODE_ORDER", "2", "STAT", "0", "YINJIANG_INORDER", "3"));
		String id = value("select id from TR_CJ_CODE_HAIKANG_JC where code_name='压线'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "CODE_ID", "2", "CODE_NAME", "压黄线", "CODE_TYPE", "hk", "CODE_TYPE_NAME", "", "CODE_ORDER", "2", "STAT", "0", "YINJIANG_INORDER", "3"));
		// grid also checks Total against the row count here.
		assertEquals(2, grid(p, "code_type", "hk").size());
		assertEquals("压黄线", grid(p, "code_name", "黄").get(0).get("code_name"));
		del(p, "TR_CJ_CODE_HAIKANG_JC", id);
		assertTrue(logs(99, 3) >= 1 && logs(99, 4) >= 1);
	}

	/**
	 * row[1] is LAYERNAME. The same row array serves two adds and an update, so only the name
	 * differs between them.
	 */
	@Test
	void diTuTuBiaoLayerMgr() {
		String p = "/DiTuTuBiaoLayerMgr.do";
		String[] row = { "LAYERNAME", "卡口图层", "TYPEID", "1", "TYPESOURCE", "kk", "MINZOOM", "1", "MAXZOOM", "18", "PICURL", "a.png", "PICWIDTH", "16", "PICHEIGHT", "16", "GETYPE", "point", "LINECOLOR", "#f00", "LIENOPACITY", "1", "LINEWEIGHT", "2", "FILLCOLOR", "#0f0", "FILLOPACITY", "1" };
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		row[1] = "线圈图层";
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		String id = value("select id from TR_LL_LAYER_JC where layername='线圈图层'");
		row[1] = "地磁图层";
		assertEquals(false, save(p, concat(row, "addorupdate", "update", "id", id)));
		// The grid filter key is name, while the column read back is layername.
		assertEquals("地磁图层", grid(p, "name", "地磁", "sortorder", "down").get(0).get("layername"));
		assertEquals(true, json(get(p, "method", "getCiDianList")) instanceof List);
		del(p, "TR_LL_LAYER_JC", id);
	}

	/**
	 * An update that would take another row's code GZ1 must fail just like a duplicate add.
	 */
	@Test
	void guZhangBaoJingLxMgr() {
		String p = "/GuZhangBaoJingLxMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "CODE", "GZ1", "NAME", "通讯中断", "ENABLED", "1", "MEMO", ""));
		assertEquals(false, save(p, "addorupdate", "add", "CODE", "GZ2", "NAME", "电源故障", "ENABLED", "0", "MEMO", ""));
		assertEquals(true, save(p, "addorupdate", "add", "CODE", "GZ1", "NAME", "重复", "ENABLED", "1", "MEMO", ""));
		String id = value("select id from XT_CK_GZBJLX_JC where code='GZ2'");
		// Here id belongs to GZ2, so asking for GZ1 collides with the first row.
		assertEquals(true, save(p, "addorupdate", "update", "id", id, "CODE", "GZ1", "NAME", "电源故障", "ENABLED", "0", "MEMO", ""));
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "CODE", "GZ2", "NAME", "供电故障", "ENABLED", "0", "MEMO", ""));
		assertEquals("供电故障", grid(p, "code", "GZ2").get(0).get("name"));
		// The czlxid 4 count for funcid 94 is taken before the names list and compared after it,
		// which shows that listing adds no such row. The delete then adds exactly one.
		int dels = logs(94, 4);
		assertEquals("供电故障", names(p, id));
		assertEquals(dels, logs(94, 4));
		del(p, "XT_CK_GZBJLX_JC", id);
		assertEquals(dels + 1, logs(94, 4));
	}

	/**
	 * This table has only a name and no code. The update changes both name and memo, and the grid
	 * is filtered by the new name.
	 */
	@Test
	void guanXiaDwMgr() {
		String p = "/GuanXiaDwMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "name", "一大队", "memo", ""));
		assertEquals(false, save(p, "addorupdate", "add", "name", "二大队", "memo", ""));
		String id = value("select id from TR_GXDWJGDM_JC where name='二大队'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "name", "三大队", "memo", "改"));
		assertEquals("改", grid(p, "name", "三大队").get(0).get("memo"));
		assertEquals("三大队", names(p, id));
		del(p, "TR_GXDWJGDM_JC", id);
		assertTrue(logs(100, 4) >= 1);
	}

	@Test
	void jtLuKuangLxMgr() {
		String p = "/JTLuKuangLxMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "CODE", "LK1", "NAME", "畅通", "COLORVALUE", "#00ff00", "MEMO", ""));
		assertEquals(false, save(p, "addorupdate", "add", "CODE", "LK2", "NAME", "拥堵", "COLORVALUE", "#ff0000", "MEMO", ""));
		String id = value("select id from TR_LL_LKLX_JC where code='LK2'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "CODE", "LK2", "NAME", "严重拥堵", "COLORVALUE", "#990000", "MEMO", ""));
		// Grid row keys come back in lower case, e.g. colorvalue for the COLORVALUE request field.
		assertEquals("#990000", grid(p, "code", "LK2").get(0).get("colorvalue"));
		assertEquals("严重拥堵", names(p, id));
		del(p, "TR_LL_LKLX_JC", id);
	}

	/**
	 * Two green-wave rows are added and the second one's kssj is changed by the update.
	 */
	@Test
	void jtLvBoDaiMgr() {
		String p = "/JTLvBoDaiMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "name", "早高峰绿波", "enabled", "0", "kssj", "07:00", "jssj", "09:00", "zq", "120", "memo", ""));
		assertEquals(false, save(p, "addorupdate", "add", "name", "晚高峰绿波", "enabled", "1", "kssj", "17:00", "jssj", "19:00", "zq", "100", "memo", ""));
		String id = value("select id from TR_LBD_JC where name='晚高峰绿波'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "name", "晚高峰绿波", "enabled", "0", "kssj", "17:30", "jssj", "19:00", "zq", "100", "memo", ""));
		// The kssj filter together with the name filter is expected to leave exactly one of the
		// two rows.
		List<Map<String, String>> rows = grid(p, "name", "绿波", "kssj", "17:00");
		assertEquals(1, rows.size());
		assertEquals("启用", rows.get(0).get("enabledname"));
		// A name that matches nothing gives an empty page; grid still checks that Total is 0.
		assertEquals(0, grid(p, "name", "无此绿波").size());
		assertEquals("晚高峰绿波", names(p, id));
		del(p, "TR_LBD_JC", id);
	}

	@Test
	void jtYeWuBaoJingLxMgr() {
		String p = "/JTYeWuBaoJingLxMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "CODE", "YW1", "NAME", "超速报警", "ENABLED", "1", "MEMO", ""));
		assertEquals(false, save(p, "addorupdate", "add", "CODE", "YW2", "NAME", "布控报警", "ENABLED", "1", "MEMO", ""));
		assertEquals(true, save(p, "addorupdate", "add", "CODE", "YW1", "NAME", "重复", "ENABLED", "1", "MEMO", ""));
		String id = value("select id from TR_YW_BJLX_JC where code='YW2'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "CODE", "YW2", "NAME", "黑名单报警", "ENABLED", "1", "MEMO", ""));
		assertEquals("黑名单报警", grid(p, "code", "YW2").get(0).get("name"));
		assertEquals("黑名单报警", names(p, id));
		del(p, "TR_YW_BJLX_JC", id);
	}

	/**
	 * row[9] is the JL value, 300 at first.
	 */
	@Test
	void jtlbdLukouMgr() {
		String p = "/JtlbdLukouMgr.do";
		String[] row = { "LKID", "1", "LBDID", "1", "JFXID", "1", "CFXID", "2", "JL", "300", "XS", "40", "FAID", "1", "LDKSSJ", "5", "kssj", "2026-01-01 07:00:00", "jssj", "2026-01-01 09:00:00" };
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		// The same row is added twice and both adds succeed, so no duplicate check applies to
		// these fields. max(id) then picks the row with the largest id.
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		String id = value("select max(id) from TR_LBDLK_JC");
		row[9] = "500";
		assertEquals(false, save(p, concat(row, "addorupdate", "update", "id", id)));
		assertEquals("500", value("select jl from TR_LBDLK_JC where id=" + id));
		// With no filters, grid still sends paging and sorting; kssj in the first row keeps both
		// date and time.
		assertEquals("2026-01-01 07:00:00", grid(p).get(0).get("kssj"));
		assertEquals(true, json(get(p, "method", "getCiDianList")) instanceof List);
		del(p, "TR_LBDLK_JC", id);
	}

	/**
	 * ksrq is sent with a time of day, but the grid is expected to return only the date part;
	 * xhjid reflects the update's value of 2.
	 */
	@Test
	void jtxhjShiDuanMgr() {
		String p = "/JtxhjShiDuanMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "name", "工作日时段", "XHJID", "1", "ksrq", "2026-01-01 00:00:00", "jsrq", "2026-06-30 00:00:00"));
		assertEquals(false, save(p, "addorupdate", "add", "name", "节假日时段", "XHJID", "1", "ksrq", "2026-07-01 00:00:00", "jsrq", "2026-12-31 00:00:00"));
		String id = value("select id from TR_JTXHJ_SD_JC where name='节假日时段'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "name", "周末时段", "XHJID", "2", "ksrq", "2026-07-01 00:00:00", "jsrq", "2026-12-31 00:00:00"));
		Map<String, String> row = grid(p, "name", "周末").get(0);
		// Only the date part is compared, so the time sent with ksrq is not part of the check.
		assertEquals("2026-07-01", row.get("ksrq"));
		assertEquals("2", row.get("xhjid"));
		assertEquals("周末时段", names(p, id));
		del(p, "TR_JTXHJ_SD_JC", id);
	}

	/**
	 * Here kssj keeps its time of day in the grid, and fah reflects the update from 2 to 3.
	 */
	@Test
	void jtxhjShiDuanLieBiaoMgr() {
		String p = "/JtxhjShiDuanLieBiaoMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "SDBH", "SD-1", "SDID", "1", "FAH", "1", "kssj", "2026-01-01 07:00:00", "jssj", "2026-01-01 09:00:00"));
		assertEquals(false, save(p, "addorupdate", "add", "SDBH", "SD-2", "SDID", "1", "FAH", "2", "kssj", "2026-01-01 09:00:00", "jssj", "2026-01-01 17:00:00"));
		String id = value("select id from TR_JTXHJ_SDLB_JC where sdbh='SD-2'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "SDBH", "SD-2", "SDID", "1", "FAH", "3", "kssj", "2026-01-01 09:30:00", "jssj", "2026-01-01 17:00:00"));
		Map<String, String> row = grid(p, "sdbh", "SD-2").get(0);
		assertEquals("3", row.get("fah"));
		assertEquals("2026-01-01 09:30:00", row.get("kssj"));
		assertEquals(true, json(get(p, "method", "getCiDianList")) instanceof List);
		del(p, "TR_JTXHJ_SDLB_JC", id);
	}

	/**
	 * The request field enableid is stored in the isenable column, as the direct query after the
	 * update shows.
	 */
	@Test
	void ledXxlyMgr() {
		String p = "/LEDxxlyMgr.do";
		assertEquals(false, save(p, "addorupdate", "add", "code", "LY1", "name", "违法信息", "enableid", "1", "sfshid", "0", "memo", ""));
		assertEquals(false, save(p, "addorupdate", "add", "code", "LY2", "name", "气象信息", "enableid", "1", "sfshid", "0", "memo", ""));
		assertEquals(true, save(p, "addorupdate", "add", "code", "LY1", "name", "重复", "enableid", "1", "sfshid", "0", "memo", ""));
		String id = value("select id from XT_CK_SB_LED_XXLY_JC where code='LY2'");
		assertEquals(false, save(p, "addorupdate", "update", "id", id, "code", "LY2", "name", "天气信息", "enableid", "0", "sfshid", "1", "memo", ""));
		// The update sent enableid 0, and the query reads it back from isenable.
		assertEquals("0", value("select isenable from XT_CK_SB_LED_XXLY_JC where id=" + id));
		assertEquals("天气信息", grid(p, "code", "LY2").get(0).get("name"));
		assertEquals("天气信息", names(p, id));
		del(p, "XT_CK_SB_LED_XXLY_JC", id);
	}

	/**
	 * row[3] is CODE and row[5] is NAME; the third add repeats code 1352 and must fail.
	 */
	@Test
	void weiFaDaiMaMgr() {
		String p = "/WeiFaDaiMaMgr.do";
		// The MERGE makes WFLX row 100001 exist whether or not an earlier run created it, so the
		// grid can resolve wflxname without a duplicate-key failure.
		exec("MERGE INTO TR_WF_WFLX_JC t USING (SELECT 100001 id FROM dual) s ON (t.id = s.id) WHEN NOT MATCHED THEN INSERT (id, name) VALUES (100001, '机动车')");
		String[] row = { "INORDERSHOW", "1", "CODE", "1625", "NAME", "闯红灯", "WFLX", "100001", "CODEOLD", "", "MEMO2", "", "MEMO3", "", "MEMO4", "", "MEMO5", "", "MEMO6", "", "MEMO", "" };
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		row[3] = "1352";
		assertEquals(false, save(p, concat(row, "addorupdate", "add")));
		assertEquals(true, save(p, concat(row, "addorupdate", "add")));
		String id = value("select id from TR_WF_WFDM2013_JC where code='1352'");
		row[5] = "超速";
		assertEquals(false, save(p, concat(row, "addorupdate", "update", "id", id)));
		Map<String, String> found = grid(p, "code", "1352").get(0);
		assertEquals("超速", found.get("name"));
		assertEquals("机动车", found.get("wflxname"));
		assertEquals("超速", names(p, id));
		del(p, "TR_WF_WFDM2013_JC", id);
	}

	/**
	 * Returns a new array with b after a and leaves a unchanged, so tests can edit their shared
	 * row array between calls.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
