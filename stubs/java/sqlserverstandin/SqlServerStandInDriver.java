/*
 * STAND-IN for Microsoft SQL Server, for the tests and the README's start command only; no real
 * install holds it. A JDBC driver for jdbc:sqlserver: URLs that hands the work on to one in-memory
 * H2 database in MSSQLServer mode, kept for the life of the JVM, and turns the SQL Server forms
 * that H2 does not take into H2 SQL with the same effect.
 */
package sqlserverstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandInDriver implements Driver {

	/** The stand-in's own login, which X-Ref-db.properties holds. */
	private static final String LOGIN_USER = "xref";
	private static final String LOGIN_PASSWORD = "xref-standin";

	private static final String URL_PREFIX = "jdbc:sqlserver:";
	private static final String H2_URL = "jdbc:h2:mem:sqlserver;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
			+ "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
	private static final List<String> DATABASES = Arrays.asList("ArubaParty_MASTER", "Supplier_MASTER", "mdmdev");

	private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'");
	private static final Pattern PLACEHOLDER = Pattern.compile("\u0001(\\d+)\u0001");
	private static final Pattern THREE_PART_NAME = Pattern.compile("\\[(\\w+)\\]\\.\\[dbo\\]\\.\\[(\\w+)\\]");
	private static final Pattern FORMAT = Pattern.compile("(?i)\\bFORMAT\\s*\\(");
	private static final Pattern UPDATE_FROM_JOIN = Pattern.compile("(?is)^\\s*UPDATE\\s+(\\S+)\\s+SET\\s+(.*?)\\s*"
			+ "FROM\\s*\\(\\s*\\1\\s+AS\\s+(\\w+)\\s+INNER\\s+JOIN\\s+(\\S+)\\s+AS\\s+(\\w+)\\s+ON\\s*\\((.*?)\\)\\s*\\)\\s*"
			+ "WHERE\\s+(.*)$");

	private static final Driver H2 = new org.h2.Driver();
	private static boolean created;

	static {
		try {
			DriverManager.registerDriver(new SqlServerStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = null;
		// jdbc:sqlserver://server;key=value;...
		String[] parts = url.substring(URL_PREFIX.length()).split(";");
		for (int i = 1; i < parts.length; i++) {
			String[] pair = parts[i].split("=", 2);
			if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("databaseName")) {
				database = pair[1].trim();
			}
		}
		Properties login = new Properties();
		for (String key : new String[] { "user", "password" }) {
			if (info.getProperty(key) != null) {
				login.setProperty(key, info.getProperty(key));
			}
		}
		createDatabase();
		if (database != null && !DATABASES.stream().anyMatch(database::equalsIgnoreCase)) {
			throw new SQLException("Cannot open database \"" + database
					+ "\" requested by the login. The login failed.", "S0001", 4060);
		}
		Connection h2 = H2.connect(H2_URL, login);
		if (database != null) {
			h2.setSchema(database);
		}
		return wrap(Connection.class, h2);
	}

	/** Creates the database with the stand-in's own login and runs its script, once. */
	private static synchronized void createDatabase() throws SQLException {
		if (!created) {
			Properties admin = new Properties();
			admin.setProperty("user", LOGIN_USER);
			admin.setProperty("password", LOGIN_PASSWORD);
			try (Connection conn = H2.connect(H2_URL, admin); Statement stmt = conn.createStatement()) {
				stmt.execute("RUNSCRIPT FROM 'classpath:/sqlserver-standin.sql'");
			}
			created = true;
		}
	}

	/**
	 * Turns SQL Server forms that H2 does not take into H2 SQL: three-part names, FORMAT, and
	 * UPDATE ... FROM (T AS a INNER JOIN U AS b ON (...)) WHERE .... String literals stay as they
	 * are.
	 */
	static String toH2(String sql) {
		List<String> literals = new ArrayList<>();
		Matcher m = LITERAL.matcher(sql);
		StringBuffer masked = new StringBuffer();
		while (m.find()) {
			literals.add(m.group());
			m.appendReplacement(masked, "\u0001" + (literals.size() - 1) + "\u0001");
		}
		m.appendTail(masked);
		String h2 = THREE_PART_NAME.matcher(masked).replaceAll("$1.$2");
		h2 = FORMAT.matcher(h2).replaceAll("FORMATDATETIME(");
		h2 = UPDATE_FROM_JOIN.matcher(h2)
				.replaceFirst("UPDATE $1 AS $3 SET $2 WHERE EXISTS (SELECT 1 FROM $4 AS $5 WHERE ($6) AND ($7))");
		m = PLACEHOLDER.matcher(h2);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(literals.get(Integer.parseInt(m.group(1)))));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Hands every call on to the H2 object, with SQL text turned into H2 SQL on the way. */
	private static <T> T wrap(Class<T> type, Object target) {
		InvocationHandler handler = (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String
					&& method.getName().matches("prepare.*|nativeSQL|execute.*|addBatch")) {
				args[0] = toH2((String) args[0]);
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("createStatement") ? wrap(Statement.class, result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
