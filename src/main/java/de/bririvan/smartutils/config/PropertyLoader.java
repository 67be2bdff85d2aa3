/*
 * Applies external settings: it points log4j2 at log4j2.xml in ConfigManager.CONFIG_DIR and sets
 * the JVM default Locale from the "lang" configuration. Each loading path sets the system property
 * log4j.configurationFile and hands the same file's URI to the current core LoggerContext.
 * Contexts created later therefore use that file, and so does the one already running. The
 * WithDefaults variants first write a generated default DOM when the file is missing. Write and
 * read failures are logged rather than thrown.
 */
package de.bririvan.smartutils.config;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.w3c.dom.Document;

public class PropertyLoader {

    /**
     * Filled on the first getLogger call and then kept. In the loading paths that call comes after
     * setConfigLocation, so the logger belongs to the newly configured context.
     */
    private static Logger LOG = null;

    private static Logger getLogger() {
        if (null == LOG) {
            LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + PropertyLoader.class.getSimpleName());
        }
        return LOG;
    }

    // ########################################################
    // ########################################################
    // ########################################################


    /**
     * Lädt Einstellungen aus den externen Konfigurationsdateien
     * (log4j, Sprache)
     */
    public static void loadExternSettings() {
        // Standard output works whatever log4j configuration is active at this point.
        System.out.println("loadExternSettings()");
        
        // Logging is configured first so the language step's debug and trace messages go through
        // the loaded log4j2.xml.
        loadLoggerSettings(); // erledigt log4j
        loadLanguageSettings(); // erledigt via lang.properties
    }


    // ########################################################
    // log4j2
    // ########################################################

    /**
     * Lädt Einstellungen aus der Konfigurationsdatei log4j2.xml
     */
    public static void loadLoggerSettings() {
        loadLoggerSettings(new File(ConfigManager.CONFIG_DIR, "log4j2.xml"));
    }

    /**
     * Lädt Einstellungen aus der übergebenen Konfigurationsdatei XML
     * 
     * @param log4jXmlFile die zu ladende log4j2-Konfigurationsdatei
     */
    public static void loadLoggerSettings(File log4jXmlFile) {
        System.out.println("loadLoggerSettings(" + log4jXmlFile + ")");
        // A missing file only logs an error and leaves the current configuration in place. Unlike
        // the WithDefaults variants, nothing is created here.
        if (log4jXmlFile.exists()) {
            System.setProperty("log4j.configurationFile", log4jXmlFile.toString());
            // The cast requires log4j-core as the active implementation, otherwise it throws
            // ClassCastException. setConfigLocation then reconfigures this context with the given
            // file.
            final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            ctx.setConfigLocation(log4jXmlFile.toURI());
            getLogger().debug("loadLoggerSettings() - successfully loaded");
        }
        else {
            getLogger().error("loadLoggerSettings() - failed to load configuration, file '" + log4jXmlFile + "' does not exists");
        }
    } // loadLoggerSettings(...)

    /**
     *
     * Lädt Einstellungen aus der(!) Standard-Konfigurationsdatei.
     * Sollte noch keine vorhanden sein, wird direkt eine mit Standard-Einstellungen angelegt.
     *
     * @param useDefault4Service wird nur benötigt, wenn die Datei noch nicht exisitert:
     *                           bei "useDefault4Service = true" wird die Standard-Konfiguration für Services verwendet
     */
    public static void loadLoggerSettingsWithDefaults(boolean useDefault4Service) {
        System.out.println("loadLoggerSettingsWithDefaults(" + useDefault4Service + ")");
        final File l4jFile = new File(ConfigManager.CONFIG_DIR, "log4j2.xml");
        if (l4jFile.exists()) {
            System.setProperty("log4j.configurationFile", l4jFile.toString());
            final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            ctx.setConfigLocation(l4jFile.toURI());
            getLogger().debug("loadLoggerSettingsWithDefaults(...)- successfully loaded");
        }
        else {
            System.out.println("loadLoggerSettingsWithDefaults(...) - failed to load configuration, file '" + l4jFile + "' does not exists, saving defaults to dir");
            try {
            	final Document configuration;
                // The flag only selects which generated default DOM is written.
                if (useDefault4Service) {
                    configuration = Log4j2ConfigUtil.getDefaultConfiguration4Service(null);
                }
                else {
                    configuration = Log4j2ConfigUtil.getDefaultConfiguration(null);
                }
                // The Document overload checks the file again, writes the DOM and loads it.
                // Exceptions from building the DOM end in the catch below.
                PropertyLoader.loadLoggerSettingsWithDefaults(configuration);
            }
            catch (Exception e) {
                getLogger().error("loadLoggerSettingsWithDefaults(...) - Failed to save or load default logging configuration", e);
            }
        }
    } // loadLoggerSettingsWithDefaults(...)

    /**
     * Writes defaultConfiguration only when log4j2.xml is missing, then loads the file. An
     * existing file is never overwritten, and the argument is then unused. A failed write returns
     * before log4j is touched, so the previous configuration stays active.
     */
    public static void loadLoggerSettingsWithDefaults(Document defaultConfiguration) {
        System.out.println("loadLoggerSettingsWithDefaults(Document)");
        final File l4jFile = new File(ConfigManager.CONFIG_DIR, "log4j2.xml");
        if (!l4jFile.exists()) {
            // save default configuration
            System.out.println("loadLoggerSettingsWithDefaults(...) - failed to load configuration, file '" + l4jFile + "' does not exists, saving defaults to dir");
            try {
                Log4j2ConfigUtil.writeConfiguration(l4jFile, defaultConfiguration);
            }
            catch (Exception e) {
                getLogger().error("loadLoggerSettingsWithDefaults(...) - Failed to save default logging configuration", e);
                return;
            }
        }
        // load configuration
        System.setProperty("log4j.configurationFile", l4jFile.toString());
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.setConfigLocation(l4jFile.toURI());
        getLogger().debug("loadLoggerSettingsWithDefaults(...) - successfully loaded");
    }


    // ########################################################
    // Sprache einstellen
    // ########################################################

    /**
     * Lädt die init-Sprache aus der lang.properties
     */
    public static void loadLanguageSettings() {
        getLogger().debug("loadLanguageSettings()");
        try {
            Properties cfg = ConfigManager.getConfig("lang");
            String language = cfg.getProperty("language", "de");
            getLogger().trace("loadLanguageSettings() - init lang: " + language);
            // The same string serves as language and country, and Locale upper-cases the country.
            // So "de", the fallback when no "language" key exists, gives de_DE.
            Locale newLocale = new Locale(language, language);
            getLogger().trace("loadLanguageSettings() - setting default locale to: " + newLocale);
            // This changes the default for the whole JVM. An IOException while reading "lang"
            // skips this step and keeps the old default.
            Locale.setDefault(newLocale);
        }
        catch (IOException ioex) {
            getLogger().error("loadLanguageSettings() - init lang failed: " + ioex.getMessage(), ioex);
        }
    }

}
