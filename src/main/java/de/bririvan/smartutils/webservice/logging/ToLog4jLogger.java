/*
 * A java.util.logging Logger that hands each record passed to log to the Log4j logger of the same
 * name, translating the level.
 */
package de.bririvan.smartutils.webservice.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.logging.log4j.LogManager;

public class ToLog4jLogger extends Logger {
    
    private final org.apache.logging.log4j.Logger L4JLOG;

    public ToLog4jLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);        
        // ALL keeps JUL's own level checks from dropping records, so filtering is left to Log4j.
        setLevel(Level.ALL);
        L4JLOG = LogManager.getLogger(name); 
    }
    
    @Override
    public void log(LogRecord record) {        
        // JUL values are FINEST 300, FINER 400, FINE 500, INFO 800, WARNING 900 and SEVERE 1000.
        // So FINEST goes to trace, FINER to debug, FINE through INFO to info, WARNING to error and
        // SEVERE to fatal.
        int l = record.getLevel().intValue();
        if(l < Level.FINER.intValue()){
            L4JLOG.trace(record.getMessage(), record.getThrown());
        } else if(l < Level.FINE.intValue()){
            L4JLOG.debug(record.getMessage(), record.getThrown());
        } else if(l < Level.WARNING.intValue()){
            L4JLOG.info(record.getMessage(), record.getThrown());
        } else if(l < Level.SEVERE.intValue()){
            L4JLOG.error(record.getMessage(), record.getThrown());
        } else {
            L4JLOG.fatal(record.getMessage(), record.getThrown());
        } 
    }
}
