// Stand-in for Microsoft SQL Server (reached by the app through jTDS), for tests and the start:
// a thin JDBC driver over an in-memory H2 database in MSSQLServer mode. URL: jdbc:sqlserverstub:NAME,
// each NAME its own database, loaded with db/schema.sql and db/data.sql on its first connection.
// It makes up for what the app's T-SQL needs and H2 lacks, as SQL Server and jTDS behave:
// `insert <table>` without INTO; month-first date text (M/d/yyyy, '/', '-' or '.', optional time) bound
// by setString where a date is expected, an impossible date being an error; FORMAT(date, pattern), read
// back as a datetime where it is compared; '' bound to a number is 0, to a datetime 1900-01-01; an
// INSERT/UPDATE/DELETE sent through executeQuery runs, then fails as jTDS fails; text compares
// case-insensitively (IGNORECASE).
package sqlserverstub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {
    static final String PREFIX = "jdbc:sqlserverstub:";
    static final Pattern DATE = Pattern.compile(
            "\\s*(\\d{1,2})[/.-](\\d{1,2})[/.-](\\d{4})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,3}))?)?)?\\s*");
    static final Pattern DML = Pattern.compile("(?is)^\\s*(insert|update|delete)\\b.*");
    static final List<Integer> NUMBERS = Arrays.asList(Types.TINYINT, Types.SMALLINT, Types.INTEGER,
            Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL);

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Connection c = new org.h2.Driver().connect("jdbc:h2:mem:" + url.substring(PREFIX.length())
                + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE", new Properties());
        load(c);
        return (Connection) wrap(c, Connection.class, null, null);
    }

    static synchronized void load(Connection c) throws SQLException {
        try (ResultSet rs = c.getMetaData().getTables(null, null, "ACC_AKUN", null)) {
            if (rs.next()) return;
        }
        try (Statement s = c.createStatement()) {
            s.execute("CREATE ALIAS FORMAT FOR \"sqlserverstub.Driver.format\"");
            s.execute("CREATE ALIAS FORMAT_AS_DATETIME FOR \"sqlserverstub.Driver.formatAsDatetime\"");
            for (String file : new String[]{"/db/schema.sql", "/db/data.sql"})
                for (String q : read(file).split(";\\s*\\n")) if (!q.trim().isEmpty()) s.execute(q);
        }
    }

    static String read(String name) throws SQLException {
        try (InputStream in = Driver.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new SQLException("cannot read " + name, e);
        }
    }

    static String rewrite(String sql) {
        return sql.replaceFirst("(?is)^(\\s*)insert\\s+(?!into\\b)", "$1insert into ")
                .replaceAll("(?i)([<>=]\\s*)format\\s*\\(", "$1FORMAT_AS_DATETIME(");
    }

    // Connection, Statement and PreparedStatement wrapped; sql and types belong to a PreparedStatement.
    static Object wrap(Object target, Class<?> type, String sql, int[] types) {
        return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            String n = m.getName();
            if (a != null && a.length > 0 && a[0] instanceof String
                    && (n.startsWith("prepare") || n.startsWith("execute") || n.equals("addBatch")))
                a[0] = rewrite((String) a[0]);
            if (types != null && n.equals("setString") && a[1] != null) {
                bind((PreparedStatement) target, (Integer) a[0], (String) a[1], types[(Integer) a[0] - 1]);
                return null;
            }
            String q = a != null && a.length > 0 && a[0] instanceof String ? (String) a[0] : sql;
            if (n.equals("executeQuery") && q != null && DML.matcher(q).matches()) {
                if (a == null || a.length == 0) ((PreparedStatement) target).executeUpdate();
                else ((Statement) target).executeUpdate(q);
                throw new SQLException("The executeQuery method must return a result set.");
            }
            Object r;
            try {
                r = m.invoke(target, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (n.equals("createStatement")) return wrap(r, Statement.class, null, null);
            if (!n.equals("prepareStatement")) return r;
            ParameterMetaData md = ((PreparedStatement) r).getParameterMetaData();
            int[] t = new int[md.getParameterCount()];
            for (int i = 0; i < t.length; i++)   // -1: no column tells the type (BETWEEN, LIKE)
                t[i] = "CHARACTER VARYING".equals(md.getParameterTypeName(i + 1)) ? -1 : md.getParameterType(i + 1);
            return wrap(r, PreparedStatement.class, (String) a[0], t);
        });
    }

    static void bind(PreparedStatement ps, int i, String v, int type) throws SQLException {
        boolean date = type == Types.TIMESTAMP || type == Types.DATE;
        if (v.trim().isEmpty() && NUMBERS.contains(type)) ps.setInt(i, 0);
        else if (v.trim().isEmpty() && date) ps.setTimestamp(i, Timestamp.valueOf("1900-01-01 00:00:00"));
        else if ((date || type == -1) && DATE.matcher(v).matches()) ps.setTimestamp(i, datetime(v));
        else ps.setString(i, v);
    }

    // Date text read as SQL Server reads it: month first, or ISO.
    static Timestamp datetime(String v) throws SQLException {
        Matcher d = DATE.matcher(v);
        if (!d.matches()) try {
            return Timestamp.valueOf(v.trim().length() == 10 ? v.trim() + " 00:00:00" : v.trim());
        } catch (IllegalArgumentException e) {
            throw new SQLException("Conversion failed when converting date and/or time from character string.", "22007", 241);
        }
        try {
            int[] f = new int[6];
            for (int i = 0; i < 6; i++) f[i] = d.group(i + 1) == null ? 0 : Integer.parseInt(d.group(i + 1));
            String ms = d.group(7) == null ? "0" : (d.group(7) + "00").substring(0, 3);
            if (f[2] < 1753) throw new IllegalArgumentException();
            return Timestamp.valueOf(LocalDateTime.of(f[2], f[0], f[1], f[3], f[4], f[5], Integer.parseInt(ms) * 1000000));
        } catch (RuntimeException e) {
            throw new SQLException("The conversion of a nvarchar data type to a datetime data type resulted in an out-of-range value.", "22007", 242);
        }
    }

    public static String format(Timestamp t, String pattern) {
        return t == null ? null : DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(t.toLocalDateTime());
    }

    public static Timestamp formatAsDatetime(Timestamp t, String pattern) throws SQLException {
        return t == null ? null : datetime(format(t, pattern));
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

    public Logger getParentLogger() {
        return Logger.getLogger("sqlserverstub");
    }
}
