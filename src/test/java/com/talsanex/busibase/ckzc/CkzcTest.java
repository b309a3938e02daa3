/*
 * Tests the device and control-tree endpoints built on XT_CK_ZC and its per-type tables. It relies
 * on tree nodes already in the database, such as 1, 2, 7, 8, 13, 22 and 33, and on their sid paths
 * such as 0102 or 010304. Most tests follow the same sequence: add two devices, refuse a duplicate
 * code, update with a code change, run a filtered page query and delete. After a code change they
 * check that the sid was rebuilt from the parent's sid and the new code. Small helpers keep only
 * the error flag, the page map, one page row, or the node id for a code.
 */
package com.talsanex.busibase.ckzc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CkzcTest extends WebTestBase {
	/**
	 * Every call here goes out as a POST, and only the IsError field is kept.
	 */
	private static Object error(String path, String... params) {
		return postJson(path, params).get("IsError");
	}

	/**
	 * Page queries are also sent as POST; the whole reply is returned so callers can read Total
	 * and Rows.
	 */
	private static Map<String, Object> page(String path, String... params) {
		return postJson(path, params);
	}

	/**
	 * List.get does not check the size first, so a page shorter than expected fails the test with
	 * an index error.
	 */
	private static Map<String, Object> row(Map<String, Object> page, int i) {
		return (Map<String, Object>) ((List) page.get("Rows")).get(i);
	}

	/**
	 * Codes are looked up in XT_CK_ZC, the node table shared by every device type here, so each
	 * test uses codes of its own.
	 */
	private static String id(String code) {
		return value("select id from XT_CK_ZC where code='" + code + "'");
	}

	/**
	 * Expects wwip and wwport from the seeded MQ row, with the port returned as a string.
	 */
	@Test
	void mqServiceRow() {
		Map<String, Object> data = (Map<String, Object>) getJson("/MQ.do", "method", "getMQInfo").get("Data");
		assertEquals("127.0.0.1", data.get("wwip"));
		assertEquals("61616", data.get("wwport"));
	}

	/**
	 * Node 1 is the tree root, marked by parentid -1.
	 */
	@Test
	void controlTreeEditReadBackAndSidOfSubtree() {
		List<Map<String, Object>> tree = (List) getJson("/ckzcTree.do", "method", "queryCkTree").get("Rows");
		assertEquals("-1", tree.stream().filter(r -> "1".equals(r.get("id"))).findFirst().get().get("parentid"));
		assertEquals(false, error("/ckzcTree.do", "method", "ModifyCkTree", "id", "8", "oldcode", "04", "code", "04", "name", "交通流量采集服务",
				"ckzclxid", "8", "parentid", "7", "deptid", "1", "memo", "", "NET_WWIP", "10.4.0.1", "NET_WWWEBPORT", "8088"));
		// The NET_ fields sent with the modify come back in lower case, and NET_WWWEBPORT is read
		// back as net_wwport.
		assertEquals(Map.of("net_wwip", "10.4.0.1", "net_wwport", "8088"), getJson("/ckzcTree.do", "method", "getproperty", "id", "8", "ckzclxid", "8"));
		// Changing node 13's code to 04, the code node 8 kept just above, is expected to be
		// refused.
		assertEquals(true, error("/ckzcTree.do", "method", "ModifyCkTree", "id", "13", "oldcode", "05", "code", "04", "name", "x", "ckzclxid", "11", "parentid", "7", "deptid", "1"));
		// Worked example: child 140001 starts with sid 010305T4N1 under node 13 (code 05). After
		// 13's code becomes 05T4, the expected child sid is 010305T4T4N1: the 05 segment is
		// replaced by 05T4, and the rest, T4N1, is kept.
		exec("INSERT INTO XT_CK_ZC (id, code, name, parentid, sid) VALUES (140001, 'T4N1', 'n', 13, '010305T4N1')");
		assertEquals(false, error("/ckzcTree.do", "method", "ModifyCkTree", "id", "13", "oldcode", "05", "code", "05T4", "name", "大华交通服务", "ckzclxid", "11", "parentid", "7", "deptid", "1", "memo", ""));
		// The node's own sid in XT_CK_ZC_TREE also changes, from 010305 to 010305T4.
		assertEquals("010305T4T4N1", value("select sid from XT_CK_ZC where id=140001"));
		assertEquals("010305T4", value("select sid from XT_CK_ZC_TREE where id=13"));
		// Changes the code back to 05 so the seeded tree is as before, and only then removes the
		// inserted child.
		assertEquals(false, error("/ckzcTree.do", "method", "ModifyCkTree", "id", "13", "oldcode", "05T4", "code", "05", "name", "大华交通服务", "ckzclxid", "11", "parentid", "7", "deptid", "1", "memo", ""));
		exec("DELETE FROM XT_CK_ZC WHERE id=140001");
	}

	/**
	 * Two modems are added under parents 2 and 7; the third add repeats T4M2 and must fail.
	 */
	@Test
	void smsModemsAndSidOnCodeChange() {
		String p = "/DXMMgr.do";
		assertEquals(false, error(p, "method", "insertOrUpdate", "addorupdate", "add", "code", "T4M1", "name", "猫1", "parentid", "2", "deptid", "1", "comno", "COM1", "pn", "138", "jlsj", "2024-01-02 00:00:00"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addorupdate", "add", "code", "T4M2", "name", "猫2", "parentid", "7", "deptid", "1", "comno", "COM2"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addorupdate", "add", "code", "T4M2", "name", "x", "parentid", "7", "deptid", "1"));
		String id = id("T4M1");
		assertEquals(false, error(p, "method", "insertOrUpdate", "addorupdate", "update", "id", id, "ckid", id, "oldCode", "T4M1", "code", "T4M1B", "name", "猫一", "ckzclxid", "40", "parentid", "2", "deptid", "1", "comno", "COM1"));
		// The name filter matches both modems, yet Total is 1 because only the modem under parent
		// 2 falls inside treesid 0102. Its sid is rebuilt as 0102 plus the new code T4M1B.
		Map<String, Object> pg = page(p, "method", "queryPageList", "treesid", "0102", "name", "猫", "page", "1", "pagesize", "10", "sortname", "id", "sortorder", "asc");
		assertEquals(1L, pg.get("Total"));
		assertEquals("0102T4M1B", row(pg, 0).get("sid"));
		assertEquals("0102T4M1B", value("select sid from XT_CK_SB where id=" + id));
		// jlsj was sent with a time and comes back as a date only.
		assertEquals("2024-01-02", row(pg, 0).get("jlsj"));
		assertEquals(List.of(), json(get(p, "method", "getBandRate")));
		assertEquals(false, error(p, "method", "delete", "id", id));
		assertEquals(null, value("select id from XT_CK_SB_DXM where id=" + id));
		// The first node of the modem tree is expected to be the root, id 1.
		assertEquals("1", ((Map) ((List) json(get(p, "method", "queryDxmTree"))).get(0)).get("id"));
	}

	/**
	 * Creates a partition scheme, then two partitions in it. The scheme endpoint uses the
	 * addorupdate key, the partition endpoint addOrUpdate.
	 */
	@Test
	void ledPartitionSchemesAndPartitions() {
		assertEquals(false, error("/fenQuFangAn.do", "method", "insertOrUpdate", "addorupdate", "add", "code", "T4FA1", "name", "T4方案1", "yt", "1", "memo", ""));
		assertEquals(true, error("/fenQuFangAn.do", "method", "insertOrUpdate", "addorupdate", "add", "code", "T4FA1", "name", "x", "yt", "1", "memo", ""));
		String fa = value("select id from XT_CK_SB_LED_FQFA where code='T4FA1'");
		assertEquals(false, error("/fenQuFangAn.do", "method", "insertOrUpdate", "addorupdate", "update", "id", fa, "code", "T4FA1", "name", "T4方案一", "yt", "2", "memo", ""));
		assertEquals("T4方案一", row(page("/fenQuFangAn.do", "method", "queryAllList", "code", "T4FA1", "sortname", "code", "sortorder", "asc"), 0).get("name"));
		String p = "/fenQuFangAnFenQu.do";
		// Each partition points at its scheme through xspfqfaid; a duplicate code within the same
		// scheme is refused.
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "xspfqfaid", fa, "code", "T4FQ1", "name", "分区1", "xskd", "64", "xsgd", "32"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "xspfqfaid", fa, "code", "T4FQ2", "name", "分区2", "xskd", "64", "xsgd", "32"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "xspfqfaid", fa, "code", "T4FQ2", "name", "x"));
		String fq = value("select id from XT_CK_SB_LED_FQFA_FQ where code='T4FQ2'");
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "id", fq, "xspfqfaid", fa, "code", "T4FQ2", "name", "分区二", "xskd", "32"));
		// Sorted by code descending, T4FQ2 comes before T4FQ1, so row 0 is the renamed partition.
		Map<String, Object> pg = page(p, "method", "getFqPage", "faid", fa, "page", "1", "pagesize", "10", "sortname", "code", "sortorder", "desc");
		assertEquals(2L, pg.get("Total"));
		assertEquals("分区二", row(pg, 0).get("name"));
		assertEquals(false, error(p, "method", "deletefq", "id", fq));
		// Deleting the same partition a second time is expected to report an error.
		assertEquals(true, error(p, "method", "deletefq", "id", fq));
		// The scheme delete is expected to succeed even though partition T4FQ1 still points at it.
		assertEquals(false, error("/fenQuFangAn.do", "method", "del", "id", fa));
		assertEquals(null, value("select id from XT_CK_SB_LED_FQFA where id=" + fa));
	}

	/**
	 * Both stations sit under parent 2 and therefore inside treesid 0102. Total 1 shows that the
	 * count follows the name filter and not just the subtree.
	 */
	@Test
	void weatherStationsCountObeysFilter() {
		String p = "/gongLuQiXiangZhan.do";
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4QX1", "name", "T4气象1", "ckzclxid", "16", "parentid", "2", "deptid", "1", "wwip", "1.1.1.1"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4QX2", "name", "T4气象2", "ckzclxid", "16", "parentid", "2", "deptid", "1"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4QX2", "name", "x", "ckzclxid", "16", "parentid", "2", "deptid", "1"));
		String id = id("T4QX2");
		// This endpoint's update identifies the row by ckid alone, with no id or oldCode field,
		// and the code still changes.
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "ckid", id, "code", "T4QX2B", "name", "T4气象二", "ckzclxid", "16", "parentid", "2", "deptid", "1", "wwip", "2.2.2.2"));
		// The sort column is qualified as sb.code, the alias the query uses for the device table.
		Map<String, Object> pg = page(p, "method", "getPage", "treesid", "0102", "name", "T4气象二", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc");
		assertEquals(1L, pg.get("Total"));
		assertEquals("2.2.2.2", row(pg, 0).get("wwip"));
		assertEquals(false, error(p, "method", "delete", "id", id));
		assertEquals(null, value("select id from XT_CK_ZC_FW_GLQXZ where id=" + id));
		// The first entry of querylist is expected to be the root, id 1.
		assertEquals("1", ((Map) ((List) json(get(p, "method", "querylist"))).get(0)).get("id"));
	}

	/**
	 * Adding machine T4XHJ1 is expected to create four child nodes under it.
	 */
	@Test
	void signalMachinesWithLampGroupsThenEdit() {
		String p = "/jiaoTongXinHaoJiGL.do";
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4XHJ1", "name", "T4信号机1", "parentid", "2", "deptid", "1", "tcsj", "2024-01-01", "tcrq", "2024-02-01", "ws", "0"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4XHJ2", "name", "T4信号机2", "parentid", "2", "deptid", "1", "ws", "1"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4XHJ2", "name", "x", "parentid", "2", "deptid", "1"));
		String id = id("T4XHJ1");
		// The child with code T4XHJ10 is a lamp-group row with ckzclxid 4 and angle 0. Its sid is
		// the machine's sid plus its own code: 0102T4XHJ1 followed by T4XHJ10.
		assertEquals(List.of(Map.of("code", "T4XHJ10", "sid", "0102T4XHJ1T4XHJ10", "ckzclxid", "4", "angle", "0")),
				rows("select ck.code, sb.sid, ck.ckzclxid, dz.angle from XT_CK_ZC ck join XT_CK_SB sb on sb.id=ck.id join XT_CK_SB_HLDZ dz on dz.id=ck.id where ck.parentid=" + id + " and sb.code='T4XHJ10'"));
		assertEquals("4", value("select count(1) from XT_CK_ZC where parentid=" + id));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "ckid", id, "oldCode", "T4XHJ1", "code", "T4XHJ1", "name", "T4信号机一", "ckzclxid", "2", "parentid", "2", "deptid", "1", "ws", "0"));
		// The first update keeps the code, the second renames it to T4XHJA. Child T4XHJ13 keeps
		// its own code, but its sid is rebuilt under the new parent code.
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "ckid", id, "oldCode", "T4XHJ1", "code", "T4XHJA", "name", "T4信号机一", "ckzclxid", "2", "parentid", "2", "deptid", "1", "ws", "0"));
		assertEquals("0102T4XHJAT4XHJ13", value("select sid from XT_CK_SB where code='T4XHJ13'"));
		Map<String, Object> pg = page(p, "method", "getPage", "treesid", "0102", "code", "T4XHJA", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc");
		assertEquals(1L, pg.get("Total"));
		// tcrq comes back as the date sent with the first add, because the updates did not send
		// it.
		assertEquals("2024-02-01", row(pg, 0).get("tcrq"));
		assertEquals("1", ((Map) ((List) json(get(p, "method", "queryCkzclist"))).get(0)).get("id"));
		String id2 = id("T4XHJ2");
		assertEquals(false, error(p, "method", "delete", "id", id2));
		assertEquals(null, value("select id from XT_CK_SB_JTXHJ where id=" + id2));
	}

	/**
	 * This endpoint uses the insertOrUpdateSxj and deleteSxj method names; its second camera sits
	 * under parent 33.
	 */
	@Test
	void signalMachinesSecondForm() {
		String p = "/xinHaoJi.do";
		assertEquals(false, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "add", "code", "T4XJ1", "name", "T4甲", "ckzclxid", "2", "parentid", "2", "deptid", "1", "FWQIP", "2.2.2.2"));
		assertEquals(false, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "add", "code", "T4XJ2", "name", "T4乙", "ckzclxid", "2", "parentid", "33", "deptid", "1"));
		assertEquals(true, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "add", "code", "T4XJ2", "name", "x", "ckzclxid", "2", "parentid", "2", "deptid", "1"));
		String id = id("T4XJ1");
		// The update changes the code and FWQIP, and the page below reads it back as lower-case
		// fwqip.
		assertEquals(false, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "update", "ckid", id, "code", "T4XJ1B", "name", "T4甲", "ckzclxid", "2", "parentid", "2", "deptid", "1", "FWQIP", "3.3.3.3"));
		Map<String, Object> pg = page(p, "method", "getSheXiangJiPage", "treesid", "0102", "name", "T4甲", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc");
		assertEquals(1L, pg.get("Total"));
		assertEquals("3.3.3.3", row(pg, 0).get("fwqip"));
		assertEquals("1", ((Map) ((List) json(get(p, "method", "queryCkzclist"))).get(0)).get("id"));
		assertEquals(false, error(p, "method", "deleteSxj", "id", id));
		assertEquals(null, value("select id from XT_CK_ZC where id=" + id));
	}

	/**
	 * Inserts machine node 140101 directly with sid 0102T4XHJ9, so lamp groups and ground loops
	 * attach to it without the machine endpoint creating its own child nodes.
	 */
	@Test
	void lampGroupsAndGroundLoops() {
		exec("INSERT INTO XT_CK_ZC (id, code, name, ckzclxid, parentid, sid) VALUES (140101, 'T4XHJ9', 'm', 2, 2, '0102T4XHJ9')");
		String p = "/xinHaoDengZu.do";
		// Lamp groups name their machine both as xhjid and as parentid.
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "xhjid", "140101", "code", "T4DZ1", "name", "灯组1", "parentid", "140101", "deptid", "1", "angle", "45"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "xhjid", "140101", "code", "T4DZ2", "name", "灯组2", "parentid", "140101", "deptid", "1", "angle", "90"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "xhjid", "140101", "code", "T4DZ2", "name", "x", "parentid", "140101", "deptid", "1"));
		String dz = id("T4DZ1");
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "ckid", dz, "oldCode", "T4DZ1", "code", "T4DZ1B", "name", "灯组一", "parentid", "140101", "deptid", "1", "angle", "10"));
		// Sorted by angle ascending, the renamed group at 10 comes before the one at 90, and its
		// sid is 0102T4XHJ9 plus T4DZ1B.
		Map<String, Object> pg = page(p, "method", "getPage", "xhjid", "140101", "page", "1", "pagesize", "10", "sortname", "angle", "sortorder", "asc");
		assertEquals(2L, pg.get("Total"));
		assertEquals("0102T4XHJ9T4DZ1B", row(pg, 0).get("sid"));
		assertEquals(false, error(p, "method", "delete", "id", id("T4DZ2")));
		p = "/xinHaoJiDiGan.do";
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4DG1", "name", "T4地感1", "parentid", "140101", "deptid", "1", "ws", "0", "tcsj", "2024-01-01"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4DG2", "name", "T4地感2", "parentid", "140101", "deptid", "1", "ws", "1"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4DG2", "name", "x", "parentid", "140101", "deptid", "1"));
		String dg = id("T4DG1");
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "ckid", dg, "oldCode", "T4DG1", "code", "T4DG1B", "name", "T4地感一", "ckzclxid", "10", "parentid", "140101", "deptid", "1", "ws", "1"));
		pg = page(p, "method", "getPage", "name", "T4地感", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc");
		assertEquals(2L, pg.get("Total"));
		// Row 0 by code is T4DG1B, whose ws the update set to 1; both its rebuilt sid and its
		// display name are checked.
		assertEquals(List.of("0102T4XHJ9T4DG1B", "已报警"), List.of(row(pg, 0).get("sid"), row(pg, 0).get("wsname")));
		// A sortorder value of up still gives a page whose Total counts both loops.
		assertEquals(2L, page(p, "method", "getPage", "name", "T4地感", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "up").get("Total"));
		// A non-numeric id must be refused with an error flag.
		assertEquals(true, error(p, "method", "delete", "id", "id"));
		assertEquals(false, error(p, "method", "delete", "id", id("T4DG2")));
		assertEquals(null, value("select id from XT_CK_SB_CLJCQ where id=" + id("T4DG2")));
	}

	/**
	 * Two screens are added under parents 33 and 22 with different sizes and kzfsid values.
	 */
	@Test
	void ledScreensWithDefaultPartitionCountObeysFilter() {
		String p = "/ledPingGl.do";
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4LED1", "name", "T4屏1", "parentid", "33", "deptid", "1", "xskd", "128", "xsgd", "64", "kzfsid", "0"));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4LED2", "name", "T4屏2", "parentid", "22", "deptid", "1", "xskd", "256", "xsgd", "32", "kzfsid", "1"));
		assertEquals(true, error(p, "method", "insertOrUpdate", "addOrUpdate", "add", "code", "T4LED2", "name", "x", "parentid", "22", "deptid", "1", "xskd", "1", "xsgd", "1"));
		String id = id("T4LED1");
		// Adding T4LED1 is expected to create exactly one default partition, fq1, with the
		// screen's width 128 and a qsx of 3968.
		assertEquals(List.of(Map.of("code", "fq1", "xskd", "128", "qsx", "3968")), rows("select code, xskd, qsx from XT_CK_SB_LED_XSFQ where xspid=" + id));
		assertEquals(false, error(p, "method", "insertOrUpdate", "addOrUpdate", "update", "ckid", id, "oldCode", "T4LED1", "code", "T4LED1B", "name", "T4屏一", "ckzclxid", "24", "parentid", "33", "deptid", "1", "xskd", "128", "xsgd", "64", "kzfsid", "1"));
		Map<String, Object> pg = page(p, "method", "getPage", "treesid", "0106", "name", "T4屏", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc");
		assertEquals(2L, pg.get("Total"));
		assertEquals(List.of("0106T4LED1B", "异步"), List.of(row(pg, 0).get("sid"), row(pg, 0).get("kzfsname")));
		// Both screens fall inside treesid 0106, so Total is 2; narrowing to 010607 with the same
		// name filter leaves one.
		assertEquals(1L, page(p, "method", "getPage", "treesid", "010607", "name", "T4屏", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc").get("Total"));
		assertEquals(List.of("1", "33"), ((List<Map>) json(get(p, "method", "queryCkzclist"))).stream().map(r -> r.get("id")).toList());
		assertEquals(false, error(p, "method", "delete", "id", id));
		assertEquals(null, value("select id from XT_CK_SB_LED_XSFQ where xspid=" + id));
	}

	/**
	 * The cameras sit under parents 8 and 7, and only the first falls inside treesid 010304. That
	 * is why Total is 1 although the name filter matches both.
	 */
	@Test
	void flowCamerasCountObeysFilter() {
		String p = "/liuLiangSheXiangJi.do";
		assertEquals(false, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "add", "code", "T4LL1", "name", "T4流量1", "parentid", "8", "deptid", "1", "wwip", "5.5.5.5", "ISSHIPIN", "0"));
		assertEquals(false, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "add", "code", "T4LL2", "name", "T4流量2", "parentid", "7", "deptid", "1", "ISSHIPIN", "1"));
		assertEquals(true, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "add", "code", "T4LL2", "name", "x", "parentid", "7", "deptid", "1"));
		String id = id("T4LL1");
		assertEquals(false, error(p, "method", "insertOrUpdateSxj", "addOrUpdate", "update", "ckid", id, "oldCode", "T4LL1", "code", "T4LL1B", "name", "T4流量一", "parentid", "8", "deptid", "1", "wwip", "6.6.6.6", "ISSHIPIN", "1"));
		Map<String, Object> pg = page(p, "method", "getSheXiangJiPage", "treesid", "010304", "name", "T4流量", "page", "1", "pagesize", "10", "sortname", "sb.code", "sortorder", "asc");
		assertEquals(1L, pg.get("Total"));
		// ckzclxid comes back as 7, although neither the add nor the update sent it.
		assertEquals(List.of("010304T4LL1B", "否", "6.6.6.6", "7"), List.of(row(pg, 0).get("sid"), row(pg, 0).get("isshipinname"), row(pg, 0).get("wwip"), row(pg, 0).get("ckzclxid")));
		// For this endpoint, queryCkzclist is expected to list node ids 1, 7 and 8 in that order.
		assertEquals(List.of("1", "7", "8"), ((List<Map>) json(get(p, "method", "queryCkzclist"))).stream().map(r -> r.get("id")).toList());
		assertEquals(false, error(p, "method", "deleteSxj", "id", id));
		assertEquals(null, value("select id from XT_CK_SB_SP_SXJ_TR where id=" + id));
	}
}
