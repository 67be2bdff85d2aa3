/*
 * Tests ConfigManager's property files, key filters and list values, and the change tracking of
 * ConfigurationAbstract through a small ServerConfig. Files saved by name go to
 * ConfigManager.CONFIG_DIR, which is removed after each test; files saved by path go to a
 * temporary folder.
 */
package de.bririvan.smartutils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ConfigManagerTest {

	/** A configuration with two beans, as an application writes one. */
	static class ServerConfig extends ConfigurationAbstract {
		private String host = "localhost";
		private int port = 80;

		void setPort(int port) {
			// Arguments are evaluated left to right, so the old port is read before the
			// assignment; setPort(81) on 80 fires port with 80 and 81.
			firePropertyChange("port", this.port, this.port = port);
		}

		@Override
		protected void load(ConfigurationAbstract config) {
			// host is copied directly and fires nothing; only the port goes through setPort.
			host = ((ServerConfig) config).host;
			setPort(((ServerConfig) config).port);
		}

		@Override
		protected void load(Properties config) {
			// Missing keys keep the current values.
			host = config.getProperty("host", host);
			// A port that is not a number throws NumberFormatException.
			setPort(Integer.parseInt(config.getProperty("port", "" + port)));
		}

		@Override
		protected void save(Properties config) {
			config.setProperty("host", host);
			config.setProperty("port", "" + port);
		}
	}

	@AfterEach
	void removeConfigDir() {
		// Removes the folder that name-based saves write to, so each test starts without saved
		// files.
		FileAndPathHelper.deleteFolder(ConfigManager.CONFIG_DIR);
		ConfigManager.CONFIG_DIR.delete();
	}

	private static Properties props(String... keyValues) {
		Properties p = new Properties();
		// Keys and values come in pairs; an odd count fails with an index out of bounds.
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	@Test
	void saveAndReadByNameAndByFile(@TempDir Path dir) throws Exception {
		ConfigManager.saveConfig(props("a", "1"), "app", "comment");
		// A name is saved as <name>.properties in the config folder.
		assertTrue(new File("config/app.properties").isFile());
		assertEquals("1", ConfigManager.getConfig("app").getProperty("a"));

		File file = dir.resolve("sub/other.properties").toFile();
		// The sub folder does not exist yet, so saveConfig has to create it.
		ConfigManager.saveConfig(file, props("b", "2"));
		assertEquals(props("b", "2"), ConfigManager.getConfig(file));
	}

	@Test
	void missingFileThrowsUnlessSuppressed() throws Exception {
		// Without the flag a missing file throws; with true an empty Properties comes back.
		assertThrows(FileNotFoundException.class, () -> ConfigManager.getConfig("missing"));
		assertTrue(ConfigManager.getConfig("missing", true).isEmpty());
		assertThrows(FileNotFoundException.class, () -> ConfigManager.getConfig(new File("missing.properties")));
		assertTrue(ConfigManager.getConfig(new File("missing.properties"), true).isEmpty());
	}

	@Test
	void filterAndStripByNames() {
		Properties all = props("net.proxy.port", "8080", "net.proxy.host", "h", "net.proxy", "x", "net.timeout", "5");
		// Only keys under net.proxy. are kept, and both names are stripped, so net.proxy itself
		// and net.timeout are dropped.
		assertEquals(props("port", "8080", "host", "h"), ConfigManager.getConfig(all, "net", "proxy"));
		// A count of 1 strips only the first name.
		assertEquals(props("proxy.port", "8080", "proxy.host", "h"), ConfigManager.getConfig(all, 1, "net", "proxy"));
		assertEquals(props("port", "8080", "host", "h"), ConfigManager.getConfig(all, 2, "net", "proxy"));
		// Stripping three names gives an empty result.
		assertTrue(ConfigManager.getConfig(all, 3, "net", "proxy").isEmpty());
		// Passing no names selects nothing.
		assertTrue(ConfigManager.getConfig(all).isEmpty());
	}

	@Test
	void copyPropertiesSwapsPrefixes() {
		Properties target = props("old.host", "keep?");
		// Only db. keys are copied, each renamed to old.; web.port is skipped and the old value of
		// old.host is overwritten.
		ConfigManager.copyProperties(props("db.host", "h", "web.port", "1"), "db.", target, "old.");
		assertEquals(props("old.host", "h"), target);

		target = new Properties();
		// A null source prefix copies every key and adds the target prefix.
		ConfigManager.copyProperties(props("a", "1"), null, target, "p.");
		assertEquals(props("p.a", "1"), target);
	}

	@Test
	void subConfigRoundTrip() throws Throwable {
		ServerConfig server = new ServerConfig();
		// setPort marks the config changed, so the test can see that writing clears the flag.
		server.setPort(8443);
		Properties app = props("other", "x");
		// Host and port are written under server., and the existing key stays.
		ConfigManager.writeSubConfig(app, "server", server);
		assertEquals(props("other", "x", "server.host", "localhost", "server.port", "8443"), app);
		assertFalse(server.isChanged());

		ServerConfig loaded = new ServerConfig();
		// Loading goes through setPort, which fires events, yet the loaded config is not left
		// marked changed.
		ConfigManager.getSubConfig(app, "server", loaded);
		assertEquals(8443, loaded.port);
		assertFalse(loaded.isChanged());
	}

	@Test
	void listPropertiesRoundTrip() {
		Properties p = new Properties();
		// The empty element is skipped when the list is joined with ;.
		ConfigManager.setProperty(p, "hosts", List.of("a", "", "b"));
		assertEquals("a;b", p.getProperty("hosts"));

		List<String> out = new ArrayList<>(List.of("old"));
		// The target list is cleared before it is filled, so "old" is gone.
		ConfigManager.getProperty(p, "hosts", out);
		assertEquals(List.of("a", "b"), out);

		List<String> defaults = new ArrayList<>(List.of("d1", "d2"));
		// A missing key leaves the default list as it is.
		ConfigManager.getProperty(new Properties(), "hosts", defaults);
		assertEquals(List.of("d1", "d2"), defaults);

		p.setProperty("raw", "x;;y;");
		// With true, empty parts between separators are kept, but the trailing ; adds nothing:
		// x;;y; gives x, "" and y.
		ConfigManager.getProperty(p, "raw", null, out, true);
		assertEquals(List.of("x", "", "y"), out);
	}

	@Test
	void xmlConfigSavedAndRead() throws Exception {
		// The XML is saved by name and read back as a DOM document.
		ConfigManager.saveXmlConfig("<settings><mode>fast</mode></settings>", "ui");
		Document doc = ConfigManager.getXmlConfig("ui");
		assertEquals("fast", doc.getElementsByTagName("mode").item(0).getTextContent());
	}

	@Test
	void freeSpaceCheckNamesPathAndSizes() throws Exception {
		// A requirement of zero MB always fits.
		ConfigManager.checkFreeSpace(new File("."), 0);
		// No disk has Long.MAX_VALUE MB free, so this always throws.
		Exception e = assertThrows(Exception.class, () -> ConfigManager.checkFreeSpace(new File("."), Long.MAX_VALUE));
		// The path is quoted because a canonical path may contain regex characters; the available
		// size may be any number.
		String expected = "Not enough free space on '" + Pattern.quote(new File(".").getCanonicalPath()) + "': " + Long.MAX_VALUE
				+ " MB are required, but only \\d+ MB are available\\.";
		assertTrue(e.getMessage().matches(expected), e.getMessage());
	}

	@Test
	void configurationLoadsSavesAndTracksChanges() throws Throwable {
		ServerConfig config = new ServerConfig();
		List<Object> events = new ArrayList<>();
		config.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
		config.setPort(81);
		assertTrue(config.isChanged());
		// The port event comes before the changed event.
		assertEquals(List.of("port=81", "changed=true"), events);

		// saving keeps the keys it does not write
		ConfigManager.saveConfig(props("extra", "1"), "server");
		// Saving clears the changed flag.
		config.saveConfiguration("server");
		assertFalse(config.isChanged());
		assertEquals(props("extra", "1", "host", "localhost", "port", "81"), ConfigManager.getConfig("server"));

		ServerConfig loaded = new ServerConfig();
		loaded.loadConfiguration("server");
		assertEquals(81, loaded.port);
		assertFalse(loaded.isChanged());

		// a change in an observed configuration marks the observer
		ServerConfig parent = new ServerConfig();
		// parent's listener marks parent changed whenever a property of loaded changes.
		loaded.addPropertyChangeListener(parent.propertyChangedListener);
		loaded.setPort(82);
		assertTrue(parent.isChanged());

		ServerConfig copy = new ServerConfig();
		// Copying from another configuration, like loading from a file, leaves the copy unchanged.
		copy.loadConfiguration(loaded);
		assertEquals(82, copy.port);
		assertFalse(copy.isChanged());
	}
}
