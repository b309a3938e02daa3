package com.talsanex.busibase.cidian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CiDianMgrTest extends WebTestBase {
	@Test
	void listAddEditDuplicateDeleteNames() {
		String t = "TR_CL_HPLX_JC";
		assertEquals(false, postJson("/CiDianMgr.do", "method", "insertOrUpdate", "tablename", t, "addorupdate", "add", "code", "01", "name", "大型汽车", "memo", "").get("IsError"));
		assertEquals(false, postJson("/CiDianMgr.do", "method", "insertOrUpdate", "tablename", t, "addorupdate", "add", "code", "02", "name", "小型汽车", "memo", "").get("IsError"));
		assertEquals(true, postJson("/CiDianMgr.do", "method", "insertOrUpdate", "tablename", t, "addorupdate", "add", "code", "01", "name", "x", "memo", "").get("IsError"));
		String id = value("select id from TR_CL_HPLX_JC where code='02'");
		assertEquals(false, postJson("/CiDianMgr.do", "method", "insertOrUpdate", "tablename", t, "addorupdate", "update", "id", id, "code", "02", "name", "小型车", "memo", "m").get("IsError"));
		Map<String, Object> page = getJson("/CiDianMgr.do", "method", "queryPageList", "tablename", t, "name", "小型", "page", "1", "pagesize", "10", "sortname", "id", "sortorder", "asc");
		assertEquals(1L, page.get("Total"));
		assertEquals("小型车", ((Map) ((List) page.get("Rows")).get(0)).get("name"));
		assertEquals(false, postJson("/CiDianMgr.do", "method", "del", "tablename", t, "id", id).get("IsError"));
		assertEquals(List.of(Map.of("id", value("select id from TR_CL_HPLX_JC where code='01'"), "text", "大型汽车")),
				json(get("/CiDianMgr.do", "method", "getCiDianList", "tablename", t)));
	}
}
