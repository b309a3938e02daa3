/*
 * Drives the system settings endpoints over HTTP and checks both their JSON answers and the
 * database rows behind them. One test reads the parameter list, changes two parameters and reads
 * them back. The other adds, edits and deletes picture path mappings, then lists what is left and
 * counts the log rows the adds wrote.
 */
package com.talsanex.busibase.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SystemTest extends WebTestBase {
	@Test
	void systemParamsReadAndModifyThoseSent() {
		// The list answer is a single map keyed by parameter name, with 18 entries in all.
		assertEquals(18, getJson("/SystemPropertyMgr.do", "method", "querySystemParamsList").size());
		// The quote inside the ftp_pwd value checks that the value is stored and read back
		// unchanged.
		assertEquals("修改成功！", postJson("/SystemPropertyMgr.do", "method", "modifySystemParams", "wendu_max", "41", "ftp_pwd", "a'b").get("Message"));
		Map<String, Object> params = getJson("/SystemPropertyMgr.do", "method", "querySystemParamsList");
		assertEquals("41", params.get("wendu_max"));
		assertEquals("a'b", params.get("ftp_pwd"));
		// The row is looked up by its mixed-case name WenDu_Max, although the request sent
		// wendu_max.
		assertEquals("41", value("select value from XT_CS_JC where name='WenDu_Max'"));
	}

	@Test
	void picturePathMappingAddEditDelete() {
		String[] add = { "method", "insertOrUpdate", "addorupdate", "add", "nwip", "192.168.1.2", "nwport", "21", "wwip", "1.2.3.4", "wwport", "2121", "memo", "issue3" };
		// Both adds share every field in add and differ only in the name pair that concat appends.
		assertEquals(false, postJson("/LjscYsPz.do", concat(add, "name", "i3卡口图片")).get("IsError"));
		assertEquals(false, postJson("/LjscYsPz.do", concat(add, "name", "i3电警图片")).get("IsError"));
		String id = value("select id from XT_TPLJ_YS_JC where name='i3电警图片'");
		assertEquals(false, postJson("/LjscYsPz.do", "method", "insertOrUpdate", "addorupdate", "update", "id", id, "name", "i3电警图片2", "nwip", "10.0.0.1", "nwport", "21", "wwip", "", "wwport", "", "memo", "issue3").get("IsError"));
		assertEquals(false, postJson("/LjscYsPz.do", "method", "del", "id", value("select id from XT_TPLJ_YS_JC where name='i3卡口图片'")).get("IsError"));
		// The filter i3 now matches only the edited row, because the other one was just deleted.
		List<Map<String, String>> list = (List) getJson("/LjscYsPz.do", "method", "queryList", "name", "i3").get("Rows");
		assertEquals(1, list.size());
		assertEquals("10.0.0.1", list.get(0).get("nwip"));
		// Each add writes one log row with this memo, so the two adds above give a count of 2.
		assertEquals("2", value("select count(*) from CF_USER_LOG_JL where funcid=140 and czlxid=2 and memo='图片路径映射配置-新增'"));
	}

	/**
	 * Builds a new array with a's entries followed by b's. For example, the 14-entry add array
	 * plus one name pair gives 16 entries.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
