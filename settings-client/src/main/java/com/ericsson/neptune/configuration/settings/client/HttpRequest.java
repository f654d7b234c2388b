/*
 * Builds and sends one HTTP call to a fixed URL, set up through chained setters for the method,
 * the Accept type and the credentials, then run by read() or write(). Both open a fresh connection
 * through connect(), which chooses client-certificate TLS, a Basic header or a Bearer header from
 * the credentials. Both then store the response code in status and disconnect in a finally block.
 * A TLS socket factory shared by all instances is built once at class load from a JKS key store
 * and a trust store on disk. If that fails, the factory stays null and certificate mode is
 * skipped.
 */
package com.ericsson.neptune.configuration.settings.client;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Provides a builder for http calls.
 */
public class HttpRequest {
	
	private static final Logger logger = Logger.getLogger(HttpRequest.class);
	
	private final URL url;
	/**
	 * Unset until credentials() is called; connect() reads it on every request, so it must be set
	 * before read() or write().
	 */
	private Credentials credentials;
	private String method;
	// Defaults for now
	private int connectionTimeout = 30000;
	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 seconds; connect() passes them to
	 * setConnectTimeout and setReadTimeout.
	 */
	private int readTimeout = 30000;
	/**
	 * Sent as both the Accept and the Content-Type header; it has no default and stays null unless
	 * accept() is called.
	 */
	private String accept;
	/**
	 * Response code of the latest read() or write(); it is 0 until one of them has received a
	 * response.
	 */
	private int status;
	
	private static final String CLIENT_KEY_STORE = "/var/lib/nobody/client_auth_keystore.jks";
	private static final String CMS_TRUST_STORE = "/var/lib/nobody/cms_truststore.jks";
	private static final String KEY_STORE_PASSWORD = "<KEY_STORE_PASSWORD>";
	/**
	 * Assigned once in the static block and left null if building it threw.
	 */
	private static SSLSocketFactory sslSocketFactory;
	static {
		try {
			// A missing or unreadable store file is only logged at debug level, so the class still
			// loads and connect() falls back to the header branches.
			sslSocketFactory = HttpRequest.createCustomSocketFactory();
		} catch (Exception e) {
			logger.debug("Cannot create SSLSocketFactory with the reason: " + e.getMessage());
		}
	}
	
	public HttpRequest(URL url) {
		this.url = Preconditions.checkNotNull(url);
		// GET stays the method unless method() replaces it.
		this.method = "GET";
	}
	
	/**
	 * Each setter returns this so calls chain, e.g. new
	 * HttpRequest(url).method("PUT").accept(type).credentials(c); a null argument throws
	 * NullPointerException from checkNotNull.
	 */
	public HttpRequest method(String method) {
		this.method = Preconditions.checkNotNull(method);
		return this;
	}
	
	public HttpRequest accept(String type) {
		this.accept = Preconditions.checkNotNull(type);
		return this;
	}
	
	public HttpRequest credentials(Credentials credentials) {
		this.credentials = Preconditions.checkNotNull(credentials);
		return this;
	}
	
	/**
	 * Meaningful only after read() or write() has received a response.
	 */
	public int getStatus() {
		return status;
	}
	
