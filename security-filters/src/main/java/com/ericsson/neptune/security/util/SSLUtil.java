package com.ericsson.neptune.security.util;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;

/**
 * Client certificates between a component and Neptune: a request that came through the TLS proxy with a client
 * certificate carries its fingerprint in the header X-SSL-Client-FINGERPRINT; calls to Neptune present this
 * component's certificate (the key and trust stores of the common HTTP client, /var/lib/nobody).
 */
public class SSLUtil {

	private static final String SSL_CLIENT_FINGERPRINT = "X-SSL-Client-FINGERPRINT";
	private static final String CLIENT_KEY_STORE = "/var/lib/nobody/client_auth_keystore.jks";
	private static final String CMS_TRUST_STORE = "/var/lib/nobody/cms_truststore.jks";
	private static final String KEY_STORE_PASSWORD = "/var/lib/nobody/keystore.pass";

	private static SSLUtil instance;

	private SSLSocketFactory sslSocketFactory;

	public static synchronized SSLUtil getInstance() {
		if (instance == null) {
			instance = new SSLUtil();
		}
		return instance;
	}

	public static boolean hasSSLFingerPrint(HttpServletRequest request) {
		return request.getHeader(SSL_CLIENT_FINGERPRINT) != null;
	}

	public synchronized SSLSocketFactory getSslSocketFactory() throws Exception {
		if (sslSocketFactory == null) {
			char[] password = com.mirovio.neptune.common.http.util.SSLUtil.getStorePassword(KEY_STORE_PASSWORD).toCharArray();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(com.mirovio.neptune.common.http.util.SSLUtil.getKeyStore(CLIENT_KEY_STORE, KEY_STORE_PASSWORD), password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(com.mirovio.neptune.common.http.util.SSLUtil.getKeyStore(CMS_TRUST_STORE, KEY_STORE_PASSWORD));
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			sslSocketFactory = context.getSocketFactory();
		}
		return sslSocketFactory;
	}
}
