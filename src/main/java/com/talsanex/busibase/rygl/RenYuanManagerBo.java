/*
 * Reads one CF_USER row by userid into a map keyed by lower-cased column labels, with values as
 * text from DataBaseService.getString. It borrows the thread's connection and returns it in
 * finally, so it can run nested inside another call on the same thread.
 */
package com.talsanex.busibase.rygl;

import com.talsanex.common.BaseBO;
import com.talsanex.service.DataBaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 人员管理数据访问
 * 
 */
public class RenYuanManagerBo extends BaseBO {

	/**
	 * 查询用户信息（CF_USER 的一行，小写列名），无此用户时为空 map
	 * @param userid
	 * @return
	 */
	public Map<String, Object> queryUserNick(String userid) {
		Map<String, Object> map = new HashMap<String, Object>();
		Connection conn = dataBaseService.getConnection();
		try (PreparedStatement ps = conn.prepareStatement("select * from CF_USER where userid = ?")) {
			ps.setString(1, userid);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				// Only the first matching row is read; no match leaves the map empty.
				if (rs.next()) {
					for (int i = 1; i <= md.getColumnCount(); i++) {
						map.put(md.getColumnLabel(i).toLowerCase(), DataBaseService.getString(rs, i));
					}
				}
			}
		} catch (SQLException e) {
			// SQL errors reach the caller as unchecked exceptions.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			dataBaseService.closeConnection();
		}
		return map;
	}
}
