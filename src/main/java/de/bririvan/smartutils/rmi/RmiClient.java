/*
 * Gives the process one shared RMI client that looks up remote objects in a registry. The private
 * constructor runs once, the first time getInstance touches the holder class. It loads host, port
 * and name, then gets a registry stub, and stores any failure instead of throwing it. getRmiObject
 * rethrows that stored failure on every call, so a broken setup reaches each caller rather than
 * failing class loading.
 */
package de.bririvan.smartutils.rmi;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiClient extends RmiHelper {
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + RmiClient.class.getSimpleName());
	private Registry registry = null;
	/**
	 * Set only by the constructor; a non-null value means setup failed and every lookup throws it.
	 */
	private Exception exception = null;	// for remote call
	
	/**
	 * The JVM initialises this nested class lazily and only once, on the first getInstance call,
	 * so the single instance is built without explicit locking.
	 */
	private static final class HOLDER {
		private static final RmiClient INSTANCE = new RmiClient();
	}
	
	public static final RmiClient getInstance() {
		return HOLDER.INSTANCE;
	}
	
	private RmiClient() {
		LOG.info("RmiClient()");
		
		try {
			super.loadRmiSettings();
			this.registry = LocateRegistry.getRegistry(super.getRmiHost(), super.getRegistryPort());
		} catch(Exception e) {
			this.exception = e;
			LOG.error("RmiClient() - " + e.getMessage(), e);
		}
	}
	
	private void throwExceptionIfNecessary() throws Exception {
		if(this.exception != null) {
			throw this.exception;
		}		
	}
	
	public Remote getRmiObject(String rmiObjectName) throws NotBoundException, MalformedURLException, RemoteException, UnknownHostException, Exception {
		LOG.debug("getRmiObject(" + rmiObjectName + ")");
		
		this.throwExceptionIfNecessary();
		// Names are the configured RMI name, an underscore and the object name, the same scheme
		// RmiServer binds with; e.g. rmiName "APP" and "Foo" look up "APP_Foo".
		return this.registry.lookup(super.getRmiName() + "_" + rmiObjectName);
	}
}
