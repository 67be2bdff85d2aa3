/*
 * Holds the settings of a log clean-up task: log and backup directories, how many days files stay
 * in the log directory, and whether and how long older files are zipped. It also holds a schedule
 * of delay, interval and time unit, plus the regexes that pick log and zip files. load and save
 * map the fields to "cleanuptask." keys in a Properties object. The setters report changes to
 * registered listeners, and all except setPanel mark an attached LoggingCleanUpPanel as changed.
 */
package de.bririvan.smartutils.logging;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

public class LoggingCleanUpHelper {
    public static final String VERSION = "1.0.1";

    // event support
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Group 1 captures the whole date part of the name; groups 2 to 4 capture its four-digit year
     * and its two-digit month and day. The zip pattern below uses the same groups.
     */
    private String regex_log_file = ".*[_{1}]((\\d{4})[-{1}](\\d{2})[-{1}](\\d{2})).*.log";
    private String regex_zip_file = ".*((\\d{4})[-{1}](\\d{2})[-{1}](\\d{2})).*.zip";
    private String logDirString = "logs";
    private String backupLogDirString = "logs_backups";
    /**
     * Persisted under the key cleanuptask.maxDays, while maxDaysZipOlderFiles uses
     * cleanuptask.maxDaysZip.
     */
    private int daysInRootDir = 10;
    private boolean zipOlderFiles = true;
    private int maxDaysZipOlderFiles = 30;

    private int delay = 1;
    private int interval = 30;
    /**
     * Kept as a string. Only the full constructor upper-cases it; load and setTimeUnit store the
     * value as given.
     */
    private String timeUnit = "MINUTES";

    /**
     * May stay null, in which case the setters skip the changed flag.
     */
    private LoggingCleanUpPanel panel;

    public LoggingCleanUpHelper() {
        super();
    }

    public LoggingCleanUpHelper(LoggingCleanUpPanel panel) {
        this.panel = panel;
    }

    /**
     * Delegates to load, so keys missing from p fall back to the same defaults as the field
     * initializers.
     */
    public LoggingCleanUpHelper(Properties p) {
        this.load(p);
    }

    public LoggingCleanUpHelper(String logDirString, String backupLogDirString, int daysInRootDir, boolean zipOlderFiles, int maxDaysZipOlderFiles, int delay, int interval, String timeUnit) {
        this.logDirString = logDirString;
        this.backupLogDirString = backupLogDirString;
        this.daysInRootDir = daysInRootDir;
        this.zipOlderFiles = zipOlderFiles;
        this.maxDaysZipOlderFiles = maxDaysZipOlderFiles;
        this.delay = delay;
        this.interval = interval;
        this.timeUnit = timeUnit.toUpperCase();
    }

    /**
     * The copy starts from defaults and has no listeners and no panel, so setValues raises no
     * visible events and flags no panel on it. The panel is then shared by reference. Both regexes
     * stay at their defaults, because setValues does not copy them.
     */
    public LoggingCleanUpHelper createClone() {
        LoggingCleanUpHelper o = new LoggingCleanUpHelper();
        o.setValues(this);
        return o;
    }

    /**
     * Copies through the setters, so this object's listeners see each change. Because the panel is
     * assigned last, the earlier setters flag this object's previous panel as changed, not the
     * source's.
     */
    public final void setValues(LoggingCleanUpHelper source) {
        this.setLogDirString(source.getLogDirString());
        this.setBackupLogDirString(source.getBackupLogDirString());
        this.setDaysInRootDir(source.getDaysInRootDir());
        this.setZipOlderFiles(source.isZipOlderFiles());
        this.setMaxDaysZipOlderFiles(source.getMaxDaysZipOlderFiles());
        this.setDelay(source.getDelay());
        this.setInterval(source.getInterval());
        this.setTimeUnit(source.getTimeUnit());
        this.setPanel(source.getPanel());
    }

    /**
     * Writes all ten keys, including both regexes. A null String field makes
     * Properties.setProperty throw NullPointerException.
     */
    public void save(Properties p) {
        p.setProperty("cleanuptask.logDir", this.getLogDirString());
        p.setProperty("cleanuptask.backupLogDir", this.getBackupLogDirString());
        p.setProperty("cleanuptask.maxDays", String.valueOf(this.getDaysInRootDir()));
        p.setProperty("cleanuptask.zipFiles", String.valueOf(this.isZipOlderFiles()));
        p.setProperty("cleanuptask.maxDaysZip", String.valueOf(this.getMaxDaysZipOlderFiles()));
        p.setProperty("cleanuptask.delay", String.valueOf(this.getDelay()));
        p.setProperty("cleanuptask.interval", String.valueOf(this.getInterval()));
        p.setProperty("cleanuptask.timeunit", this.getTimeUnit());
        p.setProperty("cleanuptask.regex_log_file", this.getRegex_log_file());
        p.setProperty("cleanuptask.regex_zip_file", this.getRegex_zip_file());
    }

