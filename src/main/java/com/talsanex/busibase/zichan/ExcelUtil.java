/*
 * Fills the first sheet of an .xls template with rows of map values, saves the result under a
 * time-stamped name in exportDir, and streams that saved file to the HTTP response as a download.
 * Each field name picks one map key per column, in array order.
 */
package com.talsanex.busibase.zichan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * excel 导出：按模板填写数据并下载
 */
public class ExcelUtil {

	/**
	 * 打开 templateDir/title.xls，从第 startRow 行（从1起）写入各行 fields 的值，存入 exportDir 并作为附件下载
	 */
	public static void importExcel(HttpServletResponse response, String title, List<HashMap<String, Object>> rows,
			String[] fields, int startRow, String templateDir, String exportDir) throws IOException {
		// The millisecond suffix gives successive exports of the same title separate files.
		File file = new File(exportDir, title + System.currentTimeMillis() + ".xls");
		file.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(new File(templateDir, title + ".xls"));
				HSSFWorkbook wb = new HSSFWorkbook(in)) {
			Sheet sheet = wb.getSheetAt(0);
			for (int i = 0; i < rows.size(); i++) {
				// startRow counts from 1, so startRow 3 puts the first map in sheet row index 2.
				Row row = sheet.createRow(startRow - 1 + i);
				for (int j = 0; j < fields.length; j++) {
					Object value = rows.get(i).get(fields[j]);
					// Null values become empty cells; all others are written as text through
					// toString.
					row.createCell(j).setCellValue(value == null ? "" : value.toString());
				}
			}
			try (OutputStream out = new FileOutputStream(file)) {
				wb.write(out);
			}
		}
		response.setContentType("application/vnd.ms-excel");
		// URLEncoder makes a non-ASCII title fit the header; it encodes spaces as +.
		response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(title + ".xls", "UTF-8"));
		OutputStream out = response.getOutputStream();
		Files.copy(file.toPath(), out);
		out.flush();
	}
}