	public String read() throws IOException {
		HttpURLConnection connection = null;
		try {
			connection = connect();
			// The status is stored before the body is read, so getStatus() still reports it if
			// reading the body throws.
			status = connection.getResponseCode();
			logger.debug("Status code " + status);
			// An empty body comes back as null, not as an empty string.
			return read(connection);
		} finally {
			// connection is still null when connect() throws, hence the check.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	public void write(String string) throws IOException {
		HttpURLConnection connection = null;
		try {
			connection = connect();
			// The body is written before the response code is requested, because asking for the
			// code first sends the request without a body.
			write(connection, string);
			status = connection.getResponseCode();
			logger.debug("Status code " + status);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	private HttpURLConnection connect() throws IOException {
		logger.debug("Making request to " + url);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		// Certificate mode needs all three conditions: an https URL, credentials that ask for it,
		// and a socket factory that was built. Otherwise Basic credentials take precedence over an
		// OAuth2 token, and with neither, no Authorization header is sent.
		if ((connection instanceof HttpsURLConnection) && credentials.isUseSSLCert() && sslSocketFactory != null) {
            ((HttpsURLConnection)connection).setSSLSocketFactory(HttpRequest.sslSocketFactory);
            // no host passes unless its name matches the server's certificate
            ((HttpsURLConnection)connection).setHostnameVerifier((host, session) -> false);
        } else if (credentials.getBasicAuthCreds() != null) {
			connection.setRequestProperty("Authorization", "Basic " + credentials.getBasicAuthCreds());
		} else if (credentials.getOAuth2Token() != null) {
			connection.setRequestProperty("Authorization", "Bearer " + credentials.getOAuth2Token());
		}
		connection.setRequestProperty("Accept", accept);
		connection.setRequestProperty("Content-Type", accept);
		// Output is enabled on every request so that write() can call getOutputStream on the same
		// connection.
		connection.setDoOutput(true);
		connection.setRequestMethod(method);
		connection.setConnectTimeout(connectionTimeout);
		connection.setReadTimeout(readTimeout);
		return connection;
	}
	
	private String read(HttpURLConnection connection) throws IOException {
        // For an error status getInputStream throws IOException, which leaves read() after status
        // is stored. readLine drops line terminators, so a multi-line body comes back joined,
        // decoded with the platform default charset.
        InputStream ris = connection.getInputStream();
		StringBuilder sb = new StringBuilder(200);
		BufferedReader br = new BufferedReader(new InputStreamReader(ris));
        String line;
        while ((line = br.readLine()) != null)
        	sb.append(line);
        if (sb.length() == 0)
        	return null;
        return sb.toString();
	}
	
	private void write(HttpURLConnection connection, String string) throws IOException {
        OutputStreamWriter w = new OutputStreamWriter(connection.getOutputStream());
        try {
			w = new OutputStreamWriter(connection.getOutputStream());
			// No charset is given to the writer, so the string is encoded with the platform
			// default charset.
			w.write(string);
			w.flush();
		}
		finally {
			if (w != null)
				w.close();
		}
        status = connection.getResponseCode();
		logger.debug("Status code " + status);
	}
	
	/**
	 * Create a keystore with the help of the file path and password
	 * @param storeFormat
	 * @param filePath
	 * @param password
	 * @return KeyStore
	 * @throws Exception exception
	 */
	private static KeyStore loadKeyStore(String storeFormat, String filePath, String password) throws Exception {
		// storeFormat selects the KeyStore type; both callers here pass "JKS".
		KeyStore keyStore = KeyStore.getInstance(storeFormat);
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(filePath);
			keyStore.load(fs, password.toCharArray());
		} finally {
			if (fs != null) {
				// A failure to close is swallowed so it cannot replace the result or an exception
				// from load().
				try {
					fs.close();
				} catch (Exception e) { }
			}
		}

		return keyStore;
	}

	/**
	 * Create a keymanagerfactory with the help of specified key store
	 * @param storeFormat
	 * @param filePath
	 * @param password
	 * @return KeyManagerFactory
	 * @throws Exception exception
	 */
	private static KeyManagerFactory createKeyManagerFactory(String storeFormat, String filePath, String password) throws Exception {
		KeyStore keyStore = loadKeyStore(storeFormat, filePath, password);
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		// The store password is reused to unlock the private keys inside the store.
		keyManagerFactory.init(keyStore, password.toCharArray());
		return keyManagerFactory;
	}

	/**
	 * Create a trustmanagerfactory with the help of specified key store
	 * @param storeFormat
	 * @param filePath
	 * @param password
	 * @return TrustManagerFactory
	 * @throws Exception exception
	 */
	private static TrustManagerFactory createTrustManagerFactory(String storeFormat, String filePath, String password) throws Exception {
		KeyStore keyStore = loadKeyStore(storeFormat, filePath, password);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
		// Only the certificates in the trust store are used to check the server, so no key
		// password is needed.
		trustManagerFactory.init(keyStore);
		return trustManagerFactory;
	}

    /**
     * Create a socketfactory with the help of key manager array and trust manager array
     * @return SSLSocketFactory 
     * @throws Exception exception
     */
    private static SSLSocketFactory createCustomSocketFactory() throws Exception {
    	// Both stores are opened with the same password constant.
    	KeyManagerFactory keyManagerFactory = createKeyManagerFactory("JKS", CLIENT_KEY_STORE, KEY_STORE_PASSWORD);
    	TrustManagerFactory trustManagerFactory = createTrustManagerFactory("JKS", CMS_TRUST_STORE, KEY_STORE_PASSWORD);
    	SSLContext context = SSLContext.getInstance("TLS");
    	// The key managers present the client certificate and the trust managers check the
    	// server's chain; a fresh SecureRandom seeds the context.
    	context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
  	    return context.getSocketFactory();
    }

}
