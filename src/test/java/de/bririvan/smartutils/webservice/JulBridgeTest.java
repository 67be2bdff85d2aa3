/*
 * Checks that java.util.logging records given to ToLog4jLogger, or to loggers from
 * JULLoggingManager, arrive at the log4j logger of the same name with their levels mapped. capture
 * adds a log4j logger config for one name to the current LoggerContext, backed by an in-memory
 * appender. Each event is then recorded as level, logger name, message and, if there is one, the
 * throwable's message.
 */
package de.bririvan.smartutils.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.bririvan.smartutils.webservice.logging.JULLoggingManager;
import de.bririvan.smartutils.webservice.logging.ToLog4jLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

class JulBridgeTest {

	/** Collects what reaches the log4j logger of the given name. */
	private static List<String> capture(String loggerName) {
		// Synchronized, because appenders may be called from whichever thread logs.
		List<String> events = Collections.synchronizedList(new ArrayList<>());
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration cfg = ctx.getConfiguration();
		// Named after the logger, with no filter and no layout; ignoreExceptions is true.
		AbstractAppender appender = new AbstractAppender(loggerName + ".capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				events.add(event.getLevel() + " " + event.getLoggerName() + " " + event.getMessage().getFormattedMessage()
						+ (event.getThrown() == null ? "" : " " + event.getThrown().getMessage()));
			}
		};
		// Started before it is attached, since log4j only hands events to started appenders.
		appender.start();
		// Level ALL lets the finest records through. additive false keeps the events away from
		// parent loggers and their appenders.
		LoggerConfig logger = new LoggerConfig(loggerName, org.apache.logging.log4j.Level.ALL, false);
		logger.addAppender(appender, null, null);
		cfg.addLogger(loggerName, logger);
		// Makes existing loggers pick up the changed configuration.
		ctx.updateLoggers();
		return events;
	}

	@Test
	void julRecordsReachTheLog4jLoggerAtTheMappedLevel() {
		List<String> events = capture("jul.bridge");
		Logger jul = new ToLog4jLogger("jul.bridge", null);
		jul.finest("a");
		jul.finer("b");
		jul.fine("c");
		jul.config("d");
		jul.info("e");
		jul.log(Level.WARNING, "f", new IllegalStateException("why"));
		jul.severe("g");
		// The mapping is FINEST to TRACE and FINER to DEBUG. FINE, CONFIG and INFO all map to
		// INFO. WARNING maps to ERROR and SEVERE to FATAL. The thrown exception's message "why"
		// follows the text.
		assertEquals(List.of("TRACE jul.bridge a", "DEBUG jul.bridge b", "INFO jul.bridge c", "INFO jul.bridge d", "INFO jul.bridge e",
				"ERROR jul.bridge f why", "FATAL jul.bridge g"), events);
	}

	@Test
	void managerHandsOutBridgingLoggers() {
		List<String> events = capture("jul.managed");
		JULLoggingManager manager = new JULLoggingManager();
		Logger jul = manager.getLogger("jul.managed");
		jul.warning("careful");
		// WARNING again arrives as ERROR.
		assertEquals(List.of("ERROR jul.managed careful"), events);
		assertSame(ToLog4jLogger.class, jul.getClass());
		// The manager lists only the logger it handed out, and it refuses a logger it did not
		// create.
		assertEquals(List.of("jul.managed"), Collections.list(manager.getLoggerNames()));
		assertFalse(manager.addLogger(Logger.getLogger("other")));
	}
}
