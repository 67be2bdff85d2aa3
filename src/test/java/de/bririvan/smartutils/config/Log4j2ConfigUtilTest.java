/*
 * Checks Log4j2ConfigUtil in three ways: it builds configurations as DOM documents, writes them to
 * files and reads the logger entries back. It also loads a written file as the active
 * configuration so that real log calls land in files under logs. The tests share the single Log4j2
 * context and write into the working directory, so the class-level cleanup shuts logging down
 * before it deletes what was written.
 */
package de.bririvan.smartutils.config;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.config.Log4j2ConfigUtil.LogLevel;
import de.bririvan.smartutils.config.Log4j2ConfigUtil.LoggerConfig;
import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

public class Log4j2ConfigUtilTest {

	/**
	 * This path is relative to the working directory, where the loaded default configuration
	 * writes alpha.log and error.log, as the assertions read them.
	 */
	private static final File LOGS = new File("logs");

	@AfterAll
	static void removeWrittenFiles() {
		// Shutting down first stops the appenders, so no logger still holds a file in logs while
		// the entries are deleted.
		LogManager.shutdown();
		for (File f : new File[] { LOGS, new File("log4j2test.xml"), new File("log4j2multitest.xml") }) {
			FileAndPathHelper.deleteFolder(f);
			f.delete();
		}
	}

	/**
	 * (?m) lets ^ and $ match at every line boundary, so the pattern has to cover one whole line
	 * and not just part of one. For example, "b c" matches in "a\nb c" but "b" does not. It is
	 * public because PropertyLoaderTest uses it too.
	 */
	public static boolean hasLine(String text, String regex) {
		return Pattern.compile("(?m)^" + regex + "$").matcher(text).find();
	}

	/**
	 * Each logger becomes name:level:maxFileCount:maxFileSizeInMb, joined by commas, so one string
	 * comparison checks order and every value; an empty list gives "".
	 */
	private static String describe(List<LoggerConfig> loggers) {
		return loggers.stream().map(l -> l.getLoggerName() + ":" + l.getLogLevel() + ":" + l.getMaxFileCount() + ":" + l.getMaxFileSizeInMb())
				.collect(Collectors.joining(","));
	}

	@Test
	void addedLoggersAreReadBack() throws Exception {
		// alpha gets its own appender with 3 files of 7 MB each, while beta is created with the
		// extra "ERROR" argument.
		Document cfg = Log4j2ConfigUtil.getDefaultConfiguration(List.of(
				new LoggerConfig("alpha", LogLevel.WARN, 3, 7),
				new LoggerConfig("beta", "ERROR", LogLevel.DEBUG, 2, 1)));
		// beta writes into the existing ERROR appender, so its files keep the defaults
		assertEquals("alpha:WARN:3:7,beta:DEBUG:5:20", describe(Log4j2ConfigUtil.readLoggerConfiguration(cfg, null)));
		// The second argument filters by name prefix, so "al" keeps alpha and drops beta.
		assertEquals("alpha:WARN:3:7", describe(Log4j2ConfigUtil.readLoggerConfiguration(cfg, "al")));
		// The service default holds no Logger entries, so the read list is empty and describe
		// yields "".
		assertEquals("", describe(Log4j2ConfigUtil.readLoggerConfiguration(Log4j2ConfigUtil.getDefaultConfiguration4Service(), null)));
	}

	@Test
	void replaceLoggersSwapsThePrefixedOnesAndKeepsABackup(@TempDir Path dir) throws Exception {
		// The cfg subfolder does not exist beforehand, so the first write also has to create it.
		File file = dir.resolve("cfg/log4j2.xml").toFile();
		Document def = Log4j2ConfigUtil.getDefaultConfiguration(List.of(new LoggerConfig("app")));
		// No file exists yet, so the passed default document is the base, and "a" and "b" are
		// stored with the prefix as plugin_a and plugin_b at DEBUG with 2 files of 3 MB.
		Log4j2ConfigUtil.replaceLoggers(file, def, "plugin_", List.of("a", "b"), LogLevel.DEBUG, 2, 3);
		// A backup is made only when a previous file existed.
		assertFalse(new File(file.getPath() + ".bak").exists());
		String first = Files.readString(file.toPath());

		// With a null default the existing file is the base; its old content goes to the .bak file
		// and all plugin_ loggers are replaced by plugin_c, while app keeps the defaults 5 and 20.
		Log4j2ConfigUtil.replaceLoggers(file, (InputStream) null, "plugin_", List.of("c"), LogLevel.ERROR, 4, 5);
		assertEquals(first, Files.readString(Path.of(file.getPath() + ".bak")));
		assertEquals("app:INFO:5:20,plugin_c:ERROR:4:5", describe(Log4j2ConfigUtil.readLoggerConfiguration(file, (InputStream) null, null)));

		// loggers read with their prefix are stored again under the same names
		Log4j2ConfigUtil.replaceLoggers(file, (InputStream) null, "plugin_", Log4j2ConfigUtil.readLoggerConfiguration(file, (InputStream) null, "plugin_"));
		// Names that already carry the prefix are not prefixed again, so the content stays the
		// same instead of gaining plugin_plugin_c.
		assertEquals("app:INFO:5:20,plugin_c:ERROR:4:5", describe(Log4j2ConfigUtil.readLoggerConfiguration(file, (InputStream) null, null)));
	}

