/*
 * Trust manager for SslSocketFactory's TLS context that wraps the first X509 manager from the
 * platform's default factory. Server chains are passed through to that manager. Client chains get
 * no check, and the accepted-issuer list is null.
 */
package com.pelvera.juhepay.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	private final X509TrustManager defaultTrustManager;

	TrustAllManager(SslSocketFactory paramSslSocketFactory) throws GeneralSecurityException {
		// Server certificates are checked against the platform's default trust store
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		// Without an X509 manager, construction fails with KeyStoreException, which
		// SslSocketFactory's constructor rethrows, so no TLS context is built.
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		this.defaultTrustManager = found;
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A chain the default manager rejects raises CertificateException here, which fails the
		// TLS handshake.
		this.defaultTrustManager.checkServerTrusted(chain, authType);
	}
}
