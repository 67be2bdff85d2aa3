/*
 * Tests the Log4j2 configuration writer. Its main writes an XML file that PropertyLoader loads
 * into Log4j, after which logged lines carry the transaction id put into the ThreadContext.
 * Further tests check how a console appender reference is resolved and how transaction ids are
 * generated and read from HTTP headers. Files written into the working directory are removed once
 * all tests have run.
 */
package de.bririvan.smartutils.logging;

import static de.bririvan.smartutils.config.Log4j2ConfigUtilTest.hasLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.config.PropertyLoader;
import de.bririvan.smartutils.config.log4j2.AppenderRef;
import de.bririvan.smartutils.config.log4j2.Appenders;
import de.bririvan.smartutils.config.log4j2.Configuration;
import de.bririvan.smartutils.config.log4j2.Console;
import de.bririvan.smartutils.config.log4j2.Loggers;
import de.bririvan.smartutils.config.log4j2.Properties;
import de.bririvan.smartutils.config.log4j2.Root;
import de.bririvan.smartutils.io.file.FileAndPathHelper;

import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class Log4j2CfgUtilTest {

	@AfterAll
	static void removeWrittenFiles() {
		// Shutting Log4j down first closes the appenders' log files so they can be deleted.
		LogManager.shutdown();
		for (File f : new File[] { new File("logs"), new File("log4j2_test.xml"), new File("log4j2_console.xml") }) {
			// deleteFolder empties a directory and keeps it, so the delete after it removes the
			// emptied directory; for the XML files that delete finds nothing left.
			FileAndPathHelper.deleteFolder(f);
			f.delete();
		}
	}

	@Test
	void mainWritesAConfigurationThatLog4jAppliesWithTheTrxId() throws Exception {
		Log4j2CfgUtil.main(new String[0]);
		String xml = Files.readString(new File("log4j2_test.xml").toPath());
		// A single assertion whose message prints the whole XML when any expected fragment is
		// missing.
		assertTrue(xml.contains("<Property name=\"baseDir\">logs</Property>") && xml.contains("<Root level=\"info\">")
				&& xml.contains("<Logger additivity=\"false\" level=\"info\" name=\"test\">")
				&& xml.contains("<DefaultRolloverStrategy max=\"5\">") && xml.contains("size=\"80 MB\""), xml);

		PropertyLoader.loadLoggerSettings(new File("log4j2_test.xml"));
		String trxId = LogTrxIDGen.createLogTrxID("LMG");
		// The id goes under LOGGING_KEY in the ThreadContext, which the written pattern prints
		// between angle brackets.
		ThreadContext.put(LogTrxIDGen.LOGGING_KEY, trxId);
		LogManager.getLogger("test").info("written to test.log");
		LogManager.getLogger("test2").warn("written to testDir.log");
		// The line must match: a timestamp with milliseconds and any non-space suffix, the level
		// padded to five characters, thread main, the id, and the logging class with its line
		// number.
		assertTrue(hasLine(Files.readString(new File("logs/test.log").toPath()),
				"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\S+ INFO  \\[main\\] <" + trxId + "> \\(logging\\.Log4j2CfgUtilTest:\\d+\\) - written to test.log"));
		assertTrue(Files.readString(new File("logs/testDir.log").toPath()).contains("WARN  [main] <" + trxId + "> "));
	}

	@Test
	void aConsoleNamedInCapitalsIsFoundByItsReference() throws Exception {
		Loggers loggers = new Loggers();
		loggers.setRoot(new Root(Level.INFO, new AppenderRef("Console")));
		Log4j2CfgUtil.writeLog4j2XML(new Configuration(30, "info", new Properties(), new Appenders(new Console("Console")), loggers), "log4j2_console.xml");
		PropertyLoader.loadLoggerSettings(new File("log4j2_console.xml"));
		// The appender named "Console" appears under the lower-case key console in the running
		// configuration, and the reference written in capitals still resolves to it.
		assertEquals(Set.of("console"), ((LoggerContext) LogManager.getContext(false)).getConfiguration().getRootLogger().getAppenders().keySet());
	}

	@Test
	void trxIdsCarryTheApplicationAndComeFromTheHeader() {
		String id = LogTrxIDGen.createLogTrxID("APP");
		// The application prefix, an underscore, then four groups of characters; two calls give
		// different ids.
		assertTrue(id.matches("APP_([A-Z0-9]{2}[0-9A-F]{2}){3}[A-Z0-9]{2}"), id);
		assertNotEquals(id, LogTrxIDGen.createLogTrxID("APP"));

		// A JDK dynamic proxy implements HttpHeaders: only getHeaderString with HEADER_KEY returns
		// the id, and every other call returns null.
		HttpHeaders headers = (HttpHeaders) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpHeaders.class },
				(proxy, method, args) -> method.getName().equals("getHeaderString") && LogTrxIDGen.HEADER_KEY.equals(args[0]) ? id : null);
		assertEquals(id, LogTrxIDGen.getLogTrxIDFromHeader(headers));
	}
}
