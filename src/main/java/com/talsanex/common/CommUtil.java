package com.talsanex.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CommUtil {
	/** 取名为 name 的 cookie 的值，没有时为 null */
	public static String getCookieByName(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
