/*
 * Maps log4j2's loggers element, which JAXB reads and writes straight through the fields. It holds
 * one Root child and one Logger child per list entry, written in list order.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Der Root-Logger und alle benannten Logger
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Loggers {

    @XmlElement(name = "Root")
    private Root root;
    @XmlElement(name = "Logger")
    private List<Logger> loggerList = new ArrayList<>();

    public Loggers() {
    }

    // ########################################################

    public Root getRoot() {
        return root;
    }

    public void setRoot(Root root) {
        this.root = root;
    }

    /**
     * Returns the list itself, so callers add or remove named loggers by changing it; there is no
     * setter.
     */
    public List<Logger> getLoggerList() {
        return loggerList;
    }
}
