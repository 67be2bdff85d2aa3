/*
 * Creates, reads and rewrites Log4j2 XML configurations held as DOM documents. A document comes
 * from an existing file, a caller's stream or Document, or a bundled default resource. Each
 * LoggerConfig becomes a RollingFile appender plus a Logger element that references it.
 * replaceLoggers first removes every appender and logger whose name starts with a prefix, then
 * re-adds the given ones. readLoggerConfiguration reads those entries back into LoggerConfig
 * values through XPath, and writeConfiguration serializes the document over the file after keeping
 * one .bak copy. main is a manual demo that writes two test files and opens a window for producing
 * log lines.
 */
package de.bririvan.smartutils.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static and no state is kept between calls. A DOM Document passed from one method
 * to the next is the only thing they share, and most methods change it in place.
 */
public class Log4j2ConfigUtil {    
    
    /**
     * Constants are named exactly like Log4j2 level names, so valueOf on an upper-cased level
     * attribute maps "info" to INFO, and name() writes the level back in the same form.
     */
    public static enum LogLevel {
        ALL,
        TRACE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        FATAL,
        OFF
    }
    
    /**
     * Mutable settings for one generated logger. A null or blank appenderRefName gives the logger
     * its own RollingFile appender built from dir and the size, count and time fields. A set name
     * means no appender is created and the logger points at the named one instead.
     */
    public static class LoggerConfig {
        private String loggerName;
        /**
         * Optional subdirectory under ${baseDir} for the log and rolled files. Null or blank puts
         * the files directly in ${baseDir}.
         */
        private String dir;
        private String appenderRefName;
        /**
         * Written as the Logger's level attribute; INFO unless a constructor or setter changes it.
         */
        private LogLevel logLevel = LogLevel.INFO;
        private int timeTriggerInterval = 1;    // in days
        /**
         * Becomes the DefaultRolloverStrategy max attribute, which caps how many rolled files are
         * kept.
         */
        private int maxFileCount = 5;
        /**
         * Written as "N MB" in SizeBasedTriggeringPolicy; 20 gives "20 MB".
         */
        private int maxFileSizeInMb = 20;

        public LoggerConfig(String loggerName) {
            this.loggerName = loggerName;
        }

        public LoggerConfig(String loggerName, LogLevel logLevel, int maxFileCount, int maxFileSizeInMb) {
            this.loggerName = loggerName;
            this.logLevel = logLevel;
            this.maxFileCount = maxFileCount;
            this.maxFileSizeInMb = maxFileSizeInMb;
        }

        public LoggerConfig(String loggerName, LogLevel logLevel, int maxFileCount, int maxFileSizeInMb, String dir) {
            this.loggerName = loggerName;
            this.dir = dir;
            this.logLevel = logLevel;
            this.maxFileCount = maxFileCount;
            this.maxFileSizeInMb = maxFileSizeInMb;
        }
        
        public LoggerConfig(String loggerName, String appenderRefName, LogLevel logLevel, int maxFileCount, int maxFileSizeInMb) {
            this.loggerName = loggerName;
            this.appenderRefName = appenderRefName;
            this.logLevel = logLevel;
            this.maxFileCount = maxFileCount;
            this.maxFileSizeInMb = maxFileSizeInMb;
        }

        /**
         * Only this constructor sets timeTriggerInterval. Its three int parameters tell it apart
         * from the four-argument one, which keeps the default of 1.
         */
        public LoggerConfig(String loggerName, LogLevel logLevel, int timeTriggerInterval, int maxFileCount, int maxFileSizeInMb) {
            this.loggerName = loggerName;
            this.logLevel = logLevel;
            this.timeTriggerInterval = timeTriggerInterval;
            this.maxFileCount = maxFileCount;
            this.maxFileSizeInMb = maxFileSizeInMb;
        }

        public String getLoggerName() {
            return loggerName;
        }

