/*
 * Records one user action as a row in CF_USER_LOG_JL through PublicBO, with the user id from the
 * CurrentUserID cookie, the client address, function and operation-type ids and a memo; exceptions
 * are logged and not rethrown.
 */
package com.talsanex.busibase.common.bo;

import com.talsanex.common.CommUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 用户操作日志：写 CF_USER_LOG_JL，不抛出异常 */
public class UserLog {
	private static final Log log = LogFactory.getLog(UserLog.class);

	public static void infoLog(HttpServletRequest request, int funcid, int czlxid, String memo) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid", CommUtil.getCookieByName(request, "CurrentUserID"));
			map.put("userip", request.getRemoteAddr());
			map.put("funcid", funcid);
			map.put("czlxid", czlxid);
			map.put("memo", memo);
			// The date_ prefix sets createtime to the database's sysdate; with no id in the map,
			// PublicBO fills it from SEQ_CF_USER_LOG_JL.
			map.put("date_createtime", "sysdate");
			new PublicBO().insertOrUpdateTable("CF_USER_LOG_JL", map, "add", "id");
		} catch (Exception e) {
			log.error("用户日志写入失败：" + e);
		}
	}
}
