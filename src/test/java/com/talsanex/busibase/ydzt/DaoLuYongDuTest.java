/*
 * Seeds one road, two congestion states and three congestion records, then checks that the list
 * query filters by road, state and start time. Of the two records in the seeded state, the one
 * updated long before kssj is left out, so exactly one row comes back, joined to the road's full
 * name and the state name.
 */
package com.talsanex.busibase.ydzt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DaoLuYongDuTest extends WebTestBase {
	@Test
	void congestionRecordsOfRoadSinceStartTime() {
		exec("INSERT INTO XT_JZ_ZC (id, code, name, fullname) VALUES (130001, 'i3L1', 'i3路', 'i3路(东段)')",
				"INSERT INTO TR_LL_CONGESTIONSTATE_JC (id, name) VALUES (130001, 'i3堵塞'), (130002, 'i3畅通')",
				"INSERT INTO TR_LL_LDYDJL_ZX (id, roadid, ydztid, showstate, updatetime) VALUES (130001, 130001, 130001, 1, sysdate), (130002, 130001, 130002, 1, sysdate), (130003, 130001, 130001, 1, to_date('2001-01-01 00:00:00','yyyy-mm-dd hh24:mi:ss'))");
		// kssj falls between the old record's time and now, so only the current records are
		// eligible.
		Map<String, Object> page = getJson("/DaoLuYongDu.do", "method", "queryDaoluZTList", "roadid", "130001", "ydztid", "130001", "kssj", "2020-01-01 00:00:00", "page", "1", "pagesize", "10", "sortname", "id", "sortorder", "asc");
		assertEquals(1L, page.get("Total"));
		Map<String, String> row = (Map) ((List) page.get("Rows")).get(0);
		// ldname takes the fullname column rather than the road's name.
		assertEquals(List.of("130001", "i3路(东段)", "i3堵塞"), List.of(row.get("id"), row.get("ldname"), row.get("ydname")));
	}
}
