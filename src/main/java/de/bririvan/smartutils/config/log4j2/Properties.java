/*
 * JAXB model of the Properties element, each list entry written as its own Property element.
 * Values defined there, such as baseDir, can be used as ${name} elsewhere in the file. Inside this
 * package the name refers to this class, not java.util.Properties.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * speichert Properties, wie die ${baseDir}
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Properties {

    @XmlElement(name = "Property")
    private List<Property> propertyList = new ArrayList<>();

    public Properties() {
    }

    public Properties(List<Property> properties) {
        this.propertyList = properties;
    }

    // ############################################

    public void addProperty(Property prop) {
        propertyList.add(prop);
    }

    // ##############################################

    public List<Property> getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(List<Property> propertyList) {
        this.propertyList = propertyList;
    }
}
