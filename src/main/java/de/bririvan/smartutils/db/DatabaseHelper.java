/*
 * Opens JDBC connections configured by prefixed keys in a Properties object and extracts a path or
 * file name from a JDBC URL. openConnection reads driver_class and url, builds the driver
 * properties, may load the driver through the thread context class loader that addURLToClassLoader
 * can extend, and returns a connection with auto-commit off.
 */
package de.bririvan.smartutils.db;

import de.bririvan.smartutils.config.ConfigManager;
import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.crypt.Crypter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseHelper {

    private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + DatabaseHelper.class.getSimpleName());

    

    /**
     * Add given url to class loader.
     * @param url - path of the file to add.
     * @throws MalformedURLException
     */
    public static void addURLToClassLoader(String url) throws MalformedURLException {
        LOG.trace("addURLToClassLoader()");
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        URLClassLoader urlClassLoader =
                new URLClassLoader(new URL[]{new File(url).toURI().toURL()}, currentClassLoader);
        // Each call wraps the current context loader in a new one, so added URLs accumulate; only
        // this thread sees them, so openConnection must run on it to load a driver from them.
        Thread.currentThread().setContextClassLoader(urlClassLoader);
    }

    public static Connection openConnection(Properties props, String prefix) throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException,
            NoSuchMethodException, IllegalArgumentException, InvocationTargetException {

        String driverClass = props.getProperty(prefix + "driver_class");
        String connectionURL = props.getProperty(prefix + "url");
        if (connectionURL == null) {
            throw new RuntimeException(prefix + "url not defined!");
        }
        String dbPath = getDatabasePathFromUrl(connectionURL);
        LOG.trace("openConnection(" + dbPath + ")");
        Properties info = new Properties();
        ConfigManager.copyProperties(props, prefix, info, "");
        // An encoded password is decoded only when no plain password is set; the encoded key is
        // then dropped so the driver receives only password.
        if (info.getProperty("password") == null && !info.getProperty("password_enc", "").isEmpty()) {
            info.setProperty("password", Crypter.decrypt(info.getProperty("password_enc", "")));
            info.remove("password_enc");
        }
        LOG.trace("openConnection(...) - open database connection: " + dbPath);
        Driver driver = null;
        if(driverClass != null) {
            // The context class loader can see jars added by addURLToClassLoader; without
            // driver_class, DriverManager chooses a driver by URL instead.
            driver = (Driver) Thread.currentThread().getContextClassLoader().loadClass(driverClass).getDeclaredConstructor().newInstance();
            DriverManager.registerDriver(driver);
        }
        Connection conn = driver == null ? DriverManager.getConnection(connectionURL, info) : driver.connect(connectionURL, info);
        // Driver.connect returns null when the driver does not accept the URL; this becomes an
        // SQLException.
        if (conn == null) {
            throw new SQLException("Could not connect to database, connection is null");
        }
        // Auto-commit is off, so callers must commit or roll back themselves.
        conn.setAutoCommit(false);
        LOG.info("openConnection(...) - connected to database: " + dbPath);
        return conn;
    }

    public static final String getDatabasePathFromUrl(String url){
        url = url.replaceAll("\\\\", "/");
        int charIndex = url.indexOf(";");
        if (charIndex >= 0) {
            url = url.substring(0, charIndex);
        }
        charIndex = url.lastIndexOf(":");
        // A drive letter survives when a colon sits two places before the last one: in
        // jdbc:sqlite:C:/data/app.db the last colon is at 13 and charAt(11) is ':', giving
        // C:/data/app.db; jdbc:h2:/tmp/db gives /tmp/db; a URL without a colon is kept whole.
        if (charIndex> 2) {
            if (url.charAt(charIndex - 2) == ':') {
                url = url.substring(charIndex-1, url.length());
            } else {
                url = url.substring(charIndex+1, url.length());
            }
        } else {
            url = url.substring(charIndex+1, url.length());
        }
        charIndex = url.indexOf("?");
        if (charIndex >= 0) {
            url = url.substring(0, charIndex);
        }
        return url;
    }

    public static final String getDatabaseNameFromConnection(Connection connection) throws SQLException {
        return getDatabaseFilenameFromDatabaseUrl(connection.getMetaData().getURL());
    }

    private static String getDatabaseFilenameFromDatabaseUrl(String url) {
        url = url.replaceAll("\\\\", "/");
        int charIndex = url.indexOf(";");
        if (charIndex >= 0) {
            url = url.substring(0, charIndex);
        }
        String file;
        // The name follows the last slash, or the last colon if there is no slash: jdbc:h2:/tmp/db
        // gives db.
        charIndex = url.lastIndexOf("/");
        if (charIndex >= 0) {
            file = url.substring(charIndex+1, url.length());
        } else {
            file = url.substring(url.lastIndexOf(":")+1, url.length());
        }
        charIndex = file.indexOf("?");
        if (charIndex >= 0) {
            file = file.substring(0, charIndex);
        }
        return file;
    }
}
