/*
 * Tests the asset endpoints end to end: list, add, edit, duplicate check and delete; export into a
 * spreadsheet template; and import of an uploaded .xls file. The import test builds a workbook in
 * memory with a title row, a header row and two data rows, and posts it as multipart form data
 * through upload. It then checks the columns written to XT_ZC. A second upload of the same bytes
 * reports both codes as existing, and posting the stored file name back imports the rows again.
 */
package com.talsanex.busibase.zichan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class ZiChanTest extends WebTestBase {
	@Test
	void listAddEditDuplicateDelete() {
		assertEquals(false, postJson("/ZiChan.do", "method", "addOrModify", "addorupdate", "add", "code", "170001", "name", "资产170001", "jd", "120.5", "tcsj", "2020-01-02 03:04:05").get("IsError"));
		// The second add sends only code and name, leaving jd and tcsj out.
		assertEquals(false, postJson("/ZiChan.do", "method", "addOrModify", "addorupdate", "add", "code", "170002", "name", "资产170002").get("IsError"));
		// Adding code 170001 a second time is answered with the duplicate message.
		assertEquals("编号重复！", postJson("/ZiChan.do", "method", "addOrModify", "addorupdate", "add", "code", "170001", "name", "x").get("Message"));
		// code is compared as a number, without quotes, in this query.
		String id = value("select id from XT_ZC where code=170002");
		// The update repeats the asset's own code 170002 and still succeeds, so an asset's own
		// code is not counted as a duplicate.
		assertEquals(false, postJson("/ZiChan.do", "method", "addOrModify", "addorupdate", "update", "id", id, "code", "170002", "name", "资产170002改", "mph", "MP").get("IsError"));
		// The name prefix matches both assets, and sorting by code in descending order puts 170002
		// first.
		Map<String, Object> page = getJson("/ZiChan.do", "method", "queryZiChanList", "name", "资产17000", "page", "1", "pagesize", "10", "sortname", "code", "sortorder", "desc");
		assertEquals(2L, page.get("Total"));
		Map<String, String> first = (Map<String, String>) ((List) page.get("Rows")).get(0);
		assertEquals(List.of("资产170002改", "MP"), List.of(first.get("name"), first.get("mph")));
		// tcsj keeps the time down to the second.
		assertEquals("2020-01-02 03:04:05", value("select to_char(tcsj,'yyyy-mm-dd hh24:mi:ss') from XT_ZC where code=170001"));
		// The ids are comma separated. 179999 matches no row, so the message reports one deleted
		// asset and one not found.
		assertEquals("删除成功!1个资产,1个资产不存在请刷新!", postJson("/ZiChan.do", "method", "delZiChan", "zcItems", id + ",179999").get("Message"));
		assertEquals("0", value("select count(1) from XT_ZC where code=170002"));
	}

	@Test
	void exportFillsTemplate() throws Exception {
		exec("insert into XT_ZCLX_JC (id, name) values (170101, '类型170101')",
				"insert into XT_ZC (id, code, name, zclxid) values (170101, 170101, '导出170101', 170101)");
		URL url = new URL(base + "/ZiChan.do?method=exprotZiChan&code=170101");
		// The export answers with a binary .xls, which is read straight from the URL stream.
		try (InputStream in = url.openStream(); HSSFWorkbook wb = new HSSFWorkbook(in)) {
			// In the template, row 1 holds the headers and data starts at row 2. A null row 3
			// shows that only the one matching asset was written.
			Row row = wb.getSheetAt(0).getRow(2);
			assertEquals(List.of("编号", "170101", "导出170101", "类型170101"), List.of(wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue(),
					row.getCell(0).getStringCellValue(), row.getCell(1).getStringCellValue(), row.getCell(2).getStringCellValue()));
			assertEquals(null, wb.getSheetAt(0).getRow(3));
		}
	}

	@Test
	void importChecksCodesThenReimports() throws Exception {
		// Seeds each lookup table the import resolves by name, plus one asset row that has no
		// code.
		exec("insert into XT_ZCLX_JC (id, name) values (170201, '类型170201')", "insert into XT_SCCJ_JC (id, name) values (170201, '厂家170201')",
				"insert into CF_DEPARTMENT (deptid, deptname) values (170201, '部门170201')", "insert into XT_JZ_ZC (id, name, fullname) values (170201, '东门', '路口170201/东门')",
				"insert into XT_ZC (id, name) values (170203, '无编号资产')");
		// Thirteen header columns; the first data row fills all of them, the second only code and
		// name.
		String[] head = { "编号", "名称", "资产类型", "所属部门", "所属建筑组成", "安装位置", "生产厂家", "铭牌号", "型号", "投产时间", "经度", "纬度", "备注" };
		String[][] data = { { "170201", "导入170201", "类型170201", "部门170201", "路口170201/东门", "北侧", "厂家170201", "M1", "X1", "2019-05-06 00:00:00", "120.1", "30.1", "备注" },
				{ "170202", "导入170202" } };
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			// Row 0 holds a title, so the headers land in row 1 and the data from row 2 on, the
			// same layout as the export.
			sheet.createRow(0).createCell(0).setCellValue("资产");
			String[][] rows = { head, data[0], data[1] };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i + 1);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			wb.write(xls);
		}
		// upload returns the raw response body, which is parsed here to read msg and filename.
		Map<String, Object> answer = (Map<String, Object>) json(upload(xls.toByteArray(), "资产.xls"));
		assertEquals("导入成功", answer.get("msg"));
		// The saved copy is looked for under src/main/webapp/uploadexcel, relative to the working
		// directory, using only the last part of the returned filename.
		assertEquals(true, new java.io.File("src/main/webapp/uploadexcel", new java.io.File((String) answer.get("filename")).getName()).isFile());
		// Every lookup resolves to the seeded id 170201; the building part is matched against
		// fullname.
		assertEquals(List.of(Map.of("zclxid", "170201", "deptid", "170201", "jzzcid", "170201", "sccjid", "170201", "tcsj", "2019-05-06", "jd", "120.1")),
				rows("select zclxid, deptid, jzzcid, sccjid, to_char(tcsj,'yyyy-mm-dd') tcsj, jd from XT_ZC where code=170201"));
		// The same bytes are sent under a .txt name, yet the stored filename still ends in .xls.
		Map<String, Object> second = (Map<String, Object>) json(upload(xls.toByteArray(), "资产.txt"));
		assertEquals(true, ((String) second.get("filename")).endsWith(".xls"));
		String again = (String) second.get("msg");
		// Both codes exist after the first import, so the message names each of them; again is
		// shown if the check fails.
		assertEquals(true, again.contains("编号为170201已存在,") && again.contains("编号为170202已存在,"), again);
		// Posting only the first stored filename imports it once more, giving two rows per code, 4
		// in total.
		assertEquals("导入成功", postJson("/ZcImportServlet", "filename", (String) answer.get("filename")).get("msg"));
		assertEquals("4", value("select count(1) from XT_ZC where code in (170201, 170202)"));
		java.nio.file.Path outside = java.nio.file.Files.write(java.nio.file.Files.createTempFile("zc", ".xls"), xls.toByteArray());
		// A path outside the upload folder is answered with an empty msg.
		assertEquals("", postJson("/ZcImportServlet", "filename", outside.toString()).get("msg"));
	}

	/**
	 * Writes a single multipart part by hand: the boundary line, the Content-Disposition with the
	 * given filename, the content type, a blank line, the file bytes, then the closing boundary
	 * with two trailing dashes.
	 */
	private static String upload(byte[] file, String name) throws Exception {
		String boundary = "----170000";
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/ZcImportServlet").openConnection();
		conn.setRequestProperty("Cookie", cookies);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
					+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The body is read to the end and decoded as UTF-8.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
