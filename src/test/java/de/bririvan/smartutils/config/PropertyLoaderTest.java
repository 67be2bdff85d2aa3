/*
 * Tests PropertyLoader on the shared ConfigManager.CONFIG_DIR and the logs folder in the working
 * directory; both are deleted after all tests. The first test expects that no log4j2.xml exists
 * there yet. It writes the service default, makes it the active Log4j2 configuration and checks a
 * real log line.
 */
package de.bririvan.smartutils.config;

import static de.bririvan.smartutils.config.Log4j2ConfigUtilTest.hasLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PropertyLoaderTest {

	@AfterAll
	static void removeWrittenFiles() {
		// Logging is stopped first so the service log is no longer held open while logs is
		// deleted.
		LogManager.shutdown();
		for (File f : new File[] { new File("logs"), ConfigManager.CONFIG_DIR }) {
			FileAndPathHelper.deleteFolder(f);
			f.delete();
		}
	}

	@Test
	void missingConfigIsWrittenFromTheDefaultAndApplied() throws Exception {
		File cfg = new File(ConfigManager.CONFIG_DIR, "log4j2.xml");
		// true selects the service default, and the written file must equal its serialized form
		// character for character.
		PropertyLoader.loadLoggerSettingsWithDefaults(true);
		assertEquals(Log4j2ConfigUtil.toString(Log4j2ConfigUtil.getDefaultConfiguration4Service()), Files.readString(cfg.toPath()));
		// getContext(false) returns the current context, whose configuration must now come from
		// the written file.
		assertEquals(cfg.toURI(), ((LoggerContext) LogManager.getContext(false)).getConfigLocation());

		// The value put under LOG_TRX_ID appears inside the <> part of the log pattern.
		ThreadContext.put("LOG_TRX_ID", "TRX7");
		// any.Logger has no entry of its own, so the root logger writes it to service.log.
		LogManager.getLogger("any.Logger").info("through the root logger");
		assertTrue(hasLine(Files.readString(new File("logs/service.log").toPath()),
				"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\S+ INFO  \\[main\\] <TRX7> \\(config\\.PropertyLoaderTest:\\d+\\) - through the root logger"));

		// an existing file wins over the other default
		PropertyLoader.loadLoggerSettingsWithDefaults(false);
		// false would choose another default, but the existing file is kept, so its SERVICE entry
		// is still there.
		assertTrue(Files.readString(cfg.toPath()).contains("name=\"SERVICE\""));
	}

	@Test
	void externSettingsSetTheLanguage() throws Exception {
		ConfigManager.CONFIG_DIR.mkdirs();
		// The language key is read from lang.properties in the config directory.
		Files.writeString(new File(ConfigManager.CONFIG_DIR, "lang.properties").toPath(), "language=fr\n");
		PropertyLoader.loadExternSettings();
		// The single language code also fills the country, so "fr" becomes fr_FR.
		assertEquals(new Locale("fr", "FR"), Locale.getDefault());
	}
}
