/*
 * Maps system parameters between name/value rows and lowercase keys. getPageList selects every row
 * of the given table, lowercases each name and keeps only the known parameter names. A stored name
 * such as "WenDu_Max" therefore comes back as "wendu_max". modify takes those lowercase keys back
 * and calls update once for each key that has a value. update writes to XT_CS_JC using the
 * parameter name in its stored mixed case.
 */
package com.talsanex.busibase.system;

import com.talsanex.common.BaseBO;

import java.util.HashMap;
import java.util.List;

public class SystemPropertyMgrBo extends BaseBO {
	
	public HashMap<String, String> getPageList(String tablename) {
		HashMap<String, String> map = new HashMap<String, String>();
		String sql = "select  name,value  from " + tablename;
		List<HashMap<String,String>> list = dataBaseService.executeQuery(sql);
		for(int i=0;i<list.size();i++) {
			// Lowercasing lets a stored name in any case match the lowercase case labels below.
			String key = list.get(i).get("name").toLowerCase();
			String value = list.get(i).get("value");
			
			// The switch has no default, so rows with other names are left out. If two rows
			// lowercase to the same name, the one read last overwrites the earlier value.
			switch(key) {
			case "wendu_max":
				map.put(key, value);
				break;
			case "wendu_min":
				map.put(key, value);
				break;
			case "njd_min":
				map.put(key, value);
				break;
			case "fs_max":
				map.put(key, value);
				break;
			case "lm_jb":
				map.put(key, value);
				break;
			case "zp_hksxj":
				map.put(key, value);
				break;
			case "zp_dhsxj":
				map.put(key, value);
				break;
			case "zp_wfsc_mqurl":
				map.put(key, value);
				break;
			case "zp_wfsc_mqdestination":
				map.put(key, value);
				break;
			case "zp_wfsc_hkscftp":
				map.put(key, value);
				break;
			case "zp_wfsc_dhscftp":
				map.put(key, value);
				break;
			case "zp_wf_sxcssj":
				map.put(key, value);
				break;
			case "zp_wf_zdscjg":
				map.put(key, value);
				break;
			case "zp_wf_scsdbz":
				map.put(key, value);
				break;
			case "ftp_ip": //ftp服务器IP
				map.put(key, value);
				break;
			case "ftp_port": //ftp服务器端口
				map.put(key, value);
				break;
			case "ftp_username": //ftp服务器用户名
				map.put(key, value);
				break;
			case "ftp_pwd": //ftp服务器密码
				map.put(key, value);
				break;
			}
		}
		return map;
	}
	
	/**
	 * 修改参数
	 */
	public void modify(String tablename, HashMap<String,String> domap) throws Exception {
		// A key whose value is null is skipped, so that parameter row keeps its stored value.
		if(domap.get("wendu_max") != null) {
			// The name given to update is written into the WHERE clause exactly as typed here.
			this.update("WenDu_Max", domap.get("wendu_max"));
		}
		if(domap.get("wendu_min") != null) {
			this.update("WenDu_Min", domap.get("wendu_min"));
		}
		if(domap.get("njd_min") != null) {
			this.update("Njd_Min", domap.get("njd_min"));
		}
		if(domap.get("fs_max") != null) {
			this.update("Fs_Max", domap.get("fs_max"));
		}
		if(domap.get("lm_jb") != null) {
			this.update("Lm_Jb", domap.get("lm_jb"));
		}
		if(domap.get("zp_hksxj") != null) {
			this.update("ZP_HKSXJ", domap.get("zp_hksxj"));
		}
		if(domap.get("zp_dhsxj") != null) {
			this.update("ZP_DHSXJ", domap.get("zp_dhsxj"));
		}
		if(domap.get("zp_wfsc_mqurl") != null) {
			this.update("ZP_WFSC_MQURL", domap.get("zp_wfsc_mqurl"));
		}
		if(domap.get("zp_wfsc_mqdestination") != null) {
			this.update("ZP_WFSC_MQDestination", domap.get("zp_wfsc_mqdestination"));
		}
		if(domap.get("zp_wfsc_hkscftp") != null) {
			this.update("ZP_WFSC_HKSCFTP", domap.get("zp_wfsc_hkscftp"));
		}
		if(domap.get("zp_wfsc_dhscftp") != null) {
			this.update("ZP_WFSC_DHSCFTP", domap.get("zp_wfsc_dhscftp"));
		}
		if(domap.get("zp_wf_sxcssj") != null) {
			this.update("ZP_WF_SXCSSJ", domap.get("zp_wf_sxcssj"));
		}
		if(domap.get("zp_wf_zdscjg") != null) {
			this.update("ZP_WF_ZDSCJG", domap.get("zp_wf_zdscjg"));
		}
		if(domap.get("zp_wf_scsdbz") != null) {
			this.update("ZP_WF_SCSDBZ", domap.get("zp_wf_scsdbz"));
		}
		if(domap.get("ftp_ip") != null) {
			this.update("ftp_ip", domap.get("ftp_ip"));
		}
		if(domap.get("ftp_port") != null) {
			this.update("ftp_port", domap.get("ftp_port"));
		}
		if(domap.get("ftp_username") != null) {
			this.update("ftp_username", domap.get("ftp_username"));
		}
		if(domap.get("ftp_pwd") != null) {
			this.update("ftp_pwd", domap.get("ftp_pwd"));
		}
	}
	/**
	 * Only value is escaped; name is inserted as given, and modify passes only fixed names. For
	 * example, O'Brien becomes 'O''Brien'. An UPDATE that matches no row changes nothing, so a
	 * parameter with no row is never created.
	 */
	public void update(String name, String value) {
		// single quotes are doubled so the value stays inside the SQL literal
		String sql = "update XT_CS_JC set value ='"+String.valueOf(value).replace("'", "''")+"' where name = '"+name+"'";
		dataBaseService.execute(sql);
	}
}
