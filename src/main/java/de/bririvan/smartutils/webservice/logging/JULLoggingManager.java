package de.bririvan.smartutils.webservice.logging;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Routes every java.util.logging logger to log4j through ToLog4jLogger.
 */
public class JULLoggingManager extends LogManager {
    private final Set<String> registeredLoggers = ConcurrentHashMap.newKeySet();
    
    @Override
    public Enumeration<String> getLoggerNames() {
        return Collections.enumeration(registeredLoggers);
    }

    @Override
    public Logger getLogger(String name) {
        // Each call returns a new logger; its name is recorded once, also when threads look it
        // up at the same time.
        registeredLoggers.add(name);
        return new ToLog4jLogger(name, null);
    }

    @Override
    public boolean addLogger(Logger logger) {
        // Refuses every registration, so loggers come only from getLogger.
        return false;
    }           
}
