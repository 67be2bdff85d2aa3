/*
 * JAXB model of a RollingFile appender. Each constructor lower-cases the appender name and derives
 * fileName and filePattern under ${baseDir}, from the name or from a separate file name. Each also
 * adds one default Policy with a daily time trigger and a 100 MB size trigger. The pattern's
 * %d{yyyy-MM-dd} and %i parts let log4j name rolled files by date and counter.
 * DefaultRolloverStrategy holds the limit that Configuration.setFileCount sets.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Einstellungen für die einzelnen File-Appender
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RollingFile {

    /**
     * When true, log4j creates the log file only when the first event is written to it.
     */
    @XmlAttribute(name = "createOnDemand")
    // kann default sein
    private boolean createOnDemand = true;

    @XmlAttribute(name = "fileName")
    private String fileName;

    @XmlAttribute(name = "filePattern")
    private String filePattern;

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "PatternLayout")
    private PatternLayout patternLayout = new PatternLayout();

    @XmlElement(name = "Policies")
    private List<Policy> policyList = new ArrayList<>();

    @XmlElement(name = "DefaultRolloverStrategy")
    private DefaultRolloverStrategy defaultRolloverStrategy = new DefaultRolloverStrategy();

    // ####################################################

    public RollingFile(String name) {
        this.name = name.toLowerCase();
        // The file name keeps the original case: RollingFile("App") gives name "app", fileName
        // "${baseDir}/App.log" and filePattern "${baseDir}/App_%d{yyyy-MM-dd}_%i.log".
        this.fileName = "${baseDir}/" + name + ".log";
        this.filePattern = "${baseDir}/" + name + "_%d{yyyy-MM-dd}_%i.log";
        policyList.add(new Policy());
    }

    public RollingFile(String name, String fileName) {
        this.name = name.toLowerCase();
        this.fileName = "${baseDir}/" + fileName + ".log";
        this.filePattern = "${baseDir}/" + fileName + "_%d{yyyy-MM-dd}_%i.log";
        policyList.add(new Policy());
    }

    public RollingFile(String name, String fileName, String dir) {
        this.name = name.toLowerCase();
        // A null or blank dir adds no sub-directory. For example, ("srv", "server", "logs") gives
        // "${baseDir}/logs/server.log", while dir "  " gives "${baseDir}/server.log".
        this.fileName = "${baseDir}/" + (null != dir && !dir.isBlank() ? dir + "/" : "") + fileName + ".log";
        this.filePattern = "${baseDir}/" + (null != dir && !dir.isBlank() ? dir + "/" : "") + fileName + "_%d{yyyy-MM-dd}_%i.log";
        policyList.add(new Policy());
    }

    // ####################################################

    public boolean isCreateOnDemand() {
        return createOnDemand;
    }

    public void setCreateOnDemand(boolean createOnDemand) {
        this.createOnDemand = createOnDemand;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Stores the name as given, without the lower-casing the constructors apply, so an
        // AppenderRef must match its exact case.
        this.name = name;
    }

    public PatternLayout getPatternLayout() {
        return patternLayout;
    }

    public void setPatternLayout(PatternLayout patternLayout) {
        this.patternLayout = patternLayout;
    }

    public List<Policy> getPolicyList() {
        return policyList;
    }

    public void setPolicyList(List<Policy> policyList) {
        this.policyList = policyList;
    }

    public DefaultRolloverStrategy getDefaultRolloverStrategy() {
        return defaultRolloverStrategy;
    }

    public void setDefaultRolloverStrategy(DefaultRolloverStrategy defaultRolloverStrategy) {
        this.defaultRolloverStrategy = defaultRolloverStrategy;
    }
}
