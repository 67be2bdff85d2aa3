package de.bririvan.smartutils.webservice.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Routes every java.util.logging logger to log4j through ToLog4jLogger.
 */
public class JULLoggingManager extends LogManager {
    private final List<String> registeredLoggers = new ArrayList<>();
    
    @Override
    public Enumeration<String> getLoggerNames() {
        return Collections.enumeration(registeredLoggers);
    }

    @Override
    public Logger getLogger(String name) {
        // Each call records the name again and returns a new logger. Repeated lookups give
        // repeated names and separate instances.
        registeredLoggers.add(name);
        return new ToLog4jLogger(name, null);
    }

    @Override
    public boolean addLogger(Logger logger) {
        // Refuses every registration, so loggers come only from getLogger.
        return false;
    }           
}
