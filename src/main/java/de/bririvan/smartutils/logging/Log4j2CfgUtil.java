/*
 * Builds a log4j2 configuration as an object model and writes it out as indented XML through JAXB.
 * createDefaultLog4j2XMLCfg supplies the base: two properties, a console appender, and a root
 * logger at INFO on that console. Callers then add their own loggers and rolling files before
 * passing the model to writeLog4j2XML. main shows that order and writes the result to
 * log4j2_test.xml in the working directory.
 */
package de.bririvan.smartutils.logging;

import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import de.bririvan.smartutils.config.log4j2.AppenderRef;
import de.bririvan.smartutils.config.log4j2.Appenders;
import de.bririvan.smartutils.config.log4j2.Configuration;
import de.bririvan.smartutils.config.log4j2.Console;
import de.bririvan.smartutils.config.log4j2.Logger;
import de.bririvan.smartutils.config.log4j2.Loggers;
import de.bririvan.smartutils.config.log4j2.PatternLayout;
import de.bririvan.smartutils.config.log4j2.Properties;
import de.bririvan.smartutils.config.log4j2.Property;
import de.bririvan.smartutils.config.log4j2.RollingFile;
import de.bririvan.smartutils.config.log4j2.Root;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.Level;

public class Log4j2CfgUtil {
    public static void main(String[] args) {
        try {
            Configuration cfg = Log4j2CfgUtil.createDefaultLog4j2XMLCfg();
            // Each logger's appender reference uses the same name as a rolling file added below,
            // since log4j2 links a logger to its appender by name.
            cfg.addLogger(new Logger("test", new AppenderRef("test", Level.TRACE)));
            cfg.addLogger(new Logger("test2", new AppenderRef("test2", Level.TRACE)));
            cfg.addRollingFile(new RollingFile("test"));
            cfg.addRollingFile(new RollingFile("test2", "testDir"));
            cfg.setFileCount(5);
            cfg.setFileSize(80);
            Log4j2CfgUtil.writeLog4j2XML(cfg, "./log4j2_test.xml");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Configuration createDefaultLog4j2XMLCfg() {
        Properties p = new Properties();
        p.addProperty(new Property("baseDir", "logs"));
        p.addProperty(new Property("datetime", "%d{yyyy-MM-dd HH:mm:ss.SSSX}"));

        // The pattern uses the ${datetime} property defined above, and %X prints the thread
        // context value stored under LogTrxIDGen.LOGGING_KEY. Console lines therefore carry the
        // current thread's transaction id, if one is set.
        Console console = new Console("console", "SYSTEM_OUT", new PatternLayout("${datetime} %-5p [%t] <%X{" + LogTrxIDGen.LOGGING_KEY + "}> (%C{2}:%L) - %m%n"));

        Appenders appender = new Appenders(console);

        Loggers logger = new Loggers();
        // The root refers to the console appender by its name, so the two strings must match.
        Root rootLogger = new Root(Level.INFO, new AppenderRef("console"));
        logger.setRoot(rootLogger);

        return new Configuration(30, "info", p, appender, logger);
    }

    public static void writeLog4j2XML(Configuration cfg) throws Exception {
        Log4j2CfgUtil.writeLog4j2XML(cfg, "./config/log4j2.xml");
    }

    public static void writeLog4j2XML(Configuration cfg, String outputFile) throws Exception {
        JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
        Marshaller marshaller = jaxbContext.createMarshaller();

        // FileOutputStream creates or truncates the file but not its directories, so a missing
        // parent such as ./config makes the write throw.
        File file = new File(outputFile);
        XMLOutputFactory xof = XMLOutputFactory.newFactory();
        // Closing the XMLStreamWriter leaves the file open, so the file stream is closed on its own.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            XMLStreamWriter xsw = new IndentingXMLStreamWriter(xof.createXMLStreamWriter(fos));
            marshaller.setListener(new MarshallerListener(xsw));
            marshaller.marshal(cfg, xsw);
            // Closing the stream writer inside the try lets it finish the document before the try
            // closes the file stream.
            xsw.close();
        }
    }

}
