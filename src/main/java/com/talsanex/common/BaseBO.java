package com.talsanex.common;

import com.talsanex.service.DataBaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BaseBO {
	protected DataBaseService dataBaseService = new DataBaseService();

	/** 表的下一个主键：序列 SEQ_<表名> 的下一个值 */
	public int getTableKeyId(String table) {
		return Integer.parseInt(query("select SEQ_" + table.toUpperCase() + ".nextval from dual").get(0)[0]);
	}

	/** 重新计算测控组成节点及其所有下级的 sid（XT_CK_ZC、XT_CK_SB、XT_CK_ZC_TREE） */
	public void setCkSidByKeyId(int id) {
		setSid(id, "XT_CK_ZC", "XT_CK_SB", "XT_CK_ZC_TREE");
	}

	/** 重新计算建筑组成节点及其所有下级的 sid（XT_JZ_ZC） */
	public void setJzSidByKeyId(int id) {
		setSid(id, "XT_JZ_ZC");
	}

	private void setSid(int id, String table, String... copies) {
		List<String[]> node = query("select n.code, n.parentid, p.sid from " + table + " n left join " + table
				+ " p on p.id = n.parentid where n.id = ?", id);
		if (node.isEmpty()) {
			return;
		}
		String[] row = node.get(0);
		String code = row[0] == null ? "" : row[0];
		String sid = "-1".equals(row[1]) || row[2] == null ? code : row[2] + code;
		update("update " + table + " set sid = ? where id = ?", sid, id);
		for (String copy : copies) {
			update("update " + copy + " set sid = ? where id = ?", sid, id);
		}
		for (String[] child : query("select id from " + table + " where parentid = ? and id <> ?", id, id)) {
			setSid(Integer.parseInt(child[0]), table, copies);
		}
	}

	private List<String[]> query(String sql, Object... params) {
		Connection conn = dataBaseService.getConnection();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<String[]> rows = new ArrayList<String[]>();
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[n];
					for (int i = 0; i < n; i++) {
						row[i] = DataBaseService.getString(rs, i + 1);
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			dataBaseService.closeConnection();
		}
	}

	private void update(String sql, Object... params) {
		Connection conn = dataBaseService.getConnection();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			dataBaseService.closeConnection();
		}
	}
}
