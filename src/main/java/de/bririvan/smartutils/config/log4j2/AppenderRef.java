package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import org.apache.logging.log4j.Level;

/**
 * Referenz auf einen Appender aus der Appenders-Liste
 * bzw. Referenz auf Logger (am Root-Logger wird jeder Logger referenziert, der zuvor in <Logger/>-Elementen definiert wurde)
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AppenderRef {

    /**
     * Lowercased in every constructor and setter so it matches appender names, which are
     * lowercased too; a null ref throws a NullPointerException.
     */
    @XmlAttribute(name = "ref")
    private String ref;
    @XmlAttribute(name = "level")
    private String level;

    public AppenderRef( String ref )
    {
        this.ref = ref.toLowerCase();
    }

    public AppenderRef( String ref, String level )
    {
        this.ref = ref.toLowerCase();
        this.level = level.toLowerCase();
    }

    /**
     * The level name is stored lowercased, e.g. Level.WARN becomes "warn".
     */
    public AppenderRef( String ref, Level level )
    {
        this.ref = ref.toLowerCase();
        this.level = level.toString().toLowerCase();
    }

    // ########################################################

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref.toLowerCase(); // Named Elements werden KleinGeschrieben ?
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level.toLowerCase(); // Named Elements werden KleinGeschrieben ?
    }
}
