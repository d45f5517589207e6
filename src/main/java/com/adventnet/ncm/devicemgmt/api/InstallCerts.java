package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks that a device's HTTPS port answers and that its certificate is known: a certificate that
 * neither the JVM's trust store nor NCM's own one (conf/ncm/jssecacerts under the server home, made
 * from the JVM's trusted authorities) trusts is added to NCM's store, which then becomes the JVM's
 * trust store (javax.net.ssl.trustStore, unless one is set already), so that clients built with
 * the default SSL context (FortiMail's) reach the device too.
 */
public class InstallCerts {

	private static final Logger LOGGER = Logger.getLogger(InstallCerts.class.getName());
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();
	private static final String STORE_TYPE = "pkcs12";
	private static final int TIMEOUT = 10000;

	private final String host;
	private final int port;

	public InstallCerts(String host, int port) {
		this.host = host;
		this.port = port;
	}

	static File getStoreFile() {
		return new File(NCMServerUtil.SERVER_HOME, "conf" + File.separator + "ncm" + File.separator + "jssecacerts");
	}

	/**
	 * True when the device completed a TLS handshake with a certificate that is (now) trusted;
	 * false when it cannot be reached or sends no certificate.
	 */
	public boolean testAndFix() throws Exception {
		// The store file and the JVM trust store properties are shared. Checks therefore run one
		// at a time, so that two of them cannot each load, add and write the file and lose an
		// entry.
		synchronized (InstallCerts.class) {
			KeyStore store = loadStore();
			SavingTrustManager trustManager = new SavingTrustManager(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { trustManager }, null);
			// A fresh context per call carries the saving trust manager and leaves the default
			// context as it is.
			try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
				socket.connect(new InetSocketAddress(host, port), TIMEOUT);
				socket.setSoTimeout(TIMEOUT);
				// A completed handshake means the chain is already trusted, so nothing is stored.
				socket.startHandshake();
				return true;
			} catch (SSLException e) {
				// An SSLException after a chain arrived means the chain was rejected; execution
				// falls through to store it.
				if (trustManager.chain == null) {
					LOGGER.log(Level.SEVERE, "No certificate from " + host + ":" + port + " :: " + e.getMessage());
					return false;
				}
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Unable to reach " + host + ":" + port + " :: " + e.getMessage());
				return false;
			}
			X509Certificate[] chain = trustManager.chain;
			// Only the leaf certificate is stored. Running again for the same host and port
			// replaces it.
			store.setCertificateEntry(host + "-" + port + "-1", chain[0]);
			File file = getStoreFile();
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				store.store(out, STORE_PASSWORD);
			}
			useAsJvmTrustStore(file);
			LOGGER.log(Level.INFO, "Added the certificate of " + host + ":" + port + " (" + chain[0].getSubjectX500Principal() + ") to " + file);
			return true;
		}
	}

	private static void useAsJvmTrustStore(File file) {
		String current = System.getProperty("javax.net.ssl.trustStore");
		// A trust store already set to another file is left alone.
		if (current == null || current.equals(file.getAbsolutePath())) {
			System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
			System.setProperty("javax.net.ssl.trustStoreType", STORE_TYPE);
		}
	}

	private static KeyStore loadStore() throws Exception {
		KeyStore store = KeyStore.getInstance(STORE_TYPE);
		File file = getStoreFile();
		// An existing store also becomes the JVM trust store as soon as it is loaded.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, STORE_PASSWORD);
			}
			useAsJvmTrustStore(file);
		} else {
			// A new store is seeded with the JVM's authorities, so that making it the JVM trust
			// store keeps them trusted.
			store.load(null, STORE_PASSWORD);
			X509Certificate[] authorities = jvmTrustManager().getAcceptedIssuers();
			for (int i = 0; i < authorities.length; i++) {
				store.setCertificateEntry("jvm-" + i, authorities[i]);
			}
		}
		return store;
	}

	private static X509TrustManager jvmTrustManager() throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		return (X509TrustManager) factory.getTrustManagers()[0];
	}

	/** Trusts what the JVM or NCM's store trusts, and keeps the chain the server sent. */
	private static class SavingTrustManager implements X509TrustManager {

		private final X509TrustManager jvm;
		private final KeyStore store;
		private X509Certificate[] chain;

		SavingTrustManager(KeyStore store) throws Exception {
			this.jvm = jvmTrustManager();
			this.store = store;
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Only server certificates are checked here; this side acts as a client.
			throw new CertificateException("Client certificates are not checked here");
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// The chain is saved before the check, so it is still available when the check rejects
			// it.
			this.chain = chain;
			try {
				// A leaf already in NCM's store is accepted as it is; any other chain goes through
				// the JVM's checks.
				if (chain.length > 0 && store.getCertificateAlias(chain[0]) != null) {
					return;
				}
			} catch (Exception e) {
				throw new CertificateException(e);
			}
			jvm.checkServerTrusted(chain, authType);
		}
	}
}
