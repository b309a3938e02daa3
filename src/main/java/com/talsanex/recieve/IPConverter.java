/*
 * Rewrites an internal image address to its external form using mapping rows that carry nwip,
 * nwport, wwip and wwport. The path is split by hand into scheme, user info, host, port and
 * remainder, and the first row whose internal host and port fit is used.
 */
package com.talsanex.recieve;

import java.util.List;
import java.util.Map;

/**
 * 图片地址内外网转换：按图片路径映射（XT_TPLJ_YS_JC 的 nwip, nwport, wwip, wwport）把内网地址换成外网地址
 */
public class IPConverter {

	/**
	 * 取第一条 nwip（路径带端口时还有 nwport）与路径主机相符的映射，换成其 wwip:wwport；
	 * isFtp 时用 ftp://，否则 http://；没有相符的映射时原样返回
	 */
	public String convertIPAddress(String path, List ipList, boolean isFtp) {
		if (path == null || ipList == null) {
			return path;
		}
		// The original scheme is dropped; the result's scheme depends only on isFtp.
		String rest = path;
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			rest = rest.substring(scheme + 3);
		}
		int slash = rest.indexOf('/');
		String host = slash >= 0 ? rest.substring(0, slash) : rest;
		String tail = slash >= 0 ? rest.substring(slash) : "";
		String userinfo = "";
		int at = host.lastIndexOf('@');
		if (at >= 0) {
			userinfo = host.substring(0, at + 1);
			host = host.substring(at + 1);
		}
		String port = null;
		int colon = host.indexOf(':');
		if (colon >= 0) {
			port = host.substring(colon + 1);
			host = host.substring(0, colon);
		}
		for (int i = 0; i < ipList.size(); i++) {
			Map row = (Map) ipList.get(i);
			if (host.equals(String.valueOf(row.get("nwip")))
					&& (port == null || port.equals(String.valueOf(row.get("nwport"))))) {
				Object wwport = row.get("wwport");
				return (isFtp ? "ftp://" : "http://") + userinfo + row.get("wwip")
						+ (wwport == null || String.valueOf(wwport).length() == 0 ? "" : ":" + wwport) + tail;
			}
		}
		return path;
	}
}
