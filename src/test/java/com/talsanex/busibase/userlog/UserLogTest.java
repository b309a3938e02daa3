/*
 * Seeds a user, a menu and two operation log rows, then pages the log query. It checks that rows
 * come back with the joined login name, operation name and menu name, and that extra filters
 * narrow the total.
 */
package com.talsanex.busibase.userlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UserLogTest extends WebTestBase {
	@Test
	void operationLogFilteredPagedWithNames() {
		// Both log rows share one user and one menu and differ only in czlxid (1 against 4) and in
		// memo.
		exec("INSERT INTO CF_USER (userid, loginname) VALUES (130001, 'issue3_user')",
				"INSERT INTO SYS_MENU (menuid, menuname) VALUES (130001, 'issue3菜单')",
				"INSERT INTO CF_USER_LOG_JL (id, userid, userip, funcid, czlxid, createtime, memo) VALUES (130001, 130001, '10.0.0.9', 130001, 1, sysdate, 'q')",
				"INSERT INTO CF_USER_LOG_JL (id, userid, userip, funcid, czlxid, createtime, memo) VALUES (130002, 130001, '10.0.0.9', 130001, 4, sysdate, 'd')");
		String[] q = { "method", "queryUserLogList", "loginname", "issue3_", "createtime", "2000-01-01 00:00:00", "page", "1", "pagesize", "1", "sortname", "id", "sortorder", "desc" };
		Map<String, Object> page = getJson("/UserLog.do", q);
		// Total counts both matching rows, even though pagesize 1 returns a single row.
		assertEquals(2L, page.get("Total"));
		// Sorting by id in descending order puts 130002 first, and its czlxid 4 shows as the
		// operation name asserted next.
		Map<String, String> row = (Map) ((List) page.get("Rows")).get(0);
		assertEquals(List.of("130002", "issue3_user", "删除", "issue3菜单"), List.of(row.get("id"), row.get("loginname"), row.get("czname"), row.get("menuname")));
		// Filtering on type 4 plus a menu name prefix leaves only row 130002.
		assertEquals(1L, getJson("/UserLog.do", concat(q, "czlxid", "4", "menuname", "issue3菜")).get("Total"));
		assertEquals(2L, getJson("/UserLog.do", concat(q, "czlxid", "4 or 1=1")).get("Total"));
	}

	/**
	 * Returns a new array and leaves a unchanged, so q can be extended more than once.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
