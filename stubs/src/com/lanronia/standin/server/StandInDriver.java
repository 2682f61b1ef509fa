/*
 * Stand-in database servers: the thin JDBC driver. The servers the profiler watches can't be had
 * here, so H2 plays them, one database per server type in that type's compatibility mode. URLs are
 *
 *   jdbc:standin:<type>:<version>:<the rest of an H2 URL>, e.g. jdbc:standin:oracle:11.2:tcp://localhost:9092/oracle
 *
 * The driver passes everything to H2. On the first connection it seeds the database with the
 * monitoring views of the type (standin/<type>.sql). It reports the type's name and version, maps
 * the few vendor statements H2 can't parse onto H2's own, and records what H2 does not keep: the
 * text of every statement, the bind values of prepared statements, and each session's program.
 */
package com.lanronia.standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver {
	public static final String PREFIX = "jdbc:standin:";
	/** The connection property that names the client program. */
	public static final String PROGRAM = "program";

	private static final Pattern URL = Pattern.compile("jdbc:standin:(\\w+):([0-9.]+):(.+)");
	private static final Pattern KILL = Pattern.compile("(?is)\\s*ALTER\\s+SYSTEM\\s+KILL\\s+SESSION\\s+'\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*@(\\d+)\\s*)?'.*");
	private static final Pattern TRACE = Pattern.compile(
			"(?is)\\s*\\{?\\s*call\\s+sys\\.dbms_system\\.set_sql_trace_in_session\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(TRUE|FALSE)\\s*\\)\\s*\\}?\\s*");
	private static final Pattern SESSION_SCHEMA = Pattern.compile("(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+CURRENT_SCHEMA\\s*=\\s*(.+?)\\s*");
	private static final Pattern CROSS_APPLY = Pattern.compile("(?i)CROSS\\s+APPLY\\s+sys\\.dm_exec_sql_text\\s*\\(\\s*([\\w.]+)\\s*\\)\\s+(\\w+)");
	private static final Set<String> seeded = new HashSet<String>();
	private static final Map<String, Connection> recorders = new HashMap<String, Connection>();

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher matcher = URL.matcher(url);
		if (!matcher.matches()) {
			throw new SQLException("Not a stand-in URL: " + url);
		}
		ServerType type = ServerType.valueOf(matcher.group(1).toUpperCase());
		// every run of a statement does its work: H2 would otherwise hand back the last result of a
		// statement whose tables have not changed since
		String h2Url = "jdbc:h2:" + matcher.group(3) + (matcher.group(3).toUpperCase().contains(";MODE=") ? "" : ";MODE=" + type.mode)
				+ ";OPTIMIZE_REUSE_RESULTS=0";
		Connection connection = new org.h2.Driver().connect(h2Url, info);
		if (connection == null) {
			throw new SQLException("H2 refused " + h2Url);
		}
		seed(h2Url, connection, type);
		String program = info == null ? null : info.getProperty(PROGRAM);
		record(h2Url, info, "MERGE INTO STANDIN_SESSION_INFO KEY(SESSION_ID) VALUES (SESSION_ID(), ?, 'USER', ?)", connection,
				program == null ? type.program : program, (int) (Math.random() * 30000) + 1);
		return (Connection) proxy(Connection.class, new Handler(connection, type, matcher.group(2), h2Url, info));
	}

	/** Runs the type's seed script once per database. */
	private static void seed(String h2Url, Connection connection, ServerType type) throws SQLException {
		synchronized (seeded) {
			if (!seeded.add(h2Url)) {
				return;
			}
			for (String script : new String[] { "common.sql", type.name().toLowerCase() + ".sql" }) {
				try (InputStream in = StandInDriver.class.getResourceAsStream(script); Statement statement = connection.createStatement()) {
					String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					for (String each : text.split(";\\s*\\n")) {
						if (!each.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
							statement.execute(each);
						}
					}
				} catch (IOException e) {
					throw new SQLException("Cannot read the seed " + script, e);
				}
			}
		}
	}

	/**
	 * Runs a recording statement on the database's own recorder connection, which commits at once,
	 * so that recording never waits for, or holds, a user's locks. The session id of the user's
	 * connection is passed as the statement's first parameter.
	 */
	private static void record(String h2Url, Properties info, String sql, Connection user, Object... values)
			throws SQLException {
		Object sessionId;
		try (Statement statement = user.createStatement(); java.sql.ResultSet id = statement.executeQuery("SELECT SESSION_ID()")) {
			id.next();
			sessionId = id.getObject(1);
		}
		synchronized (recorders) {
			Connection recorder = recorders.get(h2Url);
			if (recorder == null || recorder.isClosed()) {
				recorder = new org.h2.Driver().connect(h2Url, info);
				try (Statement statement = recorder.createStatement()) {
					statement.execute("MERGE INTO STANDIN_SESSION_INFO KEY(SESSION_ID) VALUES (SESSION_ID(), 'RECO', 'BACKGROUND', 1)");
				}
				recorders.put(h2Url, recorder);
			}
			String bound = sql.replace("SESSION_ID()", String.valueOf(sessionId));
			try (PreparedStatement statement = recorder.prepareStatement(bound)) {
				for (int i = 0; i < values.length; i++) {
					statement.setObject(i + 1, values[i]);
				}
				statement.execute();
			}
		}
	}

	/**
	 * The id of a statement's text, as the seed's views compute it from a session's statement:
	 * the first 13 hex digits of its SHA-256.
	 */
	static String sqlId(String sql) {
		try {
			byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(sql.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			// Oracle's own SQL_ID is also 13 characters, but in base 32 and taken from an MD5 hash
			// of the text; these are hex digits of SHA-256, so they differ from the id a real
			// Oracle server gives the same statement.
			return hex.substring(0, 13);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The statement as H2 understands it. */
	static String rewrite(String sql) {
		Matcher kill = KILL.matcher(sql);
		if (kill.matches()) {
			// Oracle allows a third, @-prefixed instance id inside the quotes for a clustered
			// database; it is matched as group 3 but dropped, so only sid and serial# reach
			// STANDIN.KILL, e.g. KILL SESSION '12,345,@2' becomes CALL STANDIN.KILL(12, 345).
			return "CALL STANDIN.KILL(" + kill.group(1) + ", " + kill.group(2) + ")";
		}
		Matcher trace = TRACE.matcher(sql);
		if (trace.matches()) {
			// In Oracle this procedure turns SQL trace on or off in the session named by sid and
			// serial#; here it only becomes a STANDIN_TRACE row of sid, serial# and flag, merged
			// on SID, so a later call for the same sid replaces the earlier row.
			return "MERGE INTO STANDIN_TRACE KEY(SID) VALUES (" + trace.group(1) + ", " + trace.group(2) + ", " + trace.group(3) + ")";
		}
		Matcher schema = SESSION_SCHEMA.matcher(sql);
		if (schema.matches()) {
			return "SET SCHEMA " + schema.group(1);
		}
		Matcher apply = CROSS_APPLY.matcher(sql);
		if (apply.find()) {
			// SQL Server's CROSS APPLY drops the outer rows for which dm_exec_sql_text yields
			// nothing; the LEFT JOIN that replaces it keeps them with a null text, looking the
			// handle up in STANDIN_SQL by SQL_ID.
			return apply.replaceAll("LEFT JOIN (SELECT SQL_ID, SQL_TEXT AS text FROM STANDIN_SQL) $2 ON $2.SQL_ID = $1");
		}
		return sql.replace("master..", "MASTER.");
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** A connection: statements are rewritten and recorded; the metadata tells the stand-in's type. */
	private static class Handler implements InvocationHandler {
		private final Connection connection;
		private final ServerType type;
		private final String version;
		private final String h2Url;
		private final Properties info;

		Handler(Connection connection, ServerType type, String version, String h2Url, Properties info) {
			this.connection = connection;
			this.type = type;
			this.version = version;
			this.h2Url = h2Url;
			this.info = info;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("equals") || name.equals("hashCode")) {
				return name.equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
			}
			if (name.equals("getMetaData")) {
				final DatabaseMetaData metaData = connection.getMetaData();
				return proxy(DatabaseMetaData.class, (p, m, a) -> {
					switch (m.getName()) {
					case "getDatabaseProductName":
						return type.productName;
					case "getDatabaseProductVersion":
						return version;
					case "getDatabaseMajorVersion":
						return Integer.parseInt(version.split("\\.")[0]);
					case "getDatabaseMinorVersion":
						return version.contains(".") ? Integer.parseInt(version.split("\\.")[1]) : 0;
					case "getConnection":
						return proxy;
					default:
						return StandInDriver.invoke(metaData, m, a);
					}
				});
			}
			if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args != null && args[0] instanceof String) {
				String sql = rewrite((String) args[0]);
				args[0] = sql;
				record(sql);
				Object statement = StandInDriver.invoke(connection, method, args);
				Class<?> kind = name.equals("prepareCall") ? CallableStatement.class : PreparedStatement.class;
				return proxy(kind, new Binds((PreparedStatement) statement, sql, this));
			}
			if (name.equals("createStatement")) {
				final Statement statement = (Statement) StandInDriver.invoke(connection, method, args);
				return proxy(Statement.class, (p, m, a) -> {
					if (a != null && a.length > 0 && a[0] instanceof String && !m.getName().startsWith("set")) {
						a[0] = rewrite((String) a[0]);
						record((String) a[0]);
					}
					return m.getName().equals("getConnection") ? proxy : StandInDriver.invoke(statement, m, a);
				});
			}
			if (name.equals("unwrap") || name.equals("isWrapperFor")) {
				return StandInDriver.invoke(connection, method, args);
			}
			return StandInDriver.invoke(connection, method, args);
		}

		void record(String sql) throws SQLException {
			StandInDriver.record(h2Url, info, "MERGE INTO STANDIN_SQL KEY(SQL_ID) VALUES (?, ?, LOCALTIMESTAMP)", connection, sqlId(sql),
					sql);
		}

		void recordBinds(String sql, Map<Integer, Object> binds) throws SQLException {
			for (Map.Entry<Integer, Object> bind : binds.entrySet()) {
				Object value = bind.getValue();
				StandInDriver.record(h2Url, info,
						"MERGE INTO STANDIN_BINDS KEY(SQL_ID, POSITION) VALUES (?, 0, ?, ?, ?, ?, LOCALTIMESTAMP)", connection,
						sqlId(sql), bind.getKey(), ":" + bind.getKey(), value == null ? "NULL" : value.getClass().getSimpleName().toUpperCase(),
						value == null ? null : value.toString());
			}
		}
	}

	/** A prepared statement: bind values are kept and recorded when it runs. */
	private static class Binds implements InvocationHandler {
		private final PreparedStatement statement;
		private final String sql;
		private final Handler connection;
		private final Map<Integer, Object> binds = new TreeMap<Integer, Object>();

		Binds(PreparedStatement statement, String sql, Handler connection) {
			this.statement = statement;
			this.sql = sql;
			this.connection = connection;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer && !name.equals("setFetchSize")
					&& !name.equals("setMaxRows") && !name.equals("setQueryTimeout")) {
				binds.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
			} else if (name.equals("clearParameters")) {
				binds.clear();
			} else if ((name.startsWith("execute") || name.equals("addBatch")) && (args == null || args.length == 0) && !binds.isEmpty()) {
				connection.recordBinds(sql, binds);
			}
			return StandInDriver.invoke(statement, method, args);
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** The server types the stand-in plays, with H2's compatibility mode for each. */
	enum ServerType {
		ORACLE("Oracle", "Oracle", "JDBC Thin Client"), SQLSERVER("MSSQLServer", "Microsoft SQL Server", "jTDS"),
		/**
		 * H2 has no Sybase mode, so Sybase runs in the MSSQLServer mode, as SQL Server does.
		 */
		SYBASE("MSSQLServer", "Adaptive Server Enterprise", "jConnect"), DB2("DB2", "DB2/LINUXX8664", "db2jcc");

		final String mode;
		final String productName;
		final String program;

		ServerType(String mode, String productName, String program) {
			this.mode = mode;
			this.productName = productName;
			this.program = program;
		}
	}
}
