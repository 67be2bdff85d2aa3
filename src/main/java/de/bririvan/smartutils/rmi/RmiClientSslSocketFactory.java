/*
 * Creates client sockets for RMI calls over TLS. Once the factory arrives inside a stub, it gets
 * its context from RmiClientSsl's singleton on first use. A failure to build that context is
 * wrapped in an IOException, because createSocket cannot throw anything else.
 */
package de.bririvan.smartutils.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Opens the client side TLS sockets from the given context; its trust manager checks the
 * server's certificate. It travels inside the stubs of objects that RmiServerSsl exports.
 */
public class RmiClientSslSocketFactory implements RMIClientSocketFactory, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Not sent with a stub: the receiving side builds the context from its own keystore.
	 */
	private transient SSLContext sslContext;
	
	public RmiClientSslSocketFactory(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
	
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// After deserialization the transient field is null, so the context is fetched once and
		// kept for later sockets.
		if (this.sslContext == null) {
			try {
				this.sslContext = RmiClientSsl.getInstance().getSslContext();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return this.sslContext.getSocketFactory().createSocket(host, port);
	}
}
