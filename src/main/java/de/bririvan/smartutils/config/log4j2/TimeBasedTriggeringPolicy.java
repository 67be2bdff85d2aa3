/*
 * JAXB model of the time trigger with interval 1, modulate true and maxRandomDelay 1. log4j counts
 * interval in the smallest unit of the file pattern's date. With the yyyy-MM-dd pattern used by
 * RollingFile, this rolls once a day, aligned to midnight by modulate, with up to one second of
 * random delay.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class TimeBasedTriggeringPolicy {

    @XmlAttribute(name = "interval")
    private int interval = 1;
    @XmlAttribute(name = "maxRandomDelay")
    private int maxRandomDelay = 1;
    @XmlAttribute(name = "modulate")
    private boolean modulate = true;

    // ##########################################################

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getMaxRandomDelay() {
        return maxRandomDelay;
    }

    public void setMaxRandomDelay(int maxRandomDelay) {
        this.maxRandomDelay = maxRandomDelay;
    }

    public boolean isModulate() {
        return modulate;
    }

    public void setModulate(boolean modulate) {
        this.modulate = modulate;
    }

}
