/*
 * Builds and runs single-row INSERT, UPDATE and DELETE statements for any table from a map of
 * column names to values. A key starting with date_ in any case names the column after the prefix
 * and supplies its value as raw SQL, such as sysdate. Other values are quoted literals in the text
 * builder and bound String parameters in the executing method. The executing overloads without a
 * Connection take the thread's connection from dataBaseService and hand it back in finally, so
 * calls nested inside them share that one connection.
 */
package com.talsanex.busibase.common.bo;

import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公共增删改：map 的键为列名，键 date_X 以其值（SQL 表达式）写列 X。
 */
public class PublicBO extends BaseBO {

	/** 生成一条 INSERT（add）或 UPDATE ... WHERE key=map[key] 语句，无可设置的列时返回 null */
	public String getInsertOrUpdateSqlByRequestMap(String table, Map<String, ?> map, String addOrUpdate, String key) {
		List<String> columns = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		Object keyValue = null;
		for (Map.Entry<String, ?> e : map.entrySet()) {
			// For updates, the entry whose name matches key ignoring case becomes the WHERE value
			// and is not set; for add it is inserted like any other column.
			if (!"add".equals(addOrUpdate) && e.getKey().equalsIgnoreCase(key)) {
				keyValue = e.getValue();
				continue;
			}
			boolean expression = e.getKey().toLowerCase().startsWith("date_");
			columns.add(expression ? e.getKey().substring(5) : e.getKey());
			// Null values become the bare word null; for example the value it's becomes 'it''s',
			// and an entry date_ksrq with value sysdate writes column ksrq = sysdate.
			values.add(expression || e.getValue() == null ? String.valueOf(e.getValue()) : literal(e.getValue()));
		}
		if (columns.isEmpty()) {
			// For example, an update whose map holds only the key leaves nothing to set.
			return null;
		}
		if ("add".equals(addOrUpdate)) {
			return "insert into " + table + " (" + String.join(",", columns) + ") values (" + String.join(",", values) + ")";
		}
		StringBuilder sql = new StringBuilder("update " + table + " set ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? "," : "").append(columns.get(i)).append("=").append(values.get(i));
		}
		// A missing key value yields where key=null.
		return sql.append(" where ").append(key).append("=").append(literal(keyValue)).toString();
	}

	private static String literal(Object value) {
		return value == null ? "null" : "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public void insertOrUpdateTable(String table, Map<String, ?> map, String addOrUpdate, String key) {
		Connection conn = dataBaseService.getConnection();
		try {
			insertOrUpdateTable(conn, table, map, addOrUpdate, key);
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/** 以参数方式插入或更新一行；add 且无主键值时主键取 getTableKeyId(table) */
	public void insertOrUpdateTable(Connection conn, String table, Map<String, ?> map, String addOrUpdate, String key) {
		boolean add = "add".equals(addOrUpdate);
		List<String> columns = new ArrayList<String>();
		List<String> marks = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		Object keyValue = null;
		for (Map.Entry<String, ?> e : map.entrySet()) {
			// The key entry is bound only for add with a non-null value; otherwise it is held back
			// for the WHERE clause or replaced by a generated id.
			if (e.getKey().equalsIgnoreCase(key)) {
				keyValue = e.getValue();
				if (!add || keyValue == null) {
					continue;
				}
			}
			if (e.getKey().toLowerCase().startsWith("date_")) {
				columns.add(e.getKey().substring(5));
				marks.add(String.valueOf(e.getValue()));
			} else {
				columns.add(e.getKey());
				marks.add("?");
				// Values are bound as text, so Integer 5 is sent as "5".
				params.add(e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		String sql;
		if (add) {
			if (keyValue == null) {
				columns.add(key);
				marks.add("?");
				// The new id comes from the table's sequence through getTableKeyId, which runs on
				// the thread's connection from dataBaseService.
				params.add(getTableKeyId(table));
			}
			sql = "insert into " + table + " (" + String.join(",", columns) + ") values (" + String.join(",", marks) + ")";
		} else {
			if (columns.isEmpty()) {
				// An update with nothing to set returns without running any statement.
				return;
			}
			StringBuilder set = new StringBuilder();
			for (int i = 0; i < columns.size(); i++) {
				set.append(i > 0 ? "," : "").append(columns.get(i)).append("=").append(marks.get(i));
			}
			sql = "update " + table + " set " + set + " where " + key + "=?";
			params.add(keyValue == null ? null : String.valueOf(keyValue));
		}
		execute(conn, sql, params.toArray());
	}

	public void delRowByWhereFromTable(String table, String where) {
		Connection conn = dataBaseService.getConnection();
		try {
			delRowByWhereFromTable(conn, table, where);
		} finally {
			dataBaseService.closeConnection();
		}
	}

	public void delRowByWhereFromTable(Connection conn, String table, String where) {
		// where is appended as written, so it must carry its own where keyword, for example "where
		// id=5".
		execute(conn, "delete from " + table + " " + where);
	}
}
