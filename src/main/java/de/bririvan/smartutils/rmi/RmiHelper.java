/*
 * Holds the registry port, host and binding-name prefix shared by the RMI client and server
 * classes, defaulting to port 1099 and host 127.0.0.1. loadRmiSettings overrides them from the
 * "rmi" configuration. Subclasses call it first in their constructors, before reading the getters.
 */
package de.bririvan.smartutils.rmi;

import de.bririvan.smartutils.config.ConfigManager;
import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.io.File;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RmiHelper {
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + RmiHelper.class.getSimpleName());
	private int registryPort = 1099;
	private String rmiName = "HEIDLER";
	private String rmiHost = "127.0.0.1";
	
	/**
	 * A configuration failure only logs a warning. Fields assigned before the failure keep their
	 * new values, and the rest keep their defaults; a non-numeric registryport makes parseInt
	 * throw, so the port stays as it was. Without a non-empty rminame, the name becomes a fixed
	 * prefix, an underscore and the last element of the working directory, e.g. a working
	 * directory /opt/app ends in "_app".
	 */
	protected void loadRmiSettings() {
		LOG.debug("loadRmiSettings()");
		String rmiNameTemp = null;
		try {
			final Properties config = ConfigManager.getConfig("rmi");
			rmiNameTemp = config.getProperty("rminame");
			this.rmiHost = config.getProperty("rmihost", this.rmiHost);
			this.registryPort = Integer.parseInt(config.getProperty("registryport", "" + this.registryPort));
		} catch(Exception e) {
			LOG.warn("loadRmiSettings() - " + e.getMessage(), e);
		}
		if(rmiNameTemp == null || rmiNameTemp.isEmpty()) {
			final String userDir = System.getProperty("user.dir");
			LOG.trace("getRMIName() - userDir: " + userDir);
			this.rmiName = "HEIDLER_" + new File(userDir).getName();
		} else {
			this.rmiName = rmiNameTemp;
		}
		
		LOG.trace("loadRmiSettings() - rmiName: " + this.rmiName);
		LOG.trace("loadRmiSettings() - registryPort: " + this.registryPort);
	}
	
	protected final int getRegistryPort() {
		return this.registryPort;
	}
	
	protected final String getRmiName() {
		return this.rmiName;
	}
	
	protected final String getRmiHost() {
		return this.rmiHost;
	}
}
