/*
 * Fetches the MQ settings row with ID 32 from XT_CK_ZC_FW_MQ; on any failure it logs and returns
 * an empty list.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.common.BaseBO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MQBo extends BaseBO {

	private final Log log = LogFactory.getLog(this.getClass());
	

	public List getMQInfo() {
		List list = new ArrayList();
		try {
			String sqlString = " select * from XT_CK_ZC_FW_MQ where ID=32 ";
			list = dataBaseService.executeQuery(sqlString);
			log.info("获取MQ数据成功");
		} catch (Exception e) {
			log.error("获取MQ数据失败![" + e + "]");
			e.printStackTrace();
		}
		return list;
	}

}