    /**
     * Assigns the fields directly, so no events fire and no panel is flagged. Integer.parseInt
     * throws NumberFormatException on non-numeric values, and Boolean.parseBoolean turns anything
     * but "true" in any case into false.
     */
    public void load(Properties p) {
        this.logDirString = p.getProperty("cleanuptask.logDir", "logs");
        this.backupLogDirString = p.getProperty("cleanuptask.backupLogDir", "logs_backups");
        this.daysInRootDir = Integer.parseInt(p.getProperty("cleanuptask.maxDays", "10"));
        this.zipOlderFiles = Boolean.parseBoolean(p.getProperty("cleanuptask.zipFiles", "true"));
        this.maxDaysZipOlderFiles = Integer.parseInt(p.getProperty("cleanuptask.maxDaysZip", "30"));
        this.delay = Integer.parseInt(p.getProperty("cleanuptask.delay", "1"));
        this.interval = Integer.parseInt(p.getProperty("cleanuptask.interval", "30"));
        this.timeUnit = p.getProperty("cleanuptask.timeunit", "MINUTES");
        this.regex_log_file = p.getProperty("cleanuptask.regex_log_file", ".*[_{1}]((\\d{4})[-{1}](\\d{2})[-{1}](\\d{2})).*.log");
        this.regex_zip_file = p.getProperty("cleanuptask.regex_zip_file", ".*((\\d{4})[-{1}](\\d{2})[-{1}](\\d{2})).*.zip");
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public String getLogDirString() {
        return logDirString;
    }

    public void setLogDirString(String logDirString) {
        // The third argument assigns the field while it is evaluated. Java evaluates arguments
        // left to right, so the event still receives the old value first. PropertyChangeSupport
        // drops the event when old and new are equal and non-null, yet the panel is flagged either
        // way.
        changeSupport.firePropertyChange("logDirString", this.logDirString, this.logDirString = logDirString);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public String getBackupLogDirString() {
        return backupLogDirString;
    }

    public void setBackupLogDirString(String backupLogDirString) {
        changeSupport.firePropertyChange("backupLogDirString", this.backupLogDirString, this.backupLogDirString = backupLogDirString);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public int getDaysInRootDir() {
        return daysInRootDir;
    }

    public void setDaysInRootDir(int daysInRootDir) {
        // The int overload fires only when the numbers differ, so setting the same value notifies
        // no listener.
        changeSupport.firePropertyChange("daysInRootDir", this.daysInRootDir, this.daysInRootDir = daysInRootDir);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public boolean isZipOlderFiles() {
        return zipOlderFiles;
    }

    public void setZipOlderFiles(boolean zipOlderFiles) {
        changeSupport.firePropertyChange("zipOlderFiles", this.zipOlderFiles, this.zipOlderFiles = zipOlderFiles);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public int getMaxDaysZipOlderFiles() {
        return maxDaysZipOlderFiles;
    }

    public void setMaxDaysZipOlderFiles(int maxDaysZipOlderFiles) {
        changeSupport.firePropertyChange("maxDaysZipOlderFiles", this.maxDaysZipOlderFiles, this.maxDaysZipOlderFiles = maxDaysZipOlderFiles);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        changeSupport.firePropertyChange("delay", this.delay, this.delay = delay);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        changeSupport.firePropertyChange("interval", this.interval, this.interval = interval);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        changeSupport.firePropertyChange("timeUnit", this.timeUnit, this.timeUnit = timeUnit);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public String getRegex_log_file() {
        return regex_log_file;
    }

    public void setRegex_log_file(String regex_log_file) {
        changeSupport.firePropertyChange("regex_log_file", this.regex_log_file, this.regex_log_file = regex_log_file);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public String getRegex_zip_file() {
        return regex_zip_file;
    }

    public void setRegex_zip_file(String regex_zip_file) {
        changeSupport.firePropertyChange("regex_zip_file", this.regex_zip_file, this.regex_zip_file = regex_zip_file);
        if (panel != null) {
            panel.setChanged(true);
        }
    }

    public LoggingCleanUpPanel getPanel() {
        return panel;
    }

    public void setPanel(LoggingCleanUpPanel panel) {
        // Fires an event for the new panel but, unlike the other setters, flags no panel as
        // changed.
        changeSupport.firePropertyChange("panel", this.panel, this.panel = panel);
    }
}
