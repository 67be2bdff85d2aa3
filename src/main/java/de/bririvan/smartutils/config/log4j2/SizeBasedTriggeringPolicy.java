/*
 * Keeps the rollover size twice: size as a number in MB, excluded from XML by @XmlTransient, and
 * sizeString, the "N MB" text written to the size attribute.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class SizeBasedTriggeringPolicy {

    @XmlTransient
    private int size = 100; // Default - ausreichend-, Wert: 100 MB
    @XmlAttribute(name = "size")
    private String sizeString = size + " MB";

    public SizeBasedTriggeringPolicy() {
    }

    public SizeBasedTriggeringPolicy(int size) {
        this.size = size;
        this.sizeString = size + " MB";
    }

    // ##########################################################

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        // Keeps both fields in step; for example, setSize(50) stores 50 and "50 MB". setSizeString
        // alone does not update size.
        setSizeString(size + " MB");
    }

    public String getSizeString() {
        return sizeString;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }
}
