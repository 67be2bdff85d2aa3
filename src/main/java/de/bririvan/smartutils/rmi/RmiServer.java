/*
 * Lazy singleton that creates an RMI registry inside this JVM on the configured port and binds
 * remote objects into it. The constructor loads the settings and then creates the registry; any
 * failure is stored and rethrown by every exportRmiObject call. Exporting makes the object
 * callable and binds its stub under the RMI name plus the class simple name, the name RmiClient
 * looks up.
 */
package de.bririvan.smartutils.rmi;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiServer extends RmiHelper {
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + RmiServer.class.getSimpleName());
	private Registry registry = null;
	private Exception exception = null;	// for remote call
	
	private static final class HOLDER {
		private static final RmiServer INSTANCE = new RmiServer();
	}
	
	public static final RmiServer getInstance() {
		return HOLDER.INSTANCE;
	}
	
	private RmiServer() {
		LOG.info("RmiServer()");
		try {
			super.loadRmiSettings();
			
			// The configured host is not used on this side. If the port cannot be bound, the
			// exception ends up stored here.
			this.registry = LocateRegistry.createRegistry(super.getRegistryPort());
		} catch(Exception e) {
			this.exception = e;
			LOG.error("RmiServer() - " + e.getMessage(), e);
		}
	}
	
	private void throwExceptionIfNecessary() throws Exception {
		if(this.exception != null) {
			throw this.exception;
		}		
	}
	
	public void exportRmiObject(Remote obj) throws Exception{
		LOG.trace("exportRmiObject(" + obj.getClass().getSimpleName() + ")");
		
		this.throwExceptionIfNecessary();
		
		// Classes with the same simple name, even from different packages, get the same name, and
		// the later rebind replaces the earlier binding.
		final String rmiObjectName = super.getRmiName() + "_" + obj.getClass().getSimpleName();
		// Port 0 lets RMI pick an anonymous port for calls on the object, while only the registry
		// uses the configured port. Exporting an already exported object throws, so each object is
		// passed in once.
		final Remote stub = UnicastRemoteObject.exportObject(obj, 0);
		this.registry.rebind(rmiObjectName, stub);
		LOG.info("exportRmiObject(...) - " + obj.getClass().getSimpleName() + " bound to rmi registry! Name: " + rmiObjectName + " Port: " + super.getRegistryPort());
	}
}
