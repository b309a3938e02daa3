package com.talsanex.recieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talsanex.WebTestBase;

import org.junit.jupiter.api.Test;

class DictionaryPoolTest extends WebTestBase {
	@Test
	void valuesAndRecordsFromTheLoadedTables() {
		exec("insert into TR_CL_HPYS_JC (id, code, name) values (200001, 'C200001', '蓝色')",
				"insert into TR_MD_HEIMD (id, hphm, hplxid) values (200001, '京H20001', 2)");
		DictionaryPool pool = new DictionaryPool();
		assertEquals("蓝色", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200001", "name"));
		assertEquals("", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200009", "name"));
		assertEquals("", pool.getElementValue("TR_CL_HPYS_JC", "code", null, "name"));
		assertEquals("2", pool.getRecordInfo("V_TR_MD_HEIMD_BKZ", "hphm", "京H20001").get("hplxid"));
		assertNull(pool.getRecordInfo("TR_CL_HPYS_JC", "code", "C200009"));
		assertEquals("32", pool.getRecordInfo("XT_CK_ZC_FW_MQ", "id", "32").get("id"));
		// the pool sees new rows only when loaded again
		exec("insert into TR_CL_HPYS_JC (id, code, name) values (200002, 'C200002', '黄色')");
		assertEquals("", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200002", "name"));
		pool.initDictionaryPool();
		assertEquals("黄色", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200002", "name"));
	}
}