	@Test
	void unknownLevelFailsTheRead(@TempDir Path dir) throws Exception {
		File file = dir.resolve("log4j2.xml").toFile();
		// "verbose" is no LogLevel name, so mapping the level attribute fails.
		Files.writeString(file.toPath(), "<Configuration><Loggers><Logger name=\"x\" level=\"verbose\"/></Loggers></Configuration>");
		assertThrows(IllegalArgumentException.class, () -> Log4j2ConfigUtil.readLoggerConfiguration(file, (Document) null, null));
	}

	@Test
	void addedLoggerWritesItsFileAndErrorsIntoTheErrorFile(@TempDir Path dir) throws Exception {
		File file = dir.resolve("log4j2.xml").toFile();
		// alpha gets its own file at INFO with 2 files of 1 MB.
		Log4j2ConfigUtil.writeConfiguration(file, Log4j2ConfigUtil.getDefaultConfiguration(List.of(new LoggerConfig("alpha", LogLevel.INFO, 2, 1))));
		// The written file becomes the active configuration, so the log calls below go through its
		// appenders.
		PropertyLoader.loadLoggerSettings(file);

		// DEBUG is below alpha's INFO level, and the assertion at the end proves this line is
		// dropped.
		LogManager.getLogger("alpha").debug("below the level");
		LogManager.getLogger("alpha").info("an info line");
		LogManager.getLogger("alpha").error("an error line");
		String own = Files.readString(new File(LOGS, "alpha.log").toPath());
		String errors = Files.readString(new File(LOGS, "error.log").toPath());
		// The pattern pads the level to five characters and is followed by the thread, the empty
		// thread-context part <> and the calling class with its line number.
		assertTrue(own.contains("INFO  [main] <> (config.Log4j2ConfigUtilTest:") && own.contains("- an info line") && own.contains("- an error line"), own);
		assertFalse(own.contains("below the level"), own);
		// The error is written to error.log as well as alpha.log; \S+ after the milliseconds
		// allows any suffix without spaces, such as a zone offset.
		assertTrue(hasLine(errors, "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\S+ ERROR \\[main\\] <> \\(config\\.Log4j2ConfigUtilTest:\\d+\\) - an error line"), errors);
	}

	@Test
	void mainWritesBothFilesAndItsButtonLogs() throws Exception {
		// main writes both XML files into the working directory and leaves a frame titled "test"
		// open.
		Log4j2ConfigUtil.main();
		String test = Files.readString(Path.of("log4j2test.xml"));
		// The plugin_ prefix is applied exactly once, even to a name that could carry it already.
		assertTrue(test.contains("name=\"plugin_1\"") && test.contains("name=\"plugin_test\"") && !test.contains("plugin_plugin_"), test);
		assertTrue(Files.readString(Path.of("log4j2multitest.xml")).contains("name=\"SERVICE\""));

		// main returns no reference, so the frame is looked up by its title among all AWT frames.
		JFrame frame = (JFrame) List.of(Frame.getFrames()).stream().filter(f -> "test".equals(f.getTitle())).findFirst().get();
		// The click and the dispose run on the event thread; disposing keeps the frame from
		// staying open after the test.
		edt(() -> {
			find(frame, JButton.class, b -> "log".equals(b.getText())).doClick();
			frame.dispose();
		});
		String errors = Files.readString(new File(LOGS, "error.log").toPath());
		// The button handler logs at ERROR on the event thread, so the thread name is
		// AWT-EventQueue-0 and the message is "time: " followed by a number.
		assertTrue(hasLine(errors, ".* ERROR \\[AWT-EventQueue-0\\] <> \\(config\\.Log4j2ConfigUtil:\\d+\\) - time: \\d+"), errors);
	}
}
