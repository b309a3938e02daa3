/*
 * Drives the announcement handlers over HTTP as several users, switching identity by reassigning
 * the shared cookies string. Results are checked both in the JSON replies and directly in
 * XT_GY_GGFS. A static block seeds departments and users once for the class. Small helpers wrap
 * the common request shapes, so each test reads as a sequence of actions and expected titles. One
 * test moves a single announcement through its status changes and refusals; the other inserts rows
 * directly and checks which of them the reader endpoint returns for two users.
 */
package com.talsanex.busi.gongGaoMgr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GongGaoMgrTest extends WebTestBase {
	/**
	 * Two identities in the same department 180001: seeded user 180003 with no role, and 180004
	 * with roleid 1. The tests use the second for the listing filtered to ggztid 2, for the review
	 * and for the withdrawal.
	 */
	static final String PLAIN = "CurrentUserID=180003; CurrentDeptID=180001", ADMIN = "CurrentUserID=180004; CurrentDeptID=180001";

	static {
		// 部门树（在 1 号根部门下）：180001 市局（180002 一大队 在其下），180003 二大队；用户：180002 一大队民警，180003 市局普通用户，180004 管理员角色，180005 管理员帐号
		exec("insert into CF_DEPARTMENT (deptid, deptname, sid) values (180001, 'gg市局', '1gga')",
				"insert into CF_DEPARTMENT (deptid, deptname, sid) values (180002, 'gg一大队', '1gga01')",
				"insert into CF_DEPARTMENT (deptid, deptname, sid) values (180003, 'gg二大队', '1ggb')",
				"insert into CF_RYLB_JC (id, name) values (180001, '民警')",
				"insert into CF_USER (userid, loginname, name, deptid, rylbid) values (180002, 'gg2', '张三', 180002, 180001)",
				"insert into CF_USER (userid, loginname, name, deptid) values (180003, 'gg3', '李四', 180001)",
				"insert into CF_USER (userid, loginname, name, deptid, roleid) values (180004, 'gg4', '王五', 180001, 1)",
				"insert into CF_USER (userid, loginname, name, deptid) values (180005, 'admin', '管理员', 180001)");
	}

	/**
	 * Runs after every test, so the next one starts as user and department 1 whatever identity the
	 * previous test switched to.
	 */
	@AfterEach
	void resetCookies() {
		cookies = "CurrentUserID=1; CurrentDeptID=1";
	}

	/**
	 * Creates an announcement as whoever the cookies currently name and fails the test if the
	 * reply carries an error flag. It then reads the new id back by title, so titles passed in
	 * should be distinct for the lookup to find one row.
	 */
	static String add(String bt, String ggztid, String ggfwid, String jsrlbid) {
		assertEquals(false, postJson("/GongGaoMgr.do", "method", "inserOrUpdate", "addorupdate", "add", "bt", bt, "nr", "内容", "ggztid", ggztid, "ggfwid", ggfwid, "jsrlbid", jsrlbid).get("IsError"));
		return value("select id from XT_GY_GGFS where bt='" + bt + "'");
	}

	/**
	 * Keeps the bt column of each row in the server's order; a null page gives an empty list, so
	 * callers can compare with List.of() directly.
	 */
	static List<String> titles(Map<String, Object> page) {
		return page == null ? List.of() : ((List<Map<String, String>>) page.get("Rows")).stream().map(r -> r.get("bt")).collect(Collectors.toList());
	}

	/**
	 * Puts eight fixed entries first (method, page 1, page size 10, sort by id) and appends the
	 * caller's pairs, e.g. mgrList("bt", "gg") sends ten strings. An empty response body is
	 * returned as an empty list instead of being parsed.
	 */
	static List<String> mgrList(String... params) {
		String[] all = new String[params.length + 8];
		System.arraycopy(new String[] {"method", "queryPageList", "page", "1", "pagesize", "10", "sortname", "id"}, 0, all, 0, 8);
		System.arraycopy(params, 0, all, 8, params.length);
		String text = get("/GongGaoMgr.do", all);
		return text.isEmpty() ? List.of() : titles((Map<String, Object>) json(text));
	}

	/**
	 * a is created with ggztid 1 and b with 2; a is then updated to 2, reviewed to 3 and finally
	 * withdrawn with 5, while b is deleted. Along the way the test expects edits and deletes of
	 * the reviewed row to be refused.
	 */
	@Test
	void draftPublishReviewWithdrawAndRefusals() {
		cookies = PLAIN;
		String a = add("gg甲", "1", "180002", "180001");
		String b = add("gg乙", "2", "180003", "");
		// 普通用户只见本部门及下级部门的公告；sh 不含草稿
		assertEquals(List.of("gg甲"), mgrList("bt", "gg"));
		assertEquals(List.of(), mgrList("bt", "gg", "type", "sh"));
		// Same user but a department outside the seeded tree returns nothing, so visibility
		// follows the cookie's department and not the deptid stored for the user.
		cookies = "CurrentUserID=180003; CurrentDeptID=189999";
		assertEquals(List.of(), mgrList("bt", "gg"));
		cookies = PLAIN;
		// Updating a to ggztid 2 puts it into the sh listing; the row check below expects fbrid to
		// be the cookie user 180003 and nr to be replaced.
		assertEquals(false, postJson("/GongGaoMgr.do", "method", "inserOrUpdate", "addorupdate", "update", "id", a, "bt", "gg甲", "nr", "改", "ggztid", "2", "ggfwid", "180002", "jsrlbid", "180001").get("IsError"));
		assertEquals(List.of(Map.of("fbrid", "180003", "nr", "改")), rows("select fbrid, nr from XT_GY_GGFS where id=" + a));
		cookies = ADMIN;
		// With the admin identity and the listing sorted by id, a comes before b because it was
		// created first.
		assertEquals(List.of("gg甲", "gg乙"), mgrList("bt", "gg", "type", "sh", "ggztid", "2"));
		assertEquals(false, postJson("/GongGaoMgr.do", "method", "shenHe", "id", a, "ggztid", "3").get("IsError"));
		// Only the length of shsj is checked (16 characters), so the assertion does not depend on
		// the time the review ran.
		Map<String, String> row = ((List<Map<String, String>>) getJson("/GongGaoMgr.do", "method", "queryPageList", "page", "1", "pagesize", "10", "ggztid", "3", "bt", "gg甲").get("Rows")).get(0);
		assertEquals(List.of("已审核", "王五", "gg一大队", "民警", 16), List.of(row.get("ggztname"), row.get("shrname"), row.get("ggfwname"), row.get("jsrlbname"), row.get("shsj").length()));
		// After the review, both an update and a delete of a are expected to report IsError true,
		// while the withdrawal succeeds and records the admin 180004 as cxrid.
		assertEquals(true, postJson("/GongGaoMgr.do", "method", "inserOrUpdate", "addorupdate", "update", "id", a, "bt", "x", "nr", "x", "ggztid", "2", "ggfwid", "180002", "jsrlbid", "").get("IsError"));
		assertEquals(true, postJson("/GongGaoMgr.do", "method", "del", "id", a).get("IsError"));
		assertEquals(false, postJson("/GongGaoMgr.do", "method", "cheXiao", "id", a, "ggztid", "5").get("IsError"));
		assertEquals(List.of(Map.of("ggztid", "5", "cxrid", "180004", "bt", "gg甲")), rows("select ggztid, cxrid, bt from XT_GY_GGFS where id=" + a));
		// b was never reviewed, so its delete is expected to succeed and the row to be gone.
		assertEquals(false, postJson("/GongGaoMgr.do", "method", "del", "id", b).get("IsError"));
		assertEquals(null, value("select id from XT_GY_GGFS where id=" + b));
	}

	/**
	 * Inserts six rows directly, bypassing the handler, and queries the reader endpoint in
	 * ascending id order.
	 */
	@Test
	void lookShowsReviewedThatReachTheUser() {
		exec("insert into XT_GY_GGFS (id, bt, ggztid, ggfwid, jsrlbid) values (180001, 'gk市局民警', 3, 180001, 180001)",
				"insert into XT_GY_GGFS (id, bt, ggztid, ggfwid, jsrlbid) values (180002, 'gk市局全员', 3, 180001, null)",
				"insert into XT_GY_GGFS (id, bt, ggztid, ggfwid, jsrlbid) values (180003, 'gk市局其他类别', 3, 180001, 180099)",
				"insert into XT_GY_GGFS (id, bt, ggztid, ggfwid, jsrlbid) values (180004, 'gk二大队', 3, 180003, null)",
				"insert into XT_GY_GGFS (id, bt, ggztid, ggfwid, jsrlbid) values (180005, 'gk未审核', 2, 180001, null)",
				"insert into XT_GY_GGFS (id, bt, ggztid, ggfwid, jsrlbid) values (180006, 'gk无部门', 3, null, null)");
		// 用户取自登录的 cookie，请求参数里的他人 id 不起作用
		String[] q = {"method", "queryPageList", "bt", "gk", "page", "1", "pagesize", "10", "sortname", "id", "sortorder", "asc", "currentuserid", "180005"};
		// The constable in the sub-unit gets only the reviewed rows scoped to department 180001
		// whose jsrlbid is his category 180001 or null. Other categories, the other brigade, the
		// ggztid 2 row and the row without a department are excluded.
		cookies = "CurrentUserID=180002; CurrentDeptID=180002";
		assertEquals(List.of("gk市局民警", "gk市局全员"), titles(getJson("/GongGaoLook.do", q)));
		// The account with login name admin gets every row with ggztid 3, whatever its department
		// or category; only the ggztid 2 row is missing.
		cookies = "CurrentUserID=180005; CurrentDeptID=180001";
		assertEquals(List.of("gk市局民警", "gk市局全员", "gk市局其他类别", "gk二大队", "gk无部门"), titles(getJson("/GongGaoLook.do", q)));
	}
}
