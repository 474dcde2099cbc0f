/*
 * Wraps one pooled connection taken at construction. Queries and updates run as prepared
 * statements with positional parameters, and disConnect gives the connection back. Callers create
 * one instance per operation and call disConnect in finally.
 */
package common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 数据库操作: 查询返回行的列表(每行为 ncols 个字符串值的列表), 更新返回影响行数.
 * 新写的 SQL 以 ? 占位, 参数值跟在后面.
 */
public class DBManipulation1 {
	private final String pool;
	private final DBConnectionManager manager = DBConnectionManager.getInstance();
	private Connection conn;

	public DBManipulation1(String pool) throws SQLException {
		this.pool = pool;
		conn = manager.getConnection(pool);
	}

	public ArrayList execSQL(String sql, int ncols, Object... params) throws SQLException {
		ArrayList rows = new ArrayList();
		// The statement and result set close after reading; the connection stays open for further
		// calls.
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ArrayList row = new ArrayList();
				// Reads columns 1..ncols as strings, so ncols must not exceed the select list; any
				// extra columns are ignored.
				for (int i = 1; i <= ncols; i++)
					row.add(rs.getString(i));
				rows.add(row);
			}
		}
		return rows;
	}

	public int execUpdate(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		// Parameters bind in order to the 1st, 2nd, … placeholder, so their count must match the
		// placeholders.
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	public void disConnect() {
		if (conn != null)
			manager.freeConnection(pool, conn);
		// Set to null so a second disConnect does nothing; no query may follow it.
		conn = null;
	}
}
