/*
 * Lists signal-plan phases with their plan number and signal id, counts them for paging, and saves
 * a phase, first creating its plan when none is given. Both writes run on the thread's connection
 * inside one transaction, so the new plan and the phase are committed together.
 */
package com.talsanex.busibase.xhjyk;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 信号机方案相位Bo
 */
public class XWMgrBo extends BaseBO {

	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();

	// 相位 + 所属信号机方案
	private static final String FROMSQL = " from TR_XHJFA_XW fa"
			+ " left join TR_XHJFA xhjfa on xhjfa.id = fa.faid";

	// 取得总条数
	public int getRowCount(String wheresql) {
		int count = 0;
		// wheresql follows the join directly and must begin with a space.
		String sql = "select count(1) as count" + FROMSQL + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	// 取得相位列表
	public List<Object> getPageList(String wheresql) {
		// There is no paging: every matching phase is returned, ordered by phase number.
		String sql = "select fa.id,fa.faid,fa.xwbh,fa.ldsj,fa.lssj,fa.hdsj,fa.hssj,fa.rxtqjssj,fa.rxlssj,"
				+ "fa.hdmhdtssj,fa.state,xhjfa.fah,xhjfa.xhjid" + FROMSQL + wheresql + " order by fa.xwbh";
		return dataBaseService.executeQuery(sql);
	}

	// 保存相位；未给方案时先为信号机新建方案
	public void insert(HashMap<String, Object> xhjfaMap, HashMap<String, Object> xwMap) {
		Connection conn = dataBaseService.getConnection();
		try {
			conn.setAutoCommit(false);
			// A null or blank faid means a new plan: its id from SEQ_TR_XHJFA goes into both maps,
			// so the phase row references it.
			if (SystemUtil.isNull((String) xwMap.get("faid"))) {
				int faid = getTableKeyId("TR_XHJFA");
				xhjfaMap.put("id", faid);
				xwMap.put("faid", faid);
				pbo.insertOrUpdateTable(conn, "TR_XHJFA", xhjfaMap, "add", "id");
			}
			pbo.insertOrUpdateTable(conn, "TR_XHJFA_XW", xwMap, "add", "id");
			conn.commit();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			dataBaseService.closeConnection();
		}
	}
}
