/*
 * Same lazy singleton lookup client as RmiClient, but the registry stub reaches the registry
 * through an SSL client socket factory built with the TLS context from RmiHelperSsl. Settings must
 * be loaded before the context and registry are created, which the constructor does in that order.
 * Any setup failure, such as a missing keystore or passphrase property, is stored and rethrown by
 * every getRmiObject call.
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

public class RmiClientSsl extends RmiHelperSsl {
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + RmiClientSsl.class.getSimpleName());
	private Registry registry = null;
	private Exception exception = null;	// for remote call
	
	private static final class HOLDER {
		private static final RmiClientSsl INSTANCE = new RmiClientSsl();
	}
	
	public static final RmiClientSsl getInstance() {
		return HOLDER.INSTANCE;
	}
	
	private RmiClientSsl() {
		LOG.info("RMIHelper()");
				
		try {
			super.loadRmiSettings();
			
			// getSslContext reloads the keystore and reads the passphrase on each call, so a
			// problem with either lands in the stored exception here.
			this.registry = LocateRegistry.getRegistry(super.getRmiHost(), super.getRegistryPort(), new RmiClientSslSocketFactory(super.getSslContext()));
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
	
	public Remote getRmiObject(String objectName) throws NotBoundException, MalformedURLException, RemoteException, UnknownHostException, Exception {
		LOG.debug("getRMIObject(" + objectName + ")");
		
		this.throwExceptionIfNecessary();
		// Looks up the RMI name, an underscore and objectName, the scheme RmiServerSsl binds with
		// the class simple name.
		return this.registry.lookup(super.getRmiName() + "_" + objectName);
	}
}
