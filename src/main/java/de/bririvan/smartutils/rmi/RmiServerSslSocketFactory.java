/*
 * Supplies RMI with TLS server sockets on the requested port.
 */
package de.bririvan.smartutils.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Opens the server side TLS sockets from the given context. A client must present its
 * certificate, which the context's trust manager checks.
 */
public class RmiServerSslSocketFactory implements RMIServerSocketFactory {
	private final SSLContext sslContext;
	
	public RmiServerSslSocketFactory(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
	
	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		// The cast holds because an SSLContext's server socket factory creates SSLServerSocket
		// instances.
		final SSLServerSocket serverSocket = (SSLServerSocket) this.sslContext.getServerSocketFactory().createServerSocket(port);
		// This is set on the listening socket, so every accepted connection needs a client
		// certificate; an SSLServerSocket does not ask for one by default.
		serverSocket.setNeedClientAuth(true);
		return serverSocket;
	}
}
