/*
 * Request and user helpers: reading one cookie by name, and checking in CF_USER whether a user is
 * the admin login or holds role 1.
 */
package com.talsanex.common;

import com.talsanex.service.DataBaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CommUtil {
	/** 取名为 name 的 cookie 的值，没有时为 null */
	public static String getCookieByName(HttpServletRequest request, String name) {
		// getCookies gives null when the request carries no cookies.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Names compare case-sensitively and the first match wins.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/** 是否为管理员帐号（loginname 为 admin）或持有管理员角色（roleid 为 1）的用户 */
	public boolean isAdminOrAdminRole(String userid) {
		// A new DataBaseService still yields the thread's connection, because that connection is
		// held per thread in static state.
		DataBaseService dataBaseService = new DataBaseService();
		Connection conn = dataBaseService.getConnection();
		try (PreparedStatement ps = conn.prepareStatement("select 1 from CF_USER where userid = ? and (loginname = 'admin' or roleid = 1)")) {
			ps.setString(1, userid);
			try (ResultSet rs = ps.executeQuery()) {
				// Any row means the user qualifies; an unknown userid gives false.
				return rs.next();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			dataBaseService.closeConnection();
		}
	}
}
