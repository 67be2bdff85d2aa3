package de.bririvan.smartutils.rmi;

import java.io.IOException;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLContext;

/**
 * Opens the client side TLS sockets from the given context; its trust manager checks the
 * server's certificate.
 */
public class RmiClientSslSocketFactory implements RMIClientSocketFactory {
	private final SSLContext sslContext;
	
	public RmiClientSslSocketFactory(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
	
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(host, port);
	}
}
