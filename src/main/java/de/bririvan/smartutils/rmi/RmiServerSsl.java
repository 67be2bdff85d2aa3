/*
 * TLS variant of RmiServer. The constructor loads settings, builds one SSL context through
 * RmiHelperSsl, wraps it in a client and a server socket factory, and creates the registry with
 * both. The factories are kept in fields so that every export reuses them. Setup failures, such as
 * a missing keystore or sslpwd property, are stored and rethrown on each export. Objects are bound
 * under the RMI name, an underscore and the class simple name, which RmiClientSsl looks up.
 */
package de.bririvan.smartutils.rmi;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.net.ssl.SSLContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiServerSsl extends RmiHelperSsl {
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + RmiServerSsl.class.getSimpleName());
	private Registry registry = null;
	/**
	 * Built once in the constructor. They stay null if setup failed earlier, and then the stored
	 * exception makes exportRmiObject throw before using them.
	 */
	private RmiClientSslSocketFactory clientSocketFactory = null;
	private RmiServerSslSocketFactory serverSocketFactory = null;
	private Exception exception = null;	// for remote call
	
	private static final class HOLDER {
		private static final RmiServerSsl INSTANCE = new RmiServerSsl();
	}
	
	public static final RmiServerSsl getInstance() {
		return HOLDER.INSTANCE;
	}
	
	private RmiServerSsl() {
		LOG.info("RMIHelper()");
		try {
			super.loadRmiSettings();
			
			final SSLContext sslContext = super.getSslContext(); 
			this.clientSocketFactory = new RmiClientSslSocketFactory(sslContext);
			this.serverSocketFactory = new RmiServerSslSocketFactory(sslContext);
			// Clients must reach this registry over TLS too, as RmiClientSsl does with its own
			// client factory.
			this.registry = LocateRegistry.createRegistry(super.getRegistryPort(), this.clientSocketFactory, this.serverSocketFactory);
		} catch(Exception e) {
			this.exception = e;
			LOG.error("RMIHelper() - " + e.getMessage(), e);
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

		final String rmiName = super.getRmiName() + "_" + obj.getClass().getSimpleName();
		// Exported with port 0 and the SSL socket factories of the registry, so calls on the
		// object itself go over TLS with the same certificate checks, and all exported objects
		// share one listener.
		final Remote stub = UnicastRemoteObject.exportObject(obj, 0, this.clientSocketFactory, this.serverSocketFactory);
		// rebind replaces any stub already bound under this name.
		this.registry.rebind(rmiName, stub);
		LOG.info("exportRmiObject(...) - " + obj.getClass().getSimpleName() + " bound to rmi registry! Name: " + rmiName + " Port: " + super.getRegistryPort());
	}
}
