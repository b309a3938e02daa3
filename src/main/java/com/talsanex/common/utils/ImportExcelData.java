/*
 * Reads the first sheet of an .xls file into a list of maps, one per non-blank data row, keyed by
 * the header row's text.
 */
package com.talsanex.common.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 读取 excel（.xls）数据
 */
public class ImportExcelData {

	/**
	 * 读取第一个工作表：第 rowCount 行（从1起）为表头，其后每个非空行为一个 Map（键为表头文字）
	 */
	public List<Map<String, String>> readExcelByRowCount(String file, int rowCount) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		DataFormatter formatter = new DataFormatter();
		try (InputStream in = new FileInputStream(file); HSSFWorkbook wb = new HSSFWorkbook(in)) {
			Sheet sheet = wb.getSheetAt(0);
			// rowCount counts from 1 while POI rows count from 0: rowCount 2 takes index 1 as the
			// header and reads data from index 2 up to the last row.
			Row head = sheet.getRow(rowCount - 1);
			for (int r = rowCount; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> map = new HashMap<String, String>();
				boolean blank = true;
				// The header's cell count sets which columns are read, so data cells beyond it are
				// ignored.
				for (int c = 0; c < head.getLastCellNum(); c++) {
					Cell cell = row.getCell(c);
					String value = "";
					// Date-formatted numeric cells become yyyy-MM-dd HH:mm:ss text; other cells
					// give their displayed text, trimmed.
					if (cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
						value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
					} else if (cell != null) {
						value = formatter.formatCellValue(cell).trim();
					}
					blank = blank && value.length() == 0;
					// Equal header texts share one key, so the later column's value replaces the
					// earlier one.
					map.put(formatter.formatCellValue(head.getCell(c)), value);
				}
				// A row whose read cells are all empty is dropped.
				if (!blank) {
					list.add(map);
				}
			}
		}
		return list;
	}
}
