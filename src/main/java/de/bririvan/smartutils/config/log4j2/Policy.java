/*
 * JAXB model of one Policies element inside a RollingFile. Each new Policy carries both a
 * time-based and a size-based trigger, and log4j rolls the file over when either one fires. The
 * size trigger defaults to 100 MB; Configuration.setFileSize changes it later through
 * getSizeBasedTriggeringPolicyList.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Einstellungen, welche ein neues Logging-File bzw. ein Roll-Over erwirken
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Policy {

    @XmlElement(name = "TimeBasedTriggeringPolicy")
    private TimeBasedTriggeringPolicy timeBasedTriggeringPolicyList = new TimeBasedTriggeringPolicy();
    @XmlElement(name = "SizeBasedTriggeringPolicy")
    private SizeBasedTriggeringPolicy sizeBasedTriggeringPolicyList = new SizeBasedTriggeringPolicy();

    public Policy() {
    }

    /**
     * Replaces the default size trigger; for example, new Policy(10) writes the attribute "10 MB".
     */
    public Policy(int fileSize) {
        // Größe kann von außen gesetzt werden
        this.sizeBasedTriggeringPolicyList = new SizeBasedTriggeringPolicy(fileSize);
    }

    // ##########################################################

    public TimeBasedTriggeringPolicy getTimeBasedTriggeringPolicyList() {
        return timeBasedTriggeringPolicyList;
    }

    public void setTimeBasedTriggeringPolicyList(TimeBasedTriggeringPolicy timeBasedTriggeringPolicyList) {
        this.timeBasedTriggeringPolicyList = timeBasedTriggeringPolicyList;
    }

    public SizeBasedTriggeringPolicy getSizeBasedTriggeringPolicyList() {
        return sizeBasedTriggeringPolicyList;
    }

    public void setSizeBasedTriggeringPolicyList(SizeBasedTriggeringPolicy sizeBasedTriggeringPolicyList) {
        this.sizeBasedTriggeringPolicyList = sizeBasedTriggeringPolicyList;
    }
}
