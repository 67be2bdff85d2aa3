/*
 * Holds one log4j2 property for JAXB: the name is written as an attribute and the value as the
 * element's text.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Eine Property, z.B. <Property name="baseDir">logs</Property>
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Property {

    @XmlAttribute(name = "name")
    private String name;
    @XmlValue
    private String value;

    /**
     * Both parts are set only here, because the class has no setters.
     */
    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
