// Stand-in for SQL Server's "{ ? = call PROC(...) }" semantics over PostgreSQL: runs the call as "select * from PROC(...)".
package stub.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for URLs "jdbc:proccall:..." that opens "jdbc:postgresql:..." and keeps the SQL Server
 * behaviour the DAOs rely on: the result set of a call stays readable, parameter 1 is the return value
 * (the first column of the first row) and executeUpdate answers that value.
 */
public class ProcCallDriver implements Driver {

	private static final String PREFIX = "jdbc:proccall:";
	private static final Pattern CALL = Pattern.compile("\\{\\s*\\?\\s*=\\s*call\\s+([\\w.]+)\\s*(?:\\((.*)\\))?\\s*\\}",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			DriverManager.registerDriver(new ProcCallDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection c = DriverManager.getConnection("jdbc:postgresql:" + url.substring(PREFIX.length()), info);
		return (Connection) proxy(Connection.class, new Handler(c, null));
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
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

	private static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(ProcCallDriver.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	/** Wraps the connection (ps == null) or one call turned into a prepared statement. */
	private static final class Handler implements InvocationHandler {
		private final Connection conn;
		private final PreparedStatement ps;
		private ResultSet rs;
		private Object ret;

		Handler(Connection conn, PreparedStatement ps) {
			this.conn = conn;
			this.ps = ps;
		}

		public Object invoke(Object self, Method m, Object[] args) throws Throwable {
			String n = m.getName();
			try {
				if (ps == null) {
					if (n.equals("prepareCall")) {
						Matcher call = CALL.matcher((String) args[0]);
						if (!call.matches())
							throw new SQLException("Chamada nao suportada: " + args[0]);
						String params = call.group(2) == null ? "" : call.group(2);
						PreparedStatement st = conn.prepareStatement("select * from " + call.group(1) + "(" + params + ")");
						return proxy(CallableStatement.class, new Handler(conn, st));
					}
					return m.invoke(conn, args);
				}
				switch (n) {
				// Ignored here, unlike a real CallableStatement, which registers the type of the
				// out parameter.
				case "registerOutParameter":
					return null;
				// Answers true even when the call gave no result set, whereas JDBC answers false
				// in that case.
				case "execute":
					ps.execute();
					rs = ps.getResultSet();
					ret = null;
					return true;
				case "executeUpdate":
					ps.execute();
					rs = ps.getResultSet();
					ret = rs != null && rs.next() ? rs.getObject(1) : null;
					return ret instanceof Number ? ((Number) ret).intValue() : 0;
				// Ignores its index and answers the return value, or 0 when that is not a number,
				// whereas a real CallableStatement reads the parameter it is given.
				case "getInt":
					if (ret == null && rs != null && rs.next())
						ret = rs.getObject(1);
					return ret instanceof Number ? ((Number) ret).intValue() : 0;
				case "getResultSet":
					return rs;
				default:
					if (n.startsWith("set") && args != null && args.length > 1 && m.getParameterTypes()[0] == int.class)
						args[0] = (Integer) args[0] - 1;
					return PreparedStatement.class.getMethod(n, m.getParameterTypes()).invoke(ps, args);
				}
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
