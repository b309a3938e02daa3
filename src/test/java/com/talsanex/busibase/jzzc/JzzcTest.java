/*
 * Drives the management endpoints for a tree of road nodes kept in XT_JZ_ZC: areas, roads,
 * segments, directions, lanes and intersections, plus capture channels. Every change goes through
 * an HTTP post and is then checked straight in the database or through a list endpoint. A node's
 * sid joins the root part '01' with the code of each ancestor and its own, so renaming a code must
 * rewrite the sid of the whole subtree; several tests trace this. Each test uses its own code
 * range (1501, 1503, ...) so the tests don't see each other's rows in the shared database.
 */
package com.talsanex.busibase.jzzc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JzzcTest extends WebTestBase {
	/**
	 * Returns the reply's IsError flag, so assertEquals(false, ...) means the call succeeded.
	 */
	private static Object error(String path, String... params) {
		return postJson(path, params).get("IsError");
	}

	private static String id(String code) {
		// The code is spliced into the SQL; the tests read a null result as "no such node".
		return value("select id from XT_JZ_ZC where code='" + code + "'");
	}

	private static List<Map<String, Object>> rowsOf(Object page) {
		return (List<Map<String, Object>>) ((Map) page).get("Rows");
	}

	/** 根下的区域和一条道路（luduan 个路段，每段 ldsxx=1 分上下行，每向 dxcds 条车道） */
	private static void areaAndRoad(String area, String road, String luduan, String dxcds) {
		// Both calls must succeed, because callers look the nodes up by code next and the road's
		// parentid needs the area's id.
		assertEquals(false, error("/quYuGl.do", "method", "insertOrUpdateQy", "addorupdate", "add", "code", area, "name", "区域" + area, "jzzclxid", "2", "parentid", "1", "deptid", "1", "memo", ""));
		assertEquals(false, error("/daoluGl.do", "method", "insertOrUpdateDl", "addOrUpdate", "add", "code", road, "name", "道路" + road, "changdu", "1000", "jzzclxid", "3",
				"parentid", id(area), "deptid", "1", "memo", "", "luduan", luduan, "ldsxx", "1", "dxcds", dxcds));
	}

	@Test
	void areasAndSidOfSubtreeOnCodeChange() {
		// One segment, one lane per direction, so the road gets segment 1511001, direction
		// 1511001001 and lane 1511001001001.
		areaAndRoad("1501", "1511", "1", "1");
		String qy = id("1501");
		assertTrue(rowsOf(getJson("/quYuGl.do", "method", "queryQuYuTree")).stream().anyMatch(r -> qy.equals(r.get("id"))));
		// A second add with the existing code 1501 is refused.
		assertEquals(true, error("/quYuGl.do", "method", "insertOrUpdateQy", "addorupdate", "add", "code", "1501", "name", "x", "jzzclxid", "2", "parentid", "1", "deptid", "1", "memo", ""));
		// Renames the area from 1501 to 1502; oldcode lets the server find and rewrite the
		// descendants' sids.
		assertEquals(false, error("/quYuGl.do", "method", "insertOrUpdateQy", "addorupdate", "update", "id", qy, "oldcode", "1501", "code", "1502", "name", "区域二", "jzzclxid", "2", "parentid", "1", "deptid", "1", "memo", "m"));
		assertEquals("0115021511", value("select sid from XT_JZ_ZC where code='1511'"));
		// Worked example: root 01, area 1502, road 1511, segment 1511001, direction 1511001001,
		// then lane 1511001001001 all join in order.
		assertEquals("0115021511" + "1511001" + "1511001001" + "1511001001001", value("select sid from XT_JZ_ZC where code='1511001001001'"));
		// The area still has the road below it; the delete is expected to succeed anyway and
		// remove the XT_JZ_QY row.
		assertEquals(false, error("/quYuGl.do", "method", "delQy", "jzid", qy, "id", qy));
		assertEquals(null, value("select id from XT_JZ_QY where id=" + qy));
	}

	@Test
	void roadsGenerateSegmentsLinesLanes() {
		// Two segments, two lanes per direction: each segment is 1000/2 = 500 long, there are 2×2
		// = 4 directions and 4×2 = 8 lanes.
		areaAndRoad("1503", "1521", "2", "2");
		String dl = id("1521");
		assertEquals(List.of(Map.of("n", "2", "len", "500")), rows("select count(1) n, max(ld.changdu) len from XT_JZ_ZC jz join XT_JZ_DL_LD ld on ld.id=jz.id where jz.parentid=" + dl + " and jz.jzzclxid=4"));
		// The prefix is root, area, road, then the '1521' that starts every generated segment
		// code, so it matches every node below the road's segments.
		assertEquals("4", value("select count(1) from XT_JZ_ZC jz join XT_JZ_DL_LD_SXX s on s.id=jz.id where jz.sid like '01150315211521%'"));
		assertEquals("8", value("select count(1) from XT_JZ_ZC jz join XT_JZ_DL_LD_SXX_CD c on c.id=jz.id where jz.sid like '01150315211521%'"));
		// With luduan 0 and dxcds 0 the road gets no children, which lets the batch delete below
		// remove it.
		assertEquals(false, error("/daoluGl.do", "method", "insertOrUpdateDl", "addOrUpdate", "add", "code", "1522", "name", "道路二", "changdu", "300", "jzzclxid", "3", "parentid", id("1503"), "deptid", "1", "memo", "", "luduan", "0", "ldsxx", "1", "dxcds", "0"));
		assertEquals(true, error("/daoluGl.do", "method", "insertOrUpdateDl", "addOrUpdate", "add", "code", "1522", "name", "x", "changdu", "1", "jzzclxid", "3", "parentid", id("1503"), "deptid", "1", "luduan", "0", "ldsxx", "1", "dxcds", "0"));
		// The road's code changes to 1523, but the generated children keep codes that begin with
		// 1521; only their sids change.
		assertEquals(false, error("/daoluGl.do", "method", "insertOrUpdateDl", "addOrUpdate", "update", "id", dl, "oldcode", "1521", "code", "1523", "name", "道路一", "changdu", "1000", "jzzclxid", "3", "parentid", id("1503"), "deptid", "1", "memo", ""));
		assertEquals("0115031523152100215210020021521002002002", value("select sid from XT_JZ_ZC where code='1521002002002'"));
		// treesid '011503' is the area's sid, so both roads under it match; sorting by code puts
		// 1522 first.
		Map<String, Object> page = getJson("/daoluGl.do", "method", "getDaoLuListPage", "treesid", "011503", "page", "1", "pagesize", "10", "sortname", "code", "sortorder", "asc");
		assertEquals(2L, page.get("Total"));
		assertEquals(List.of("1522", "300"), List.of(rowsOf(page).get(0).get("code"), rowsOf(page).get(0).get("changdu")));
		assertEquals(Map.of("Rows", List.of(), "Total", 0L), getJson("/daoluGl.do", "method", "getDaoLuListPage", "treesid", "011503", "code", "1529", "page", "1", "pagesize", "10"));
		assertTrue(((List<Map>) json(get("/daoluGl.do", "method", "queryJzTree"))).stream().anyMatch(r -> id("1503").equals(r.get("id"))));
		// Roads are deleted one by one: 1522 has no segments and goes, while dl still has segments
		// and stays, and the message counts both outcomes.
		assertEquals("1条道路删除成功！1条道路下存在路段,不能删除！", postJson("/daoluGl.do", "method", "deleteDaoLu", "dlItems", dl + "," + id("1522")).get("Message"));
		assertEquals(dl, id("1523"));
	}

	@Test
	void segmentsAndLines() {
		// No generated children, so segments and directions are added by hand below.
		areaAndRoad("1504", "1531", "0", "0");
		String dl = id("1531"), p = "/luDuanGl.do";
		// The road is 1000 long; a 1100 segment is refused and the same request with 400 passes.
		assertEquals(true, error(p, "method", "insertOrUpdateLuDuan", "addorupdate", "add", "code", "1532", "name", "路段B", "parentid", dl, "jzzclxid", "4", "deptid", "1", "memo", "", "changdu", "1100", "ldsxx", "2", "dxcds", "1"));
		// ldsxx 2 and dxcds 1 generate children; child 1532001 gets the name 上行.
		assertEquals(false, error(p, "method", "insertOrUpdateLuDuan", "addorupdate", "add", "code", "1532", "name", "路段B", "parentid", dl, "jzzclxid", "4", "deptid", "1", "memo", "", "changdu", "400", "ldsxx", "2", "dxcds", "1"));
		String ld = id("1532");
		assertEquals("上行", value("select name from XT_JZ_ZC where code='1532001'"));
		assertEquals(false, error(p, "method", "insertOrUpdateSxx", "addorupdate", "add", "code", "1533", "name", "", "parentid", ld, "jzzclxid", "5", "deptid", "1", "memo", "", "sxxid", "2", "fxid", "2"));
		// After 1533 was added with sxxid 2, a second direction with the same sxxid under this
		// segment is refused with this message.
		assertEquals("当前道路已存在上下行,请勿重复添加！", postJson(p, "method", "insertOrUpdateSxx", "addorupdate", "add", "code", "1534", "name", "", "parentid", ld, "jzzclxid", "5", "deptid", "1", "sxxid", "2", "fxid", "2").get("Message"));
		// Renaming the segment to 1535 rewrites its child's sid, as the next check shows.
		assertEquals(false, error(p, "method", "insertOrUpdateLuDuan", "addorupdate", "update", "id", ld, "oldcode", "1532", "code", "1535", "name", "路段B", "parentid", dl, "jzzclxid", "4", "deptid", "1", "memo", "", "oldchangdu", "400", "changdu", "300"));
		assertEquals("01150415311535" + "1533", value("select sid from XT_JZ_ZC where code='1533'"));
		List<Map<String, Object>> lds = rowsOf(getJson(p, "method", "getLuDuanList", "treesid", "01150415311535"));
		assertEquals(List.of("1535", "300"), List.of(lds.get(0).get("code"), lds.get(0).get("changdu")));
		String sxx = id("1533");
		// Changes the code to 1536 and fxid to 1 with a blank name; the stored name 下行 is expected
		// to follow sxxid 2.
		assertEquals(false, error(p, "method", "insertOrUpdateSxx", "addorupdate", "update", "id", sxx, "oldcode", "1533", "code", "1536", "name", "", "parentid", ld, "jzzclxid", "5", "deptid", "1", "memo", "", "sxxid", "2", "oldsxxid", "2", "fxid", "1"));
		assertEquals(List.of(Map.of("sid", "011504153115351536", "name", "下行", "fxid", "1")), rows("select jz.sid, jz.name, s.fxid from XT_JZ_ZC jz join XT_JZ_DL_LD_SXX s on s.id=jz.id where jz.id=" + sxx));
		// A segment that still has directions is refused, and the message counts zero deletions.
		assertEquals("0个路段删除成功！1个路段下存在上下行，不能直接删除！", postJson(p, "method", "delLuDuan", "ldItems", ld).get("Message"));
		assertEquals("1个上下行删除成功！", postJson(p, "method", "delSxx", "sxxItems", sxx).get("Message"));
		assertEquals(List.of(Map.of("id", "1", "text", "上行"), Map.of("id", "2", "text", "下行")), json(get(p, "method", "getSxxList")));
	}

	@Test
	void lanes() {
		// The road gets segment 1541001 with directions 1541001001 and 1541001002, each with one
		// generated lane.
		areaAndRoad("1505", "1541", "1", "1");
		String sxx = id("1541001002"), p = "/ceDaoGl.do";
		// The generated lane already holds cdsxid 1 under this direction, so the add is refused;
		// cdsxid 3 is free next.
		assertEquals("该车道已存在！", postJson(p, "method", "insertOrUpdateCheDao", "addorupdate", "add", "code", "1542", "name", "", "parentid", sxx, "jzzclxid", "6", "deptid", "1", "memo", "", "cdsxid", "1").get("Message"));
		assertEquals(false, error(p, "method", "insertOrUpdateCheDao", "addorupdate", "add", "code", "1542", "name", "", "parentid", sxx, "jzzclxid", "6", "deptid", "1", "memo", "", "cdsxid", "3"));
		String cd = id("1542");
		// oldcdsxid goes with the new cdsxid 4 so the old value can be told apart on update.
		assertEquals(false, error(p, "method", "insertOrUpdateCheDao", "addorupdate", "update", "id", cd, "oldcode", "1542", "code", "1543", "name", "车道4", "parentid", sxx, "jzzclxid", "6", "deptid", "1", "memo", "", "cdsxid", "4", "oldcdsxid", "3"));
		Map<String, Object> lanes = getJson(p, "method", "getCheDaoList", "treesid", "0115051541");
		// cdnum counts lanes under the road: one generated lane in each of two directions plus the
		// added one, 1+1+1 = 3.
		assertEquals(3L, lanes.get("cdnum"));
		assertEquals(List.of("4", "0115051541" + "1541001" + "1541001002" + "1543"), rowsOf(lanes).stream().filter(r -> cd.equals(r.get("id"))).map(r -> List.of(r.get("cdsxid"), r.get("sid"))).findFirst().get());
		assertEquals(2L, getJson(p, "method", "getSxxList", "treesid", "0115051541").get("sxxnum"));
		assertEquals(false, error(p, "method", "delCheDao", "cdItems", cd));
		assertEquals(null, value("select id from XT_JZ_DL_LD_SXX_CD where id=" + cd));
		assertEquals(4, ((List) json(get(p, "method", "getCheDao"))).size());
		assertEquals(Map.of("id", "2", "text", "西向东"), ((List) json(get(p, "method", "getFxList"))).get(1));
	}

	@Test
	void intersectionsCreateTheirDevices() {
		areaAndRoad("1506", "1551", "2", "1");
		// pids lists the selected segments as 'id,n,n' entries joined by ';'.
		String ld1 = id("1551001"), ld2 = id("1551002"), pids = ld1 + ",1,1;" + ld2 + ",2,2", p = "/lukouGl.do";
		// The summary joins the segment names with commas and derives the three device counts from
		// the selection.
		assertEquals(Map.of("ldname", "路段1,路段2", "xhdz", "2", "sxj", "2", "dc", "4"), getJson(p, "method", "getCkData", "pids", pids));
		// Adding the intersection also creates devices in XT_CK_ZC linked back through jzzcid, in
		// the numbers that the group fields give.
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "1552", "name", "T5路口", "parentid", id("1506"), "deptid", "1", "jd", "120.1", "wd", "30.2",
				"memo", "", "pids", pids, "ztid", "1", "enabledid", "0", "xhjgroup", "1", "xhdgroup", "2", "sxjgroup", "2", "dici", "5"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "1552", "name", "x", "parentid", id("1506"), "deptid", "1", "jd", "1", "wd", "1", "pids", pids, "xhjgroup", "0", "xhdgroup", "0", "sxjgroup", "0", "dici", "0"));
		String lk = id("1552");
		// The device of kind 2 gets its own sid, and its children must use that sid as their
		// prefix.
		String xhj = value("select id from XT_CK_ZC where jzzcid=" + lk + " and ckzclxid=2");
		assertEquals("010202" + xhj, value("select sid from XT_CK_SB where id=" + xhj));
		// Two children, matching xhdgroup 2.
		assertEquals("2", value("select count(1) from XT_CK_ZC ck join XT_CK_SB_HLDZ h on h.id=ck.id where ck.parentid=" + xhj + " and ck.sid like '010202" + xhj + "%'"));
		// Two devices in XT_CK_SB_SP_SXJ, matching sxjgroup 2.
		assertEquals("2", value("select count(1) from XT_CK_ZC ck join XT_CK_SB_SP_SXJ s on s.id=ck.id where ck.jzzcid=" + lk + " and ck.ckzclxid=5 and ck.sid like '010305%'"));
		// This device of kind 9 also gets an XT_CK_ZC_TREE row under parent 8, and its five
		// children match dici 5.
		String lyq = value("select id from XT_CK_ZC where jzzcid=" + lk + " and ckzclxid=9");
		assertEquals(List.of(Map.of("sid", "01030404" + lyq, "parentid", "8")), rows("select sid, parentid from XT_CK_ZC_TREE where id=" + lyq));
		assertEquals("5", value("select count(1) from XT_CK_ZC ck join XT_CK_SB_DC d on d.id=ck.id where ck.parentid=" + lyq + " and ck.sid like '01030404" + lyq + "%'"));
		Map<String, Object> page = getJson(p, "method", "getLuKouPage", "treesid", "011506", "page", "1", "pagesize", "10", "sortname", "code", "sortorder", "asc");
		assertEquals(List.of(1L, "正常"), List.of(page.get("Total"), rowsOf(page).get(0).get("zt")));
		assertTrue(((List<Map>) json(get(p, "method", "getDataBynode"))).stream().anyMatch(r -> ld2.equals(r.get("id"))));
		assertTrue(((List<Map>) json(get(p, "method", "queryJzTree"))).stream().anyMatch(r -> id("1506").equals(r.get("id"))));
		// With isupdate 1 this renames to 1553, moves the coordinates and narrows pids to one
		// segment.
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "isupdate", "1", "id", lk, "oldcode", "1552", "code", "1553", "name", "T5路口一", "parentid", id("1506"),
				"jzzclxid", "7", "deptid", "1", "jd", "121", "wd", "31", "memo", "", "pids", ld1 + ",1,1", "ztid", "1", "enabledid", "0"));
		assertEquals(Map.of("ldname", "路段1", "pids", ld1 + ",1,1"), getJson(p, "method", "getLkZcData", "lkkkid", lk));
		// The new code reaches the intersection's sid, and the device created earlier takes the
		// new jd of 121.
		assertEquals(List.of(Map.of("sid", "0115061553", "jd", "121")), rows("select j.sid, c.jd from XT_JZ_ZC j, XT_CK_ZC c where j.id=" + lk + " and c.id=" + xhj));
		// Deleting the intersection must also remove its devices, their children and the tree row,
		// as the next two checks show.
		assertEquals(false, error(p, "method", "deleteLuKou", "lkItems", lk));
		assertEquals("0", value("select count(1) from XT_CK_ZC where jzzcid=" + lk + " or parentid in (" + xhj + "," + lyq + ")"));
		assertEquals(null, value("select id from XT_CK_ZC_TREE where id=" + lyq));
		// 两台信号机、灯组多于所选路段
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "1554", "name", "T5路口二", "parentid", id("1506"), "deptid", "1", "jd", "120", "wd", "30",
				"memo", "", "pids", ld1 + ",1,1", "ztid", "1", "enabledid", "0", "xhjgroup", "2", "xhdgroup", "2", "sxjgroup", "0", "dici", "0"));
		String lk2 = id("1554");
		// Two kind-2 devices are created, and their kind-4 children add up to 2, the xhdgroup
		// value.
		assertEquals(List.of(Map.of("n", "2", "hldz", "2")), rows("select count(1) n, sum((select count(1) from XT_CK_ZC h where h.parentid=ck.id and h.ckzclxid=4)) hldz from XT_CK_ZC ck where ck.jzzcid=" + lk2 + " and ck.ckzclxid=2"));
		assertEquals(false, error(p, "method", "deleteLuKou", "lkItems", lk2));
		// With both intersections gone, the area's page is empty and Total is 0.
		assertEquals(Map.of("Rows", List.of(), "Total", 0L), getJson(p, "method", "getLuKouPage", "treesid", "011506", "page", "1", "pagesize", "10"));
	}

	@Test
	void captureChannels() {
		String p = "/LkkkCJTDMgr.do";
		assertEquals(false, error(p, "method", "insertOrUpdate", "addorupdate", "add", "cjdbh", "T5CJ1", "cjdz", "T5地址1", "cdid", "1", "used", "1", "deptid", "1"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addorupdate", "add", "cjdbh", "T5CJ2", "cjdz", "T5地址2", "cdid", "2", "used", "0", "deptid", "1"));
		String id = value("select id from XT_JZ_LKKK_CJTD where cjdbh='T5CJ2'");
		// Moving T5CJ2 onto the existing code T5CJ1 is refused; the next update, which keeps its
		// own code, passes.
		assertEquals(true, error(p, "method", "insertOrUpdate", "addorupdate", "update", "id", id, "cjdbh", "T5CJ1", "cjdz", "x", "cdid", "2", "deptid", "1"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addorupdate", "update", "id", id, "cjdbh", "T5CJ2", "cjdz", "T5地址二", "cdid", "2", "used", "0", "deptid", "1"));
		Map<String, Object> page = getJson(p, "method", "queryPageList", "page", "1", "pagesize", "10", "sortname", "cjdbh", "sortorder", "asc",
				"condition", "[{\"op\":\"equal\",\"field\":\"cjdbh\",\"value\":\"T5CJ2\",\"type\":\"string\"}]");
		// cdname comes from cdid 2.
		assertEquals(List.of(1L, "T5地址二", "车道2"), List.of(page.get("Total"), rowsOf(page).get(0).get("cjdz"), rowsOf(page).get(0).get("cdname")));
		// cjdz 'T5地址' matches both channels, so this filter matches part of the address.
		assertEquals(2L, getJson(p, "method", "queryPageList", "cjdz", "T5地址", "page", "1", "pagesize", "10", "sortname", "cjdbh", "sortorder", "asc").get("Total"));
		assertEquals(Map.of("Rows", List.of(), "Total", 0L), getJson(p, "method", "queryPageList", "cjdz", "T5无", "page", "1", "pagesize", "10"));
		assertEquals(false, error(p, "method", "del", "id", id));
		// A second delete of the same id reports an error.
		assertEquals(true, error(p, "method", "del", "id", id));
	}
}
