/*
 * Registers itself with DriverManager when the class loads, and serves only URLs that begin with
 * the prefix, in any letter case. connect copies the caller's Properties into a DataConnection and
 * then applies the pairs parsed from the URL over them. The connection is returned wrapped in a
 * LicensedConnection. parse is a small hand scanner that walks the text once, reading
 * semicolon-separated Name=Value pairs with optional quoting.
 */
package cdata.jdbc.smartsheet;

import ZenneVia.DataConnection;
import ZenneVia.JdbcDatabaseMetaData;
import ZenneVia.LicensedConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for Smartsheet. URL: jdbc:smartsheet:Prop=Value;Prop=Value (a value may be quoted with '
 * or " to hold ';'; a doubled quote inside stands for one). The properties of the URL are added to those
 * passed to connect, and win over them.
 */
public class SmartsheetDriver implements Driver {
    public static final String PREFIX = "jdbc:smartsheet:";

    static {
        // The registration failure is rethrown as ExceptionInInitializerError, so loading the
        // class fails instead of leaving the driver silently unregistered.
        try {
            DriverManager.registerDriver(new SmartsheetDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null rather than throwing follows the JDBC contract, so DriverManager can go
        // on to try the other registered drivers.
        if (!acceptsURL(url)) {
            return null;
        }
        DataConnection model = new DataConnection();
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                model.setProperty(name, info.getProperty(name));
            }
        }
        for (Map.Entry<String, String> p : parse(url.substring(PREFIX.length())).entrySet()) {
            model.setProperty(p.getKey(), p.getValue());
        }
        return new LicensedConnection(model);
    }

    // the Prop=Value pairs of the URL after the prefix, in order
    static Map<String, String> parse(String text) throws SQLException {
        // A LinkedHashMap keeps the pairs in URL order; a repeated name keeps its first position
        // but takes the later value.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            int semi = text.indexOf(';', i);
            // A segment before the next ';' with no '=' must be blank. For example, "A=1;;B=2"
            // skips the empty segment, while "A=1;X;B=2" throws at "X;B=2".
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                if (!text.substring(i, semi < 0 ? text.length() : semi).trim().isEmpty()) {
                    throw new SQLException("The connection property at '" + text.substring(i) + "' has no value.");
                }
                i = semi < 0 ? text.length() : semi + 1;
                continue;
            }
            String name = text.substring(i, eq).trim();
            int j = eq + 1;
            // Only spaces are skipped here, so a tab before a quote makes the value unquoted, and
            // the quote then stays in the text.
            while (j < text.length() && text.charAt(j) == ' ') {
                j++;
            }
            StringBuilder value = new StringBuilder();
            if (j < text.length() && (text.charAt(j) == '\'' || text.charAt(j) == '"')) {
                char quote = text.charAt(j++);
                while (true) {
                    if (j >= text.length()) {
                        throw new SQLException("The value of the connection property " + name + " has no closing quote.");
                    }
                    char c = text.charAt(j++);
                    // A doubled quote stands for one, so 'it''s' gives it's. The bounds check lets
                    // a quote at the very end of the text close the value.
                    if (c == quote && j < text.length() && text.charAt(j) == quote) {
                        value.append(quote);
                        j++;
                    } else if (c == quote) {
                        break;
                    } else {
                        value.append(c);
                    }
                }
                // Only whitespace may follow the closing quote before ';'. For example, "A='x' y;"
                // throws.
                int end = text.indexOf(';', j);
                if (!text.substring(j, end < 0 ? text.length() : end).trim().isEmpty()) {
                    throw new SQLException("The quoted value of the connection property " + name
                            + " is followed by more text.");
                }
                i = end < 0 ? text.length() : end + 1;
            } else {
                int end = text.indexOf(';', j);
                // An unquoted value runs to the next ';' and is trimmed, so it may hold '=' or
                // quotes: "A= b=c ;" gives b=c.
                value.append(text.substring(j, end < 0 ? text.length() : end).trim());
                i = end < 0 ? text.length() : end + 1;
            }
            properties.put(name, value.toString());
        }
        return properties;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // No property descriptions are reported to tools, whatever the URL.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return JdbcDatabaseMetaData.DRIVER_MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return JdbcDatabaseMetaData.DRIVER_MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
    }
}
