/*
 * Runs the SSL RMI server and client singletons in one JVM, using the settings
 * RmiTest.writeSettings stores under the name "LMSSL". It checks an exported object is called over
 * TLS, that an unbound name fails, and that a plain-socket registry client is refused.
 */
package de.bririvan.smartutils.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.rmi.RmiTest.Echo;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RmiServerSsl and RmiClientSsl with the bundled keystore, unlocked by -Dsslpwd (see pom.xml).
 */
class RmiSslTest {

	@BeforeAll
	static void settings() throws Exception {
		// Must run before the first getInstance call, because the singletons read the settings
		// only once.
		RmiTest.writeSettings("LMSSL");
	}

	@AfterAll
	static void removeSettings() {
		RmiTest.removeSettings();
	}

	@Test
	void exportedObjectIsLookedUpOverTlsAndCalled() throws Exception {
		RmiServerSsl.getInstance().exportRmiObject(RmiTest.SERVICE);
		Echo echo = (Echo) RmiClientSsl.getInstance().getRmiObject("EchoService");
		assertEquals("echo tls", echo.echo("tls"));
		// the calls on the object go over TLS too
		assertTrue(echo.toString().contains(RmiClientSslSocketFactory.class.getName()), echo.toString());
		assertThrows(NotBoundException.class, () -> RmiClientSsl.getInstance().getRmiObject("NeverBound"));
		// the registry speaks TLS only
		assertThrows(RemoteException.class, () -> LocateRegistry.getRegistry("localhost", RmiTest.port).list());
	}
}
