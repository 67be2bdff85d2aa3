/*
 * Maps the max attribute of log4j2's rollover element, which JAXB reads straight from the field.
 * setMax boxes the int, so once it is called the attribute is always written.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Anzahl der aufbewahrten Log-Dateien
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultRolloverStrategy {

    /**
     * Left out of the XML while unset, so log4j2 keeps its own default.
     */
    @XmlAttribute(name = "max")
    private Integer max;

    public void setMax(int max) {
        this.max = max;
    }
}
