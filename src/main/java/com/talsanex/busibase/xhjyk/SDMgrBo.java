/*
 * Lists signal-plan time-period entries joined to their time periods, gives a row count for
 * paging, and saves a plan, a time period and a period-list entry together. insert first draws all
 * three ids from the table sequences and links the list entry to the new plan and period. It then
 * writes the three rows in one transaction on the thread's connection.
 */
package com.talsanex.busibase.xhjyk;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 信号机方案时段Bo
 */
public class SDMgrBo extends BaseBO {

	private final Log log = LogFactory.getLog(this.getClass());
	private final PublicBO pbo = new PublicBO();

	// 时段列表的查询（时段列表项 + 时段）
	private static final String FROMSQL = " from TR_JTXHJ_SDLB_JC sdlb"
			+ " left join TR_JTXHJ_SD_JC sd on sd.id = sdlb.sdid";

	// 取得总条数
	public int getRowCount(String wheresql) {
		int count = 0;
		// wheresql is appended directly after the join, so it must start with a space, for example
		// " where sdlb.faid = 3"; an empty string counts every row.
		String sql = "select count(1) as count" + FROMSQL + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// Column values come back as text, so the count is parsed from a String.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	// 取得分页数据
	public List<Object> getPageList(String wheresql, int beginpage, int pagesize) {
		String sql = "select sdlb.id,sdlb.faid,sdlb.fah,sdlb.sdbh,sdlb.sdid,"
				+ "to_char(sdlb.kssj,'yyyy-mm-dd hh24:mi:ss') as kssj,to_char(sdlb.jssj,'yyyy-mm-dd hh24:mi:ss') as jssj,"
				+ "sd.name,sd.xhjid,to_char(sd.ksrq,'yyyy-mm-dd') as ksrq,to_char(sd.jsrq,'yyyy-mm-dd') as jsrq"
				+ FROMSQL + wheresql;
		// beginpage is used as a row offset counted from 0; for example, beginpage 20 with
		// pagesize 10 returns rows 21 to 30.
		return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}

	// 一次保存信号机方案、时段和时段列表项
	public void insert(HashMap<String, Object> xhjfaMap, HashMap<String, Object> sdlbMap,
			HashMap<String, Object> sdMap) {
		int faid = getTableKeyId("TR_XHJFA");
		int sdid = getTableKeyId("TR_JTXHJ_SD_JC");
		xhjfaMap.put("id", faid);
		sdMap.put("id", sdid);
		sdlbMap.put("id", getTableKeyId("TR_JTXHJ_SDLB_JC"));
		sdlbMap.put("sdid", sdid);
		sdlbMap.put("faid", faid);
		Connection conn = dataBaseService.getConnection();
		try {
			// With auto-commit off, a failed insert escapes as a RuntimeException from execute.
			// When this is the outermost use of the connection, closeConnection's release then
			// rolls back any rows already written.
			conn.setAutoCommit(false);
			pbo.insertOrUpdateTable(conn, "TR_XHJFA", xhjfaMap, "add", "id");
			pbo.insertOrUpdateTable(conn, "TR_JTXHJ_SD_JC", sdMap, "add", "id");
			pbo.insertOrUpdateTable(conn, "TR_JTXHJ_SDLB_JC", sdlbMap, "add", "id");
			conn.commit();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			dataBaseService.closeConnection();
		}
	}
}
