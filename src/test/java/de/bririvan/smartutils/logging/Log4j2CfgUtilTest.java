package de.bririvan.smartutils.logging;

import static de.bririvan.smartutils.config.Log4j2ConfigUtilTest.hasLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.config.PropertyLoader;
import de.bririvan.smartutils.io.file.FileAndPathHelper;

import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class Log4j2CfgUtilTest {

	@AfterAll
	static void removeWrittenFiles() {
		LogManager.shutdown();
		for (File f : new File[] { new File("logs"), new File("log4j2_test.xml") }) {
			FileAndPathHelper.deleteFolder(f);
			f.delete();
		}
	}

	@Test
	void mainWritesAConfigurationThatLog4jAppliesWithTheTrxId() throws Exception {
		Log4j2CfgUtil.main(new String[0]);
		String xml = Files.readString(new File("log4j2_test.xml").toPath());
		assertTrue(xml.contains("<Property name=\"baseDir\">logs</Property>") && xml.contains("<Root level=\"info\">")
				&& xml.contains("<Logger additivity=\"false\" level=\"info\" name=\"test\">")
				&& xml.contains("<DefaultRolloverStrategy max=\"5\">") && xml.contains("size=\"80 MB\""), xml);

		PropertyLoader.loadLoggerSettings(new File("log4j2_test.xml"));
		String trxId = LogTrxIDGen.createLogTrxID("LMG");
		ThreadContext.put(LogTrxIDGen.LOGGING_KEY, trxId);
		LogManager.getLogger("test").info("written to test.log");
		LogManager.getLogger("test2").warn("written to testDir.log");
		assertTrue(hasLine(Files.readString(new File("logs/test.log").toPath()),
				"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\S+ INFO  \\[main\\] <" + trxId + "> \\(logging\\.Log4j2CfgUtilTest:\\d+\\) - written to test.log"));
		assertTrue(Files.readString(new File("logs/testDir.log").toPath()).contains("WARN  [main] <" + trxId + "> "));
	}

	@Test
	void trxIdsCarryTheApplicationAndComeFromTheHeader() {
		String id = LogTrxIDGen.createLogTrxID("APP");
		assertTrue(id.matches("APP_([A-Z0-9]{2}[0-9A-F]{2}){3}[A-Z0-9]{2}"), id);
		assertNotEquals(id, LogTrxIDGen.createLogTrxID("APP"));

		HttpHeaders headers = (HttpHeaders) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpHeaders.class },
				(proxy, method, args) -> method.getName().equals("getHeaderString") && LogTrxIDGen.HEADER_KEY.equals(args[0]) ? id : null);
		assertEquals(id, LogTrxIDGen.getLogTrxIDFromHeader(headers));
	}
}
