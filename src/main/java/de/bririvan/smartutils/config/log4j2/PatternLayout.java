/*
 * Maps log4j2's pattern layout to JAXB as a single pattern attribute, read from the field.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Aufbau einer Log-Zeile
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PatternLayout {

    /**
     * Default: date with offset, level, thread, the transaction ID of the ThreadContext, class and
     * line, e.g. "2024-03-05 10:15:30.123+01 INFO  [main] <TRX1> (a.B:1) - text".
     */
    @XmlAttribute(name = "pattern")
    private String pattern = "%d{yyyy-MM-dd HH:mm:ss.SSSX} %-5p [%t] <%X{LOG_TRX_ID}> (%C{2}:%L) - %m%n";

    /**
     * JAXB needs this constructor; it keeps the default pattern.
     */
    public PatternLayout() {
    }

    /**
     * Replaces the default pattern; a null leaves the attribute out of the written XML.
     */
    public PatternLayout(String pattern) {
        this.pattern = pattern;
    }
}
