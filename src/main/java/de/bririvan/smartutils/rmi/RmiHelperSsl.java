/*
 * Adds to the shared RMI settings a TLS context for the SSL client and server classes. Key
 * material comes from a JKS keystore loaded as a class-path resource beside this class, unlocked
 * with the passphrase in the sslpwd system property. The trust manager accepts a peer chain only
 * if every certificate in it verifies against the public key of one entry in that same keystore.
 * The keystore is reloaded each time a context is built and each time a certificate chain is
 * checked.
 */
package de.bririvan.smartutils.rmi;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RmiHelperSsl extends RmiHelper {
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + RmiHelperSsl.class.getSimpleName());
	
	private char[] getPassphrase() {
		LOG.trace("getPassphrase()");
		// Throws NullPointerException when the sslpwd property is unset, since getProperty then
		// returns null.
		return System.getProperty("sslpwd").toCharArray();
	}
	
	private KeyStore getKeyStore() throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
		LOG.trace("getKeyStore()");
		final KeyStore ks = KeyStore.getInstance("JKS");
		// getResourceAsStream resolves the name relative to this class's package. The same
		// passphrase later unlocks the private keys in kmf.init.
		ks.load(RmiHelperSsl.class.getResourceAsStream("heidler.keystore"), this.getPassphrase());
		return ks;
	}
	
	protected SSLContext getSslContext() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException, IOException, CertificateException {
		LOG.trace("getSSLContext()");
		final SSLContext ctx = SSLContext.getInstance("TLS");
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(this.getKeyStore(), this.getPassphrase());
		// Only this one trust manager is installed, so the JVM's default trust store plays no part
		// in accepting peers.
		ctx.init(kmf.getKeyManagers(), new TrustManager[] { new DefaultTrustManager() }, new SecureRandom());
		return ctx;
	}
	
	private class DefaultTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
			this.verifyChain(xcs, "checkClientTrusted");
		}
		
		@Override
		public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
			this.verifyChain(xcs, "checkServerTrusted");
		}
		
		/**
		 * A null or empty chain fails at once, and the authType argument is not used. Every
		 * certificate in the chain, a root included, must be signed by the key of the keystore
		 * entry "alibidb"; otherwise verify throws. Each listed checked exception is logged and
		 * rewrapped as CertificateException, which makes the TLS handshake fail.
		 */
		private void verifyChain(X509Certificate[] xcs, String method) throws CertificateException {
			if (xcs == null || xcs.length == 0) {
				throw new CertificateException(method + "(...) - no certificate chain");
			}
			try {
				final X509Certificate keyStoreCert = (X509Certificate) RmiHelperSsl.this.getKeyStore().getCertificate("alibidb");
				if (keyStoreCert == null) {
					throw new CertificateException(method + "(...) - no certificate in keystore");
				}
				for (final X509Certificate cert : xcs) {
					cert.verify(keyStoreCert.getPublicKey());
				}
			} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | InvalidKeyException | NoSuchProviderException | SignatureException ex) {
				LOG.error(method + "(...) - " + ex.getMessage(), ex);
				throw new CertificateException(method + "(...) - " + ex.getMessage(), ex);
			}
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}		
	}
}
