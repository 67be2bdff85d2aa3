/*
 * Tests DatabaseHelper against an H2 file database in a temporary folder. Connection settings come
 * from Properties under a key prefix. The test also loads the driver from a jar added to the
 * context class loader and derives database paths from JDBC URLs.
 */
package de.bririvan.smartutils.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseHelperTest {

	/**
	 * All connection keys start with "db.", while web.port lies outside that prefix.
	 */
	private static Properties settings(Path dir) {
		Properties p = new Properties();
		// A file database named shop in the temporary folder; its name is read back from the
		// connection.
		p.setProperty("db.url", "jdbc:h2:" + dir.toAbsolutePath() + "/shop");
		p.setProperty("db.user", "sa");
		p.setProperty("db.password", "secret");
		p.setProperty("db.driver_class", "org.h2.Driver");
		p.setProperty("web.port", "8080");
		return p;
	}

	@Test
	void opensAConnectionFromPrefixedProperties(@TempDir Path dir) throws Exception {
		try (Connection c = DatabaseHelper.openConnection(settings(dir), "db.")) {
			// Auto-commit is off, so the commit below is needed for the row to be seen by the next
			// connection.
			assertFalse(c.getAutoCommit());
			assertEquals("shop", DatabaseHelper.getDatabaseNameFromConnection(c));
			c.createStatement().execute("CREATE TABLE item (name VARCHAR(20), price INT)");
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO item VALUES (?, ?)")) {
				insert.setString(1, "pen");
				insert.setInt(2, 3);
				insert.executeUpdate();
			}
			c.commit();
		}
		// the password was set on the first connection, so it is checked now; the driver comes
		// from a jar added to the context class loader
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		try {
			// The location of the jar or class folder that holds org.h2.Driver is turned into a
			// file path.
			DatabaseHelper.addURLToClassLoader(new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
			try (Connection c = DatabaseHelper.openConnection(settings(dir), "db.");
					PreparedStatement select = c.prepareStatement("SELECT price FROM item WHERE name = ?")) {
				select.setString(1, "pen");
				ResultSet rs = select.executeQuery();
				rs.next();
				assertEquals(3, rs.getInt(1));
			}
		} finally {
			// The previous loader is restored so that later tests do not use the extended one.
			Thread.currentThread().setContextClassLoader(before);
		}
		Properties wrongPassword = settings(dir);
		wrongPassword.setProperty("db.password", "wrong");
		// The database now exists with the first password, so another password is rejected.
		assertThrows(java.sql.SQLException.class, () -> DatabaseHelper.openConnection(wrongPassword, "db."));
	}

	@Test
	void missingUrlFails() {
		Properties p = new Properties();
		p.setProperty("db.user", "sa");
		RuntimeException e = assertThrows(RuntimeException.class, () -> DatabaseHelper.openConnection(p, "db."));
		// The message is built from the prefix plus "url".
		assertEquals("db.url not defined!", e.getMessage());
	}

	@Test
	void databasePathFromUrl() {
		// The jdbc:h2: prefix and everything from ';' on are removed.
		assertEquals("/data/shop", DatabaseHelper.getDatabasePathFromUrl("jdbc:h2:/data/shop;MODE=MySQL"));
		// Backslashes become forward slashes.
		assertEquals("C:/data/shop", DatabaseHelper.getDatabasePathFromUrl("jdbc:h2:C:\\data\\shop"));
		// For SQLite the query part after '?' is dropped.
		assertEquals("shop.db", DatabaseHelper.getDatabasePathFromUrl("jdbc:sqlite:shop.db?cache=shared"));
	}
}