        public void setLoggerName(String loggerName) {
            this.loggerName = loggerName;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public String getAppenderRefName() {
            return appenderRefName;
        }

        public void setAppenderRefName(String appenderRefName) {
            this.appenderRefName = appenderRefName;
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public int getTimeTriggerInterval() {
            return timeTriggerInterval;
        }

        public void setTimeTriggerInterval(int timeTriggerInterval) {
            this.timeTriggerInterval = timeTriggerInterval;
        }

        public int getMaxFileCount() {
            return maxFileCount;
        }

        public void setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
        }

        public int getMaxFileSizeInMb() {
            return maxFileSizeInMb;
        }

        public void setMaxFileSizeInMb(int maxFileSizeInMb) {
            this.maxFileSizeInMb = maxFileSizeInMb;
        }

        /**
         * Returns just the logger name, which getPrefixedName relies on when it concatenates the
         * prefix with the LoggerConfig object itself.
         */
        @Override
        public String toString() {
            return loggerName;
        }        
    }
    
    
    /**
     * Manual test that writes log4j2test.xml and log4j2multitest.xml in the working directory and
     * shows a window. Any exception is printed and the method then returns.
     */
    public static void main(String... args) {
        try {
                
            List<LoggerConfig> loggers = new ArrayList<>();
            loggers.add(new LoggerConfig("test", LogLevel.WARN, 1, 2));
            loggers.add(new LoggerConfig("gui", LogLevel.ALL, 2, 3));
            
            Document defConfig = getDefaultConfiguration(loggers);
            // Both defaults are parsed before plugin_1 and plugin_2 are added, so they hold only
            // the unprefixed test and gui loggers.
            Document defMultiConfig = getDefaultConfiguration4Service(loggers);
            
            loggers.add(new LoggerConfig("plugin_1", LogLevel.ALL, 2, 3));
            loggers.add(new LoggerConfig("plugin_2", LogLevel.ALL, 2, 3));

            // If the file does not exist yet, the result keeps test and gui from the default and
            // adds plugin_test, plugin_gui, plugin_1 and plugin_2. The last two already carry the
            // prefix, so they are not doubled.
            replaceLoggers(new File("log4j2test.xml"), defConfig, "plugin_", loggers);

            replaceLoggers(new File("log4j2multitest.xml"), defMultiConfig, "plugin_", loggers);

            // Prints each script engine factory the JVM offers, for inspection only.
            ScriptEngineManager manager = new ScriptEngineManager();
            List<ScriptEngineFactory> factories = manager.getEngineFactories();
            for (ScriptEngineFactory f : factories) {
                System.out.println("f: " + f);
            }
            
            PropertyLoader.loadLoggerSettings(new File("log4j2test.xml"));
            
            Logger log = LogManager.getLogger(Log4j2ConfigUtil.class.getSimpleName());
            JFrame frame = new JFrame("test");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            JButton button = new JButton("log");
            // Each click writes one info line and one error line stamped with the current time.
            button.addActionListener(e -> {
                log.info("time: " + System.currentTimeMillis());
                log.error("time: " + System.currentTimeMillis());
            });
            frame.add(button);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    
    /**
     * An existing file wins and the stream is then neither read nor closed here. Otherwise the
     * stream is parsed and closed by readConfiguration.
     */
    public static List<LoggerConfig> readLoggerConfiguration(File configFile, InputStream defaultConfiguration, String loggerNamePrefix) throws IOException, Exception {
        Document configuration = configFile.exists() ? readConfiguration(configFile) : readConfiguration(defaultConfiguration);
        return readLoggerConfiguration(configuration, loggerNamePrefix);
    }    
    
    /**
     * When the file is missing, the given Document is read as it is and is not copied.
     */
    public static List<LoggerConfig> readLoggerConfiguration(File configFile, Document defaultConfiguration, String loggerNamePrefix) throws IOException, Exception {
        Document configuration = configFile.exists() ? readConfiguration(configFile) : defaultConfiguration;
        return readLoggerConfiguration(configuration, loggerNamePrefix);
    }    
    
    /**
     * Returns one entry per Logger whose name matches the prefix, in document order. A null or
     * empty prefix selects every logger. Level, rollover max and size are taken from the appender
     * with the same name as the logger. dir, appenderRefName and timeTriggerInterval keep their
     * constructor defaults. A level that is not an enum name makes valueOf throw
     * IllegalArgumentException, and a size with no digits makes parseInt throw
     * NumberFormatException.
     */
    public static List<LoggerConfig> readLoggerConfiguration(Document configuration, String loggerNamePrefix) throws IOException, Exception {
        List<LoggerConfig> loggers = new ArrayList<>();
        Element rootElm = configuration.getDocumentElement();
        XPath xPath =  XPathFactory.newInstance().newXPath();
        // Selects the name attribute nodes themselves, so getNodeValue below yields the plain
        // logger name.
        NodeList loggerNodes = (NodeList) xPath.compile("/Configuration/Loggers/Logger/@name").evaluate(rootElm, XPathConstants.NODESET);   
        if (loggerNodes != null) {
            boolean checkPrefix = loggerNamePrefix != null && !loggerNamePrefix.isEmpty();
            for (int i = 0; i < loggerNodes.getLength(); i++) {
                String attrName = loggerNodes.item(i).getNodeValue();
                if (attrName != null && (!checkPrefix || attrName.startsWith(loggerNamePrefix))) {
                    LoggerConfig lc = new LoggerConfig(attrName);
                    // try to get log level
                    Node n = (Node) xPath.compile("/Configuration/Loggers/Logger[@name='" + attrName + "']/@level").evaluate(rootElm, XPathConstants.NODE);  
                    if (n != null && n.getNodeValue() != null) {
                        // Upper-casing lets lower-case attributes like "warn" map to WARN.
                        lc.setLogLevel(Log4j2ConfigUtil.LogLevel.valueOf(n.getNodeValue().toUpperCase()));
                    }
                    // try to get max file count
                    n = (Node) xPath.compile("/Configuration/Appenders/*[@name='" + attrName + "']/DefaultRolloverStrategy/@max").evaluate(rootElm, XPathConstants.NODE);  
                    if (n != null && n.getNodeValue() != null) {
                        lc.setMaxFileCount(Integer.parseInt(n.getNodeValue()));
                    }
                    // try to get max file size
                    n = (Node) xPath.compile("/Configuration/Appenders/*[@name='" + attrName + "']/Policies/SizeBasedTriggeringPolicy/@size").evaluate(rootElm, XPathConstants.NODE);  
                    if (n != null && n.getNodeValue() != null) {
                        // remove all non numeric characters to extract mb value
                        lc.setMaxFileSizeInMb(Integer.parseInt(n.getNodeValue().replaceAll("\\D","")));
                    }
                    loggers.add(lc);
                }
            }
        }
        return loggers;
    }
    
    /**
     * Returns a fresh parse on every call, so callers may change the result freely.
     */
    public static Document getDefaultConfiguration() throws Exception {
        return getDefaultConfiguration(null);
    }
 
    public static Document getDefaultConfiguration(List<LoggerConfig> loggers) throws Exception {
        // A relative resource name resolves against this class's package, inside a res subfolder.
        Document defConfig = readConfiguration(Log4j2ConfigUtil.class.getResourceAsStream("res/log4j2_def.xml"));
        if (loggers != null && !loggers.isEmpty()) {
            addLoggers(defConfig, loggers);
        }
        return defConfig;
    }
    
    public static Document getDefaultConfiguration4Service() throws Exception {
        return getDefaultConfiguration4Service(null);
    }

    /**
     * Same as getDefaultConfiguration but starts from the service default resource.
     */
    public static Document getDefaultConfiguration4Service(List<LoggerConfig> loggers) throws Exception {
        Document defConfig = readConfiguration(Log4j2ConfigUtil.class.getResourceAsStream("res/log4j2_service_def.xml"));
        if (loggers != null && !loggers.isEmpty()) {
            addLoggers(defConfig, loggers);
        }
        return defConfig;
    }
    
    /**
     * An existing configFile takes precedence over defaultConfig. The exception is thrown only
     * when neither source can be used. The stream is consumed only in the fallback case.
     */
    public static Document getConfiguration(File configFile, InputStream defaultConfig, List<LoggerConfig> loggers) throws Exception {
        if (defaultConfig == null && (configFile == null || !configFile.exists())) {
            throw new IllegalArgumentException("invalid configuration, neither configFile nor defaultConfig is present");
        }
        Document cfg;
        if (configFile != null && configFile.exists()) {
            cfg = readConfiguration(configFile);            
        } else {
            cfg = readConfiguration(defaultConfig);
        }
        if (loggers != null && !loggers.isEmpty()) {
            addLoggers(cfg, loggers);
        }
        return cfg;
    }
    
    public static void addLoggers(Document configuration, List<LoggerConfig> loggers) {
        addLoggers(configuration, loggers, null);
    }
 
    /**
     * Adds without removing anything first, so calling it twice with the same list gives duplicate
     * appenders and loggers. The delete-script name is compared with each unprefixed logger name.
     */
    public static void addLoggers(Document configuration, List<LoggerConfig> loggers, String loggerNameToAddDeleteScript) {
        if (loggers != null && !loggers.isEmpty()) {
            Element rootElm = configuration.getDocumentElement();
            NodeList appenderNl = rootElm.getElementsByTagName("Appenders");
            NodeList loggerNl = rootElm.getElementsByTagName("Loggers");
            // Passing an empty prefix keeps the logger names exactly as given, because every
            // string starts with "".
            addLoggers(configuration, appenderNl, loggerNl, "", loggers, loggerNameToAddDeleteScript);
        }
    }
    
    /**
     * Each entry in loggerNames gets the same level, count and size, with a one-day time trigger.
     * The result is always written to configFile, even when it was built from the default stream.
     */
    public static void replaceLoggers(File configFile, InputStream defaultConfiguration, String loggerNamePrefix, List<String> loggerNames, LogLevel logLevel, int maxFileCount, int maxFileSizeInMb) throws IOException, Exception {
        Document configuration = configFile.exists() ? readConfiguration(configFile) : readConfiguration(defaultConfiguration);
        replaceLoggers(configuration, loggerNamePrefix, loggerNames, logLevel, maxFileCount, maxFileSizeInMb);
        writeConfiguration(configFile, configuration);
    }
    
    /**
     * When the file is missing, the given default Document is changed in place and then written to
     * configFile.
     */
    public static void replaceLoggers(File configFile, Document defaultConfiguration, String loggerNamePrefix, List<String> loggerNames, LogLevel logLevel, int maxFileCount, int maxFileSizeInMb) throws IOException, Exception {
        Document configuration = configFile.exists() ? readConfiguration(configFile) : defaultConfiguration;
        replaceLoggers(configuration, loggerNamePrefix, loggerNames, logLevel, maxFileCount, maxFileSizeInMb);
        writeConfiguration(configFile, configuration);
    }    

    /**
     * A null list of names only removes the prefixed entries, because the list it builds is then
     * empty.
     */
    public static void replaceLoggers(Document configuration, String loggerNamePrefix, List<String> loggerNames, LogLevel logLevel, int maxFileCount, int maxFileSizeInMb) throws IOException, Exception {
        List<LoggerConfig> loggers = new ArrayList<>();
        if (loggerNames != null) {
            for (String ln : loggerNames)  {
                loggers.add(new LoggerConfig(ln, logLevel, maxFileCount, maxFileSizeInMb));
            }
        }
        replaceLoggers(configuration, loggerNamePrefix, loggers);
    }
    
    /**
     * Reads the file if it exists, otherwise the stream. It then swaps the prefixed entries and
     * writes the result back to configFile, moving an existing file to .bak first.
     */
    public static void replaceLoggers(File configFile, InputStream defaultConfiguration, String loggerNamePrefix, List<LoggerConfig> loggers) throws IOException, Exception {
        Document configuration = configFile.exists() ? readConfiguration(configFile) : readConfiguration(defaultConfiguration);
        replaceLoggers(configuration, loggerNamePrefix, loggers);
        writeConfiguration(configFile, configuration);
    }
    
    /**
     * Like the stream variant, but a missing file means the passed Document itself is changed and
     * written.
     */
    public static void replaceLoggers(File configFile, Document defaultConfiguration, String loggerNamePrefix, List<LoggerConfig> loggers) throws IOException, Exception {
        Document configuration = configFile.exists() ? readConfiguration(configFile) : defaultConfiguration;
        replaceLoggers(configuration, loggerNamePrefix, loggers);
        writeConfiguration(configFile, configuration);
    }    
   
    /**
     * Nothing happens unless the root element is named Configuration, in any letter case. Removal
     * happens before adding, so re-running with the same list replaces entries instead of
     * duplicating them. An empty prefix matches every name, so every named appender and logger,
     * not only generated ones, is removed.
     */
    public static void replaceLoggers(Document configuration, String loggerNamePrefix, List<LoggerConfig> loggers) throws IOException, Exception {
        // remove all registered loggers with the specified loggerNamePrefix
        Element rootElm = configuration.getDocumentElement();
        if (rootElm.getNodeName().equalsIgnoreCase("Configuration")) {
            NodeList appenderNl = rootElm.getElementsByTagName("Appenders");
            if (appenderNl != null) {
                // The same prefix is applied to appenders and loggers, because generated appenders
                // share their logger's name.
                removeChildNodes(appenderNl, loggerNamePrefix);
            }
            NodeList loggerNl = rootElm.getElementsByTagName("Loggers");
            if (loggerNl != null) {
                removeChildNodes(loggerNl, loggerNamePrefix);
            }

            // New names get the prefix added through getPrefixedName, so they match the removal
            // step on the next run.
            if (loggers != null && !loggers.isEmpty()) {
                // add every logger specified in loggers
                addLoggers(configuration, appenderNl, loggerNl, loggerNamePrefix, loggers, null);
            }
        }
    }
    
    /**
     * Appends to every Appenders and Loggers element that the lists contain. All appenders are
     * created before any logger element. Elements are added at the end of each parent, after
     * whatever is already there.
     */
    private static void addLoggers(Document configuration, NodeList appenderNl, NodeList loggerNl, String loggerNamePrefix, List<LoggerConfig> loggers, String loggerNameToAddDeleteScript) {
        if (loggers != null) {
            boolean checkName4DelScript = loggerNameToAddDeleteScript != null && !loggerNameToAddDeleteScript.isEmpty();
            if (appenderNl != null) {
                for (int i = 0; i < appenderNl.getLength(); i++) {
                    Node n = appenderNl.item(i);
                    for (LoggerConfig logger : loggers) {
                        // A logger that refers to another appender gets no appender of its own.
                        if (logger.getAppenderRefName() == null || logger.getAppenderRefName().isBlank()) {
                            Node nodeElm = getAppenderElement(configuration, getPrefixedName(loggerNamePrefix, logger), logger, 
                                    checkName4DelScript ? logger.getLoggerName().equals(loggerNameToAddDeleteScript) : false);
                            n.appendChild(nodeElm);
                        }
                    }
                }
            }
            if (loggerNl != null) {
                for (int i = 0; i < loggerNl.getLength(); i++) {
                    Node n = loggerNl.item(i);
                    for (LoggerConfig logger : loggers) {
                        // Every logger gets a Logger element, whether or not an appender was
                        // created for it above.
                        Node nodeElm = getLoggerElement(configuration, getPrefixedName(loggerNamePrefix, logger), logger);
                        n.appendChild(nodeElm);
                    }
                }
            }   
        }
    }
    
    /**
     * A name that already starts with the prefix, as readLoggerConfiguration returns it, keeps it
     * once: "plugin_a" stays "plugin_a" for prefix "plugin_".
     */
    private static String getPrefixedName(String loggerNamePrefix, LoggerConfig logger) {
        // With prefix "" every name starts with it and is returned unchanged.
        return logger.getLoggerName().startsWith(loggerNamePrefix) ? logger.getLoggerName() : loggerNamePrefix + logger;
    }
    
    /**
     * Builds a RollingFile appender that rolls by size and, when the interval is positive, also by
     * time. ${baseDir} and ${maxBakFiles} are written literally as property references for Log4j2
     * to resolve when it loads the file.
     */
    private static Node getAppenderElement(Document document, String loggerName, LoggerConfig logger, boolean addCleanupScript) {
        Node appenderNode = document.createElement("RollingFile");
        Attr attr = document.createAttribute("name");
        attr.setValue(loggerName);
        appenderNode.getAttributes().setNamedItem(attr);
        attr = document.createAttribute("fileName"); 
        // With dir "plugins" and name "plugin_a" this gives "${baseDir}/plugins/plugin_a.log". The
        // filePattern below gives "${baseDir}/plugins/plugin_a_%d{yyyy-MM-dd}_%i.log", and %i
        // numbers several rolls on the same day.
        attr.setValue("${baseDir}/" + (logger.getDir() != null && !logger.getDir().isBlank() ? logger.getDir() + "/" : "") + loggerName + ".log");
        appenderNode.getAttributes().setNamedItem(attr);
        attr = document.createAttribute("createOnDemand"); 
        attr.setValue("true");
        appenderNode.getAttributes().setNamedItem(attr);
        attr = document.createAttribute("filePattern"); 
        attr.setValue("${baseDir}/" + (logger.getDir() != null && !logger.getDir().isBlank() ? logger.getDir() + "/" : "") + loggerName + "_%d{yyyy-MM-dd}_%i.log");
        appenderNode.getAttributes().setNamedItem(attr);
        
        Node patternNode = document.createElement("PatternLayout");
        attr = document.createAttribute("pattern");
        attr.setValue("%d %-5p [%t] <%X{LOG_TRX_ID}> (%C{2}:%L) - %m%n");
        patternNode.getAttributes().setNamedItem(attr);
        appenderNode.appendChild(patternNode);
        
        Node policiesNode = document.createElement("Policies");
        // An interval of zero or less leaves only the size trigger.
        if (logger.getTimeTriggerInterval() > 0) {
            Node timeBasedTriggerNode = document.createElement("TimeBasedTriggeringPolicy");
            attr = document.createAttribute("interval");
            attr.setValue("" + logger.getTimeTriggerInterval());
            timeBasedTriggerNode.getAttributes().setNamedItem(attr);
            attr = document.createAttribute("modulate");
            attr.setValue("true");
            // modulate aligns rollover to interval boundaries instead of counting from startup.
            timeBasedTriggerNode.getAttributes().setNamedItem(attr);
            attr = document.createAttribute("maxRandomDelay");
            attr.setValue("1");
            timeBasedTriggerNode.getAttributes().setNamedItem(attr);
            policiesNode.appendChild(timeBasedTriggerNode);
        }
        Node sizeBasedTriggerNode = document.createElement("SizeBasedTriggeringPolicy");
        attr = document.createAttribute("size");
        attr.setValue(logger.getMaxFileSizeInMb() + " MB");
        sizeBasedTriggerNode.getAttributes().setNamedItem(attr);
        policiesNode.appendChild(sizeBasedTriggerNode);
        appenderNode.appendChild(policiesNode);
        
        Node rolloverNode = document.createElement("DefaultRolloverStrategy");
        attr = document.createAttribute("max");
        attr.setValue("" + logger.getMaxFileCount());
        rolloverNode.getAttributes().setNamedItem(attr);
        if (addCleanupScript) {
            Node deleteNode = document.createElement("Delete");
            attr = document.createAttribute("basePath");
            attr.setNodeValue("${baseDir}"); 
            deleteNode.getAttributes().setNamedItem(attr);
            attr = document.createAttribute("maxDepth");
            attr.setNodeValue("2"); 
            deleteNode.getAttributes().setNamedItem(attr);

            Node delIfFileNode = document.createElement("IfFileName");
            attr = document.createAttribute("glob");
            attr.setNodeValue("bak/*.log.zip"); 
            delIfFileNode.getAttributes().setNamedItem(attr);
            deleteNode.appendChild(delIfFileNode);

            Node delIfAccumulatedFileCountNode = document.createElement("IfAccumulatedFileCount");
            attr = document.createAttribute("exceeds");
            attr.setNodeValue("${maxBakFiles}"); 
            delIfAccumulatedFileCountNode.getAttributes().setNamedItem(attr);
            deleteNode.appendChild(delIfAccumulatedFileCountNode);
            
            rolloverNode.appendChild(deleteNode);
        }
        appenderNode.appendChild(rolloverNode);
        
        return appenderNode;
    }
    
    /**
     * Builds a non-additive Logger that sends events to three appender refs. CONSOLE and ERROR are
     * not created here, so the document must already define them for Log4j2 to resolve the refs.
     */
    private static Node getLoggerElement(Document document, String loggerName, LoggerConfig logger) {
        Node appenderNode = document.createElement("Logger");
        Attr attr = document.createAttribute("name");
        attr.setValue(loggerName);
        appenderNode.getAttributes().setNamedItem(attr);
        attr = document.createAttribute("level"); 
        attr.setValue(logger.getLogLevel().name().toUpperCase());
        appenderNode.getAttributes().setNamedItem(attr);
        attr = document.createAttribute("additivity"); 
        // With additivity false, events stop here and are not also passed to parent loggers such
        // as Root.
        attr.setValue("false");
        appenderNode.getAttributes().setNamedItem(attr);

        // add console appender
        Node appenderRefNode = document.createElement("AppenderRef");
        attr = document.createAttribute("ref");
        attr.setValue("CONSOLE");
        appenderRefNode.getAttributes().setNamedItem(attr);
        appenderNode.appendChild(appenderRefNode);

        // add the referenced appender, or the logger's own appender
        appenderRefNode = document.createElement("AppenderRef");
        attr = document.createAttribute("ref");
        // Must use the same name as the RollingFile created in getAppenderElement so the reference
        // resolves.
        attr.setValue(logger.getAppenderRefName() != null && !logger.getAppenderRefName().isBlank() ? logger.getAppenderRefName() : loggerName);
        appenderRefNode.getAttributes().setNamedItem(attr);
        appenderNode.appendChild(appenderRefNode);
        
        // add ERROR appender for error level
        appenderRefNode = document.createElement("AppenderRef");
        attr = document.createAttribute("ref");
        attr.setValue("ERROR");
        appenderRefNode.getAttributes().setNamedItem(attr);
        attr = document.createAttribute("level");
        attr.setValue("error");
        // The level on this ref makes only error-level and higher events reach the ERROR appender.
        appenderRefNode.getAttributes().setNamedItem(attr);
        appenderNode.appendChild(appenderRefNode);

        return appenderNode;
    }
    
    /**
     * Removes every direct child of each listed node whose name attribute starts with the prefix.
     * Text and comment children have no attributes and are skipped.
     */
    private static void removeChildNodes(NodeList nodeList, String nodeAttrNamePrefix) {
        List<Node> nodesToRemove = new ArrayList<>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            // getChildNodes is a live list, so children are only collected here. Removing them
            // inside this loop would shift the indices and skip siblings.
            NodeList nl = n.getChildNodes(); // children of the Appenders or Loggers node
            for (int j = 0; j < nl.getLength(); j++) {
                NamedNodeMap nAttrs = nl.item(j).getAttributes();
                if (nAttrs != null) {
                    Node attrName = nAttrs.getNamedItem("name");
                    if (attrName != null && attrName.getNodeValue() != null && attrName.getNodeValue().startsWith(nodeAttrNamePrefix)) {
                        nodesToRemove.add(nl.item(j));
                    }
                }
            }
            for (Node ntr : nodesToRemove) {
                n.removeChild(ntr);
            }
        }
    }
    
    /**
     * try-with-resources closes the file stream even if parsing fails.
     */
    private static Document readConfiguration(File configFile) throws IOException, Exception {
        try (FileInputStream fis = new FileInputStream(configFile)) {
            return readConfiguration(fis);
        }
    }
    
    /**
     * Reads the whole stream into a string and closes it, including a stream the caller passed in.
     * It then parses the text as XML.
     */
    private static Document readConfiguration(InputStream configuration) throws IOException, Exception {
        String data = "";
        int nRead;
        byte[] barray = new byte[256 * 1024];
        while ((nRead = configuration.read(barray)) != -1) {
           data += new String(barray, 0, nRead, "UTF8");
        }
        try {
            configuration.close();
        } catch (Exception e) {
            // ignore
        }
        // remove whitespaces between tags
        data = data.replaceAll(">\\s+<", "><");
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes("UTF8"))) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Entity references stay as reference nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            return dbf.newDocumentBuilder().parse(bais);
        }
    }
    
    /**
     * Creates missing parent directories, moves any existing file aside as NAME.bak and then
     * writes the full document. Only one backup generation is kept, so "log4j2.xml" always becomes
     * "log4j2.xml.bak", replacing an older backup.
     */
    public static void writeConfiguration(File configFile, Document configuration) throws IOException, Exception {
        if (configFile.getParentFile() != null && !configFile.getParentFile().exists() && !configFile.getParentFile().mkdirs()) {
            throw new IOException("Path to log4j2 configuration does not exists and could not be created: '" + configFile + "'");
        }
        // backup old configuration
        if (configFile.exists()) {
            File bakFile = new File(configFile.getParent(), configFile.getName() + ".bak");
            if (bakFile.exists()) {
                // The old backup is deleted first so the rename is not blocked by an existing
                // target.
                bakFile.delete();
            }
            configFile.renameTo(bakFile);
        }
        // write new configuration
        try (FileOutputStream fos = new FileOutputStream(configFile)) {
            // The declared encoding is UTF-8, so the bytes are written as UTF-8 to match.
            fos.write(toString(configuration).getBytes("UTF8"));
        }
    }
    
    /**
     * Serializes through an identity transform with an XML declaration, standalone="yes", UTF-8
     * and indentation.
     */
    public static String toString(Document doc) throws Exception {
        StringWriter sw = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The standard indent flag alone does not set a width; this key is the JDK transformer's
        // extension for four-space indentation.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }
    
}
