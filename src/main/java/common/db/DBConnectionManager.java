/*
 * Keeps one process-wide instance that loads /db.properties, overlays system properties on it, and
 * hands out JDBC connections by pool name. Released connections go to a per-name free list and are
 * reused before a new one is opened through DriverManager.
 */
package common.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 数据库连接池管理: 按池名(如 "usr")分发连接, 配置见 db.properties
 * (池名.url, 池名.user, 池名.password; 同名系统属性优先)
 */
public class DBConnectionManager {
	private static DBConnectionManager instance;
	private final Properties props = new Properties();
	private final HashMap pools = new HashMap();

	private DBConnectionManager() {
		// A missing or unreadable file ends in IllegalStateException from the first getInstance
		// call.
		try (InputStream in = DBConnectionManager.class.getResourceAsStream("/db.properties")) {
			props.load(in);
		} catch (Exception ex) {
			throw new IllegalStateException("db.properties: " + ex.getMessage());
		}
		// This runs after the file is loaded, so a system property with the same key replaces the
		// file's value.
		props.putAll(System.getProperties());
	}

	public static synchronized DBConnectionManager getInstance() {
		if (instance == null)
			instance = new DBConnectionManager();
		return instance;
	}

	public synchronized Connection getConnection(String name) throws SQLException {
		ArrayList free = (ArrayList) pools.get(name);
		// Takes the most recently freed connection first and drops closed ones; when none is left,
		// a new one is opened from name.url, name.user and name.password.
		while (free != null && !free.isEmpty()) {
			Connection conn = (Connection) free.remove(free.size() - 1);
			if (!conn.isClosed())
				return conn;
		}
		return DriverManager.getConnection(props.getProperty(name + ".url"), props.getProperty(name + ".user"),
				props.getProperty(name + ".password"));
	}

	/**
	 * Connections are only added here, never counted or capped; a caller must not use a connection
	 * after freeing it.
	 */
	public synchronized void freeConnection(String name, Connection conn) {
		ArrayList free = (ArrayList) pools.get(name);
		if (free == null)
			pools.put(name, free = new ArrayList());
		free.add(conn);
	}
}
