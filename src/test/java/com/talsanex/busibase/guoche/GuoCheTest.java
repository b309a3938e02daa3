/*
 * Exercises the vehicle-passage queries of /GuoChe.do over HTTP against fixture rows that the
 * static block inserts when the class loads: two collection points, one lookup row each for csysid
 * and cbid, and three passage records. Listing calls get paging and sorting appended through
 * concat. The tests check totals, names joined from the lookups, the JSON echo of getGuoCheMsg,
 * and that getMqProperty returns the first row of XT_CK_ZC_FW_MQ.
 */
package com.talsanex.busibase.guoche;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GuoCheTest extends WebTestBase {
	static {
		// Runs once, before any test; ids start at 130001 so later lookups and assertions can name
		// these rows directly.
		exec("INSERT INTO XT_JZ_LKKK_CJTD (id, cjdbh, cjdz) VALUES (130001, 'I3KK1', 'i3卡口一'), (130002, 'I3KK2', 'i3卡口二')",
				"INSERT INTO TR_CL_CSYS_JC (id, name) VALUES (130001, 'i3白色')",
				"INSERT INTO TR_CL_CB_JC (id, name) VALUES (130001, 'i3大众')",
				"INSERT INTO TR_ZP_TX101ZPSYJL (id, hphm, csysid, cbid, cjsj, cjdz, cjdbh) VALUES (130001, 'i3A1', 130001, 130001, to_date('2026-01-01 08:00:00','yyyy-mm-dd hh24:mi:ss'), 'i3路', 'I3KK1'), "
						+ "(130002, 'i3A2', 130001, 130001, to_date('2026-01-02 08:00:00','yyyy-mm-dd hh24:mi:ss'), 'i3路', 'I3KK2'), "
						+ "(130003, 'i3A1', 130001, 130001, to_date('2026-01-03 08:00:00','yyyy-mm-dd hh24:mi:ss'), 'i3路', 'I3KK2')");
	}

	/**
	 * Sorting by id ascending fixes the row order, so the Rows index checks below are stable.
	 */
	private static String[] grid = { "page", "1", "pagesize", "10", "sortname", "id", "sortorder", "asc" };

	@Test
	void passageLists() {
		// Of the three records on road 'i3路', the first lies before kssj, which leaves two.
		Map<String, Object> page = getJson("/GuoChe.do", concat("method", "queryGuoCheList", "cjdz", "i3路", "kssj", "2026-01-02 00:00:00"));
		assertEquals(2L, page.get("Total"));
		assertEquals("i3白色", ((Map) ((List) page.get("Rows")).get(0)).get("csysname"));
		// Of the two i3A1 records, only the earlier one lies before jssj, so Total is 1.
		assertEquals(1L, getJson("/GuoChe.do", concat("method", "queryKaKouGuoCheShuJuList", "hphm", "i3A1", "jssj", "2026-01-02 00:00:00")).get("Total"));
		page = getJson("/GuoChe.do", concat("method", "queryGuoChekakouList", "hphm", "i3A1"));
		// Both i3A1 records come back in id order; the second was taken at I3KK2, so its kkdz is
		// that point's address.
		assertEquals("i3卡口二", ((Map) ((List) page.get("Rows")).get(1)).get("kkdz"));
	}

	@Test
	void monitoringListOfCollectionPointCounts() {
		// This call sorts by itself instead of using concat, and cjdbh carries a point id; the
		// first row's lkid echoes it.
		Map<String, Object> page = getJson("/GuoChe.do", "method", "queryGuoCheJianKongList", "cjdbh", "130002", "sortname", "id", "sortorder", "asc");
		assertEquals(2L, page.get("Total"));
		assertEquals("130002", ((Map) ((List) page.get("Rows")).get(0)).get("lkid"));
	}

	@Test
	void collectionPointsNamesAndMq() {
		assertTrue(((List) json(get("/GuoChe.do", "method", "queryCJBHList"))).contains(Map.of("id", "130001", "text", "I3KK1", "cjdz", "i3卡口一")));
		// Each node entry comes back with csysname and cbname added from the lookups; the empty
		// hpysid stays empty.
		List<Map<String, String>> msg = (List) json(post("/GuoChe.do", "method", "getGuoCheMsg", "node", "[{\"hphm\":\"i3A1\",\"csysid\":\"130001\",\"cbid\":\"130001\",\"hpysid\":\"\"}]"));
		assertEquals(Map.of("hphm", "i3A1", "csysid", "130001", "cbid", "130001", "hpysid", "", "csysname", "i3白色", "cbname", "i3大众"), msg.get(0));
		// The table may already hold a row, so insert only when it is empty; either way get(0) is
		// the row the endpoint should return.
		if ("0".equals(value("select count(*) from XT_CK_ZC_FW_MQ"))) {
			exec("INSERT INTO XT_CK_ZC_FW_MQ (id, wwip, wwport, wwwebport, username, password) VALUES (130001, '127.0.0.1', '61616', '8161', 'u', 'p')");
		}
		assertEquals(rows("select wwip,wwport,wwwebport,username,password from XT_CK_ZC_FW_MQ").get(0), getJson("/GuoChe.do", "method", "getMqProperty"));
	}

	/**
	 * Builds a new array holding a followed by grid, e.g. ("method","x") becomes 10 strings;
	 * neither input is changed.
	 */
	private static String[] concat(String... a) {
		String[] r = java.util.Arrays.copyOf(a, a.length + grid.length);
		System.arraycopy(grid, 0, r, a.length, grid.length);
		return r;
	}
}
