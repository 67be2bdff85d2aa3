/*
 * Runs the plain RMI server and client singletons in one JVM against config/rmi.properties, which
 * holds a free localhost port. The test exports an echo object, looks it up through the registry
 * and calls it. writeSettings, removeSettings, SERVICE and port are shared with RmiSslTest. port
 * is set by writeSettings and is read by both test classes.
 */
package de.bririvan.smartutils.rmi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bririvan.smartutils.config.ConfigManager;
import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RmiServer and RmiClient in one JVM, with the settings in config/rmi.properties.
 */
class RmiTest {

	public interface Echo extends Remote {
		String echo(String text) throws RemoteException;
	}

	public static class EchoService implements Echo {
		@Override
		public String echo(String text) {
			return "echo " + text;
		}
	}

	/**
	 * One exported instance, shared by the plain and the SSL tests.
	 */
	static final EchoService SERVICE = new EchoService();

	/**
	 * Holds 0 until writeSettings has run.
	 */
	static int port;

	/** Writes config/rmi.properties with a free port on localhost; the singletons read it once. */
	static void writeSettings(String rmiName) throws Exception {
		// Binding to port 0 lets the OS pick a free port. The socket is closed again at once so
		// the registry can use that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty("rmihost", "localhost");
		p.setProperty("registryport", "" + port);
		p.setProperty("rminame", rmiName);
		// Saved under the name "rmi", which gives the config/rmi.properties named in the class
		// comment.
		ConfigManager.saveConfig(p, "rmi");
	}

	@BeforeAll
	static void settings() throws Exception {
		writeSettings("LMTEST");
	}

	@AfterAll
	static void removeSettings() {
		FileAndPathHelper.deleteFolder(ConfigManager.CONFIG_DIR);
		// Removes the config directory itself; File.delete succeeds only on an empty directory.
		ConfigManager.CONFIG_DIR.delete();
	}

	@Test
	void exportedObjectIsLookedUpAndCalled() throws Exception {
		RmiServer.getInstance().exportRmiObject(SERVICE);
		Echo echo = (Echo) RmiClient.getInstance().getRmiObject("EchoService");
		assertEquals("echo hi", echo.echo("hi"));
		// the configured rminame is the prefix of the bound name
		assertArrayEquals(new String[] { "LMTEST_EchoService" }, LocateRegistry.getRegistry("localhost", port).list());
	}

	@Test
	void unboundNameFails() {
		// A name never exported makes getRmiObject throw NotBoundException instead of returning
		// null.
		assertThrows(NotBoundException.class, () -> RmiClient.getInstance().getRmiObject("NeverBound"));
	}
}
