/*
 * Root of the JAXB model that is marshalled as the Configuration element of a log4j2 file. It
 * holds Properties, Appenders and Loggers, plus the monitorInterval and status attributes. Its
 * bulk setters walk the nested objects: setLogLevel changes the root and every Logger, while
 * setFileCount and setFileSize change every RollingFile. They act only on objects present at call
 * time, so they must be called after the loggers and rolling files have been added.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

// <Configuration monitorInterval="5" status="WARN">
//  - davor - <?xml version="1.0" encoding="UTF-8"?> 

@XmlRootElement(name = "Configuration")
public class Configuration
{

	@XmlAttribute(name = "monitorInterval")
	// Angabe in Sekunden
	private int monitorInterval;
	// INFO, WARN
	@XmlAttribute(name = "status")
	private String status;
	@XmlElement(name = "Properties")
	private Properties properties = new Properties();
	@XmlElement(name = "Appenders")
	private Appenders appenders = new Appenders();
	@XmlElement(name = "Loggers")
	private Loggers loggers = new Loggers();

	public Configuration() {
	}

	public Configuration( int monitorInterval, String status, Properties properties )
	{
		this.monitorInterval = monitorInterval;
		this.status = status;
		this.properties = properties;
	}

	public Configuration( int monitorInterval, String status, Properties properties, Appenders appenders, Loggers loggers )
	{
		this.monitorInterval = monitorInterval;
		this.status = status;
		this.properties = properties;
		this.appenders = appenders;
		this.loggers = loggers;
	}

	// #########################################################

	public void addRollingFile( RollingFile rollingFile )
	{
		appenders.getRollingFiles().add(rollingFile);
	}

	public void addLogger( Logger logger )
	{
		loggers.getLoggerList().add(logger);
	}

	public void setLogLevel( String logLevel )
	{
		// Throws NullPointerException when loggers has no Root. Root and Logger lower-case the
		// value, so "DEBUG" is stored as "debug" everywhere.
		loggers.getRoot().setLevel(logLevel);
		for (Logger logger : loggers.getLoggerList())
		{
			logger.setLevel(logLevel);
		}
	}

	public void setFileCount( int fileCount )
	{
		for (RollingFile rollingFile : appenders.getRollingFiles())
		{
			rollingFile.getDefaultRolloverStrategy().setMax(fileCount);
		}
	}

	public void setFileSize( int fileSize )
	{
		for (RollingFile rollingFile : appenders.getRollingFiles())
		{
			for (Policy policy : rollingFile.getPolicyList())
			{
				// Each Policy's size trigger gets the new value; for example, setFileSize(20)
				// stores 20 and the attribute "20 MB".
				policy.getSizeBasedTriggeringPolicyList().setSize(fileSize);
			}
		}
	}

	// #########################################################

	@XmlTransient
	public int getMonitorInterval()
	{
		return monitorInterval;
	}

	public void setMonitorInterval( int monitorInterval )
	{
		this.monitorInterval = monitorInterval;
	}

	@XmlTransient
	public String getStatus()
	{
		return status;
	}

	public void setStatus( String status )
	{
		this.status = status;
	}

	@XmlTransient
	public Properties getProperties()
	{
		return properties;
	}

	public void setProperties( Properties properties )
	{
		this.properties = properties;
	}

	@XmlTransient
	public Appenders getAppenders()
	{
		return appenders;
	}

	public void setAppenders( Appenders appenders )
	{
		this.appenders = appenders;
	}

	@XmlTransient
	public Loggers getLoggers()
	{
		return loggers;
	}

	public void setLoggers( Loggers loggers )
	{
		this.loggers = loggers;
	}

} // class Configuration
