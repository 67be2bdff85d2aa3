/*
 * JAXB model of the root logger: a level attribute and the AppenderRef entries it writes to. Every
 * constructor and setLevel lower-case the level, so the String and Level variants store the same
 * text; for example, Level.WARN becomes "warn". Configuration.setLogLevel changes this level
 * together with every Logger.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Wird definiert, welche Loggers in welchen Appender (content) schreiben dürfen.
 * Der Root Logger enthält alle Logger-Tags
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Root {

    // trace, debug, info, error, warn
    @XmlAttribute(name = "level")
    private String level;

    @XmlElement(name = "AppenderRef")
    private List<AppenderRef> appenderRefList = new ArrayList<>();

    /**
     * Leaves level null and the list empty, as JAXB needs. setLevel(null) would throw
     * NullPointerException on toLowerCase.
     */
    public Root() {
    }

    public Root(String level) {
        this.level = level.toLowerCase();
    }

    public Root(String level, AppenderRef appender) {
        this.level = level.toLowerCase();
        appenderRefList.add(appender);
    }

    public Root(String level, List<AppenderRef> appenderRefList) {
        this.level = level.toLowerCase();
        // The given list is kept itself, unlike Logger's list constructor, which copies entries.
        // Later changes are therefore shared with the caller.
        this.appenderRefList = appenderRefList;
    }

    public Root(Level level) {
        this.level = level.toString().toLowerCase();
    }

    public Root(Level level, AppenderRef appender) {
        this.level = level.toString().toLowerCase();
        appenderRefList.add(appender);
    }

    public Root(Level level, List<AppenderRef> appenderRefList) {
        this.level = level.toString().toLowerCase();
        this.appenderRefList = appenderRefList;
    }

    // ########################################################

    public void addAppenderRef(AppenderRef appender) {
        appenderRefList.add(appender);
    }

    // ########################################################

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level.toLowerCase(); // Named Elements werden KleinGeschrieben ?
    }

    public List<AppenderRef> getAppenderRefList() {
        return appenderRefList;
    }

    public void setAppenderRefList(List<AppenderRef> appenderRefList) {
        this.appenderRefList = appenderRefList;
    }
}
