/*
 * Checks DictionaryPool lookups against rows inserted before the pool is built: one column's value
 * by key, a whole record by key, and how null columns and a missing table affect loading. The pool
 * holds what it read at construction or at initDictionaryPool, so rows inserted later stay
 * invisible until it is loaded again.
 */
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
		// An unknown key or a null key gives an empty string, not null.
		assertEquals("", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200009", "name"));
		assertEquals("", pool.getElementValue("TR_CL_HPYS_JC", "code", null, "name"));
		// A view name is accepted like a table name, and the values come back as strings.
		assertEquals("2", pool.getRecordInfo("V_TR_MD_HEIMD_BKZ", "hphm", "京H20001").get("hplxid"));
		// Unlike getElementValue, getRecordInfo answers null for an unknown key.
		assertNull(pool.getRecordInfo("TR_CL_HPYS_JC", "code", "C200009"));
		assertEquals("32", pool.getRecordInfo("XT_CK_ZC_FW_MQ", "id", "32").get("id"));
		// the pool sees new rows only when loaded again
		exec("insert into TR_CL_HPYS_JC (id, code, name) values (200002, 'C200002', '黄色')");
		assertEquals("", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200002", "name"));
		pool.initDictionaryPool();
		assertEquals("黄色", pool.getElementValue("TR_CL_HPYS_JC", "code", "C200002", "name"));
	}

	@Test
	void nullColumnsAndAMissingTable() {
		exec("insert into TR_ZP_ZPLX_JC (id, code, name) values (200001, null, null)",
				"insert into TR_ZP_ZPLX_JC (id, code, name) values (200002, 'C200002', '闯红灯')",
				"alter table TR_MD_HONGMD rename to TR_MD_HONGMD_200000");
		DictionaryPool pool;
		try {
			pool = new DictionaryPool();
		} finally {
			exec("alter table TR_MD_HONGMD_200000 rename to TR_MD_HONGMD");
		}
		// Null code and name in row 200001 do not keep the other row from loading.
		assertEquals("闯红灯", pool.getElementValue("TR_ZP_ZPLX_JC", "code", "C200002", "name"));
		assertEquals("C200002", pool.getRecordInfo("TR_ZP_ZPLX_JC", "code", "C200002").get("code"));
		// Looking up the row with null columns by id gives an empty string for its name.
		assertEquals("", pool.getElementValue("TR_ZP_ZPLX_JC", "id", "200001", "name"));
		// the tables after the missing one are loaded
		assertEquals("127.0.0.1", pool.getElementValue("XT_CK_ZC_FW_MQ", "id", "32", "wwip"));
	}
}
