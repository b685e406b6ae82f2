package com.pelvera.juhepay.util;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache socket factory whose TLS sockets come from its own SSLContext built with TrustAllManager.
 */
public final class SslSocketFactory extends SSLSocketFactory {

	private SSLContext sslContext;

	public SslSocketFactory(KeyStore paramKeyStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The key store goes to the parent constructor; the TLS context is set up separately
		// below.
		super(paramKeyStore);
		try {
			this.sslContext = SSLContext.getInstance("TLS");
			TrustAllManager localTrustAllManager = new TrustAllManager(
					this);
			this.sslContext.init(null,
					new TrustManager[] { localTrustAllManager },
					new SecureRandom());
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	/**
	 * Layers TLS over an already connected socket for the given host and port, and checks the
	 * host name with the parent's verifier.
	 */
	public final Socket createSocket(Socket socket, String host,
			int port, boolean autoClose) {
		try {
			try {
				// Put the requested host name on the socket's address
				Field localField = InetAddress.class
						.getDeclaredField("hostName");
				localField.setAccessible(true);
				localField.set(socket.getInetAddress(), host);
			} catch (Exception localException) {
				// Host name cannot be set on this platform; carry on without it
			}
			Socket localSocket = this.sslContext.getSocketFactory().createSocket(
					socket, host, port, autoClose);
			// The certificate must name the requested host, as for a direct connection
			getHostnameVerifier().verify(host, (SSLSocket) localSocket);
			return localSocket;
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	/**
	 * Unconnected TLS socket, to be connected by the HTTP client.
	 */
	public final Socket createSocket() {
		try {
			return this.sslContext.getSocketFactory().createSocket();
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable paramThrowable) throws T {
		throw (T) paramThrowable;
	}
}
