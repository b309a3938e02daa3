package com.talsanex.service;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据库访问服务：查询结果为 HashMap 行（小写列名 -> String 值），
 * 每个线程一个连接（getConnection/closeConnection）。
 */
public class DataBaseService {
	private static final Properties config = new Properties();
	private static final ConcurrentLinkedQueue<Connection> idle = new ConcurrentLinkedQueue<Connection>();
	private static final ThreadLocal<Connection> current = new ThreadLocal<Connection>();
	private static final ThreadLocal<int[]> users = ThreadLocal.withInitial(() -> new int[1]);

	static {
		try (InputStream in = DataBaseService.class.getClassLoader().getResourceAsStream("config.properties")) {
			config.load(in);
			Class.forName(config.getProperty("jdbc.driver"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static Connection borrow() throws SQLException {
		Connection conn = idle.poll();
		while (conn != null && conn.isClosed()) {
			conn = idle.poll();
		}
		if (conn == null) {
			conn = DriverManager.getConnection(config.getProperty("jdbc.url"),
					config.getProperty("jdbc.username"), config.getProperty("jdbc.password"));
		}
		return conn;
	}

	private static void release(Connection conn) {
		try {
			if (!conn.getAutoCommit()) {
				conn.rollback();
				conn.setAutoCommit(true);
			}
			idle.offer(conn);
		} catch (SQLException e) {
			try {
				conn.close();
			} catch (SQLException ignored) {
			}
		}
	}

	/** 当前线程的连接（嵌套调用共用同一连接） */
	public Connection getConnection() {
		users.get()[0]++;
		Connection conn = current.get();
		if (conn == null) {
			try {
				conn = borrow();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			current.set(conn);
		}
		return conn;
	}

	/** 归还当前线程的连接（最外层调用时） */
	public void closeConnection() {
		Connection conn = current.get();
		if (conn != null && --users.get()[0] <= 0) {
			users.get()[0] = 0;
			current.remove();
			release(conn);
		}
	}

	public List executeQuery(String sql) {
		return executePageQuery(sql, 0, 0);
	}

	/** 从 offset（0 起）开始取 count 行，count<=0 时取全部 */
	public List executePageQuery(String sql, int offset, int count) {
		List<Object> list = new ArrayList<Object>();
		Connection conn = null;
		try {
			conn = borrow();
			try (Statement st = conn.createStatement()) {
				if (count > 0) {
					st.setMaxRows(offset + count);
				}
				try (ResultSet rs = st.executeQuery(sql)) {
					ResultSetMetaData md = rs.getMetaData();
					int row = 0;
					while (rs.next()) {
						if (row++ < offset) {
							continue;
						}
						HashMap<String, Object> map = new HashMap<String, Object>();
						for (int i = 1; i <= md.getColumnCount(); i++) {
							map.put(md.getColumnLabel(i).toLowerCase(), getString(rs, i));
						}
						list.add(map);
					}
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
		} finally {
			if (conn != null) {
				release(conn);
			}
		}
		return list;
	}

	/** 列值的文本，数字按 Oracle 的写法（500 而不是 5E+2） */
	public static String getString(ResultSet rs, int i) throws SQLException {
		Object value = rs.getObject(i);
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : rs.getString(i);
	}

	public void execute(String sql) {
		execLongBatch(new String[] { sql });
	}

	/** 在一个事务中按顺序执行，跳过 null */
	public void execLongBatch(String[] sqls) {
		Connection conn = null;
		try {
			conn = borrow();
			conn.setAutoCommit(false);
			try (Statement st = conn.createStatement()) {
				for (String sql : sqls) {
					if (sql != null) {
						st.execute(sql);
					}
				}
			}
			conn.commit();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				release(conn);
			}
		}
	}

	/** 把页号限制在 1..最后一页 */
	public int checkPage(int total, int pagesize, int page) {
		int last = pagesize > 0 ? (total + pagesize - 1) / pagesize : 1;
		if (page > last) {
			page = last;
		}
		return page < 1 ? 1 : page;
	}
}
