/*
 * Copies named request parameters into a map keyed by the given names; a missing parameter maps to
 * null and a repeated one keeps its first value.
 */
package com.talsanex.common;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DoCommon {
	/** 按给定的参数名（保留大小写）取请求参数放入 map */
	public HashMap requestToMap(HttpServletRequest request, String[] names) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String name : names) {
			map.put(name, request.getParameter(name));
		}
		return map;
	}
}
