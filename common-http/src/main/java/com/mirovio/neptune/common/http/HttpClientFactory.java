/*
 * Builds Apache HttpClient instances for three TLS setups: mutual TLS with the internal key and
 * trust stores, mutual TLS with the external stores, and a mode that accepts any server
 * certificate chain and any host name. getClient picks the path by type. Each path builds an
 * SSLContext and passes it to buildHttpClient, which attaches the pooled connection manager kept
 * for that type. The singleton creates each manager lazily under its own lock, so every client of
 * a type shares one pool and its limits. Keep-alive and pool sizes come from the caller's context
 * map.
 */
package com.mirovio.neptune.common.http;

import com.mirovio.neptune.common.http.exception.ServiceException;
import com.mirovio.neptune.common.http.util.HttpClientType;
import com.mirovio.neptune.common.http.util.SSLUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.apache.log4j.Logger;

public class HttpClientFactory {

	private static Logger logger = Logger.getLogger("HttpClientFactory");

	/**
	 * Each manager stays null until the first client of its type is built, and is then kept for
	 * the life of the singleton.
	 */
	private PoolingHttpClientConnectionManager certConnectionManager;

	private PoolingHttpClientConnectionManager externalCertConnectionManager;

	private PoolingHttpClientConnectionManager trustAllConnectionManager;

	/**
	 * These defaults are written to the shared pool on every build, before any override from the
	 * context.
	 */
	private static final int DEFAULT_CONNECTION_MAX_CONNECTION_PER_ROUTE = 100;

	private static final int DEFAULT_CONNECTION_MAX_TOTAL = 200;

	private final ReentrantLock certConnManagerCreate = new ReentrantLock();

	private final ReentrantLock externalCertConnManagerCreate = new ReentrantLock();

	private final ReentrantLock trustAllConnManagerCreate = new ReentrantLock();

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking; the private
	 * constructor keeps this the only instance.
	 */
	private static HttpClientFactory httpClientFactory = new HttpClientFactory();

	private HttpClientFactory() {

	}

	public static HttpClientFactory getInstance() {
		return httpClientFactory;
	}

	/**
	 * Get HttpClient based on client type and context. Context may contains
	 * parameters/args of client instance
	 * 
	 * @param clientType
	 * @param clientFactoryContext
	 * @return
	 * @throws ServiceException
	 */
	public HttpClient getClient(HttpClientType clientType, Map<String, Object> clientFactoryContext)
			throws ServiceException {
		// Stays null for any client type the switch does not handle, so callers can get null back;
		// a null clientType fails in the switch itself.
		HttpClient httpClient = null;
		
		try {
			switch (clientType) {
			case TRUST_ALL:
				httpClient = getTrustHttpClient(clientFactoryContext);
				break;
			case CERT:
				httpClient = getCertHttpClient(clientFactoryContext);
				break;
			case EXTERNAL_CERT:
				httpClient = getExternalCertHttpClient(clientFactoryContext);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// Store loading reports IOException; it is wrapped so that callers only handle
			// ServiceException.
			throw new ServiceException(e);
		}
		return httpClient;
	}

	/**
	 * Get external cert used http client
	 * @param clientFactoryContext
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	private HttpClient getExternalCertHttpClient(Map<String, Object> clientFactoryContext) throws IOException, ServiceException {
		// The password from the pass file is used for the private key, and the null trust strategy
		// leaves server certificates to be checked against the loaded trust store.
		return buildHttpClient(buildSSLContext(
				SSLUtil.getKeyStore("/var/lib/nobody/ct/client_auth_keystore.jks", "/var/lib/nobody/ct/keystore.pass"),
				SSLUtil.getKeyStore("/var/lib/nobody/ct/cms_truststore.jks", "/var/lib/nobody/ct/keystore.pass"),
				SSLUtil.getStorePassword("/var/lib/nobody/ct/keystore.pass").toCharArray(),
				null), clientFactoryContext, HttpClientType.EXTERNAL_CERT);

	}

	/**
	 * Get INTERNAL cert http client
	 * @param clientFactoryContext
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	private HttpClient getCertHttpClient(Map<String, Object> clientFactoryContext) throws IOException, ServiceException {
		// Built the same way as the external client, but from the internal set of store files, and
		// placed in its own pool.
		return buildHttpClient(buildSSLContext(
				SSLUtil.getKeyStore("/var/lib/nobody/client_auth_keystore.jks", "/var/lib/nobody/keystore.pass"),
				SSLUtil.getKeyStore("/var/lib/nobody/cms_truststore.jks", "/var/lib/nobody/keystore.pass"),
				SSLUtil.getStorePassword("/var/lib/nobody/keystore.pass").toCharArray(),
				null), clientFactoryContext, HttpClientType.CERT);
		
	}

	/**
	 * Get trust all http client
	 * @param clientFactoryContext
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	private HttpClient getTrustHttpClient(Map<String, Object> clientFactoryContext) throws IOException, ServiceException {
		
		return buildHttpClient(buildTrustAllSSLContext(), clientFactoryContext, HttpClientType.TRUST_ALL);
	}

	/**
	 * Build http client based on SSL context and clientType
	 * @param sslContext
	 * @param clientFactoryContext
	 * @param clientType
	 * @return
	 */
	private HttpClient buildHttpClient(SSLContext sslContext, Map<String, Object> clientFactoryContext, HttpClientType clientType) {
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		// The context must hold a Long here, not an Integer, or the cast fails; a missing key or 0
		// keeps the library's default keep-alive handling.
		long idleTimeout = (Long)getValueFromMap("idleTimeout", 0l, clientFactoryContext);
		if (idleTimeout >0) {
			logger.debug("Configured keep alive strategy for http client, duration is "+idleTimeout +"ms");
			// Every response is then kept alive for exactly idleTimeout milliseconds, whatever the
			// server sends in its Keep-Alive header.
			httpClientBuilder.setKeepAliveStrategy((response, context) -> idleTimeout);
		}
		// This manager is shared by all clients of this type, so the limits set below also apply
		// to clients already built, and the settings from the most recent build win.
		PoolingHttpClientConnectionManager httpConnectionManager = getPoolingHttpClientConnectionManager(sslContext, clientType);
		httpConnectionManager.setDefaultMaxPerRoute(DEFAULT_CONNECTION_MAX_CONNECTION_PER_ROUTE);
	    httpConnectionManager.setMaxTotal(DEFAULT_CONNECTION_MAX_TOTAL);
	    
	    // Integer values are expected here, and values of 0 or less keep the defaults. For
	    // example, maxConnectionsPerRoute 20 with no maxTotalConnections gives 20 per route and
	    // 200 in total.
	    int maxConnectionsPerRoute = (int)getValueFromMap("maxConnectionsPerRoute", 0, clientFactoryContext);
	    int maxTotalConnections = (int)getValueFromMap("maxTotalConnections", 0, clientFactoryContext);
	    if (maxConnectionsPerRoute>0) {
	    	httpConnectionManager.setDefaultMaxPerRoute(maxConnectionsPerRoute);	
	    }
	    if (maxTotalConnections>0) {
	    	httpConnectionManager.setMaxTotal(maxTotalConnections);
	    }
	    
		httpClientBuilder.setConnectionManager(httpConnectionManager);
		// Marks the pool as shared, so closing one client does not shut down the manager that
		// other clients of the same type still use.
		httpClientBuilder.setConnectionManagerShared(true);
		return httpClientBuilder.build();
	}

	private PoolingHttpClientConnectionManager getPoolingHttpClientConnectionManager(SSLContext sslContext,
			HttpClientType clientType) {
		PoolingHttpClientConnectionManager httpConnectionManager = null;
		switch(clientType) {
		case CERT:
			httpConnectionManager = getCertConnectionManager(sslContext);
			break;
		case EXTERNAL_CERT:
			httpConnectionManager = getExternalCertConnectionManager(sslContext);
			break;
		default:
			// Any type other than CERT and EXTERNAL_CERT uses the trust-all pool.
			httpConnectionManager = getTrustAllClientConnectionManager(sslContext);
			break;
		}
		return httpConnectionManager;
	}

	private PoolingHttpClientConnectionManager getTrustAllClientConnectionManager(SSLContext sslContext) {
		// Holding the lock makes the null check and the creation atomic, so concurrent first calls
		// build only one manager.
		trustAllConnManagerCreate.lock();
		try {
			if (trustAllConnectionManager == null) {
				// Only the first call's SSLContext is wired into the pool; contexts built on later
				// calls are not used for its connections.
				trustAllConnectionManager = buildPoolingHttpClientConnectionManager(sslContext, NoopHostnameVerifier.INSTANCE);
			}
		} finally {
			trustAllConnManagerCreate.unlock();
		}
		return trustAllConnectionManager;

	}

	private PoolingHttpClientConnectionManager getExternalCertConnectionManager(SSLContext sslContext) {
		externalCertConnManagerCreate.lock();
		try {
			if (externalCertConnectionManager == null) {
				// The default verifier checks that the host name matches the server certificate;
				// the trust-all pool skips this check.
				externalCertConnectionManager = buildPoolingHttpClientConnectionManager(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			}
		} finally {
			externalCertConnManagerCreate.unlock();
		}
		return externalCertConnectionManager;
	}

	private PoolingHttpClientConnectionManager getCertConnectionManager(SSLContext sslContext) {
		PoolingHttpClientConnectionManager httpConnectionManager;
		certConnManagerCreate.lock();
		try {
			if (certConnectionManager == null) {
				certConnectionManager = buildPoolingHttpClientConnectionManager(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			}
			
			// Read while the lock is still held, then returned after it is released.
			httpConnectionManager= certConnectionManager;
		} finally {
			certConnManagerCreate.unlock();
		}
		return httpConnectionManager;
	}

	private PoolingHttpClientConnectionManager buildPoolingHttpClientConnectionManager(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
		// Registers plain sockets for http and the given TLS setup for https; the scheme of each
		// request selects the factory.
		SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", new PlainConnectionSocketFactory())
				.register("https", sslConnectionFactory).build();
		return new PoolingHttpClientConnectionManager(registry);
	}

	private Object getValueFromMap(String key, Object defaultValue, Map<String,Object> clientFactoryContext) {
		// A key mapped to null counts as missing and yields the default; a null map throws.
		return clientFactoryContext.get(key)==null?defaultValue:clientFactoryContext.get(key);
	}

	private SSLContext buildSSLContext(KeyStore keystore, KeyStore trustStore, char[] storePassword,
			TrustStrategy trustStrategy) throws ServiceException {
		try {
			SSLContextBuilder sslContextBuilder = SSLContexts.custom();
			// storePassword is used as the password for the private keys in the key store.
			sslContextBuilder.loadKeyMaterial(keystore, storePassword);
			sslContextBuilder.loadTrustMaterial(trustStore, trustStrategy);
			return sslContextBuilder.build();
		} catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
				| KeyStoreException e) {
			throw new ServiceException(e);
		}
	}

	private SSLContext buildTrustAllSSLContext() throws ServiceException {
		try {
			SSLContextBuilder sslContextBuilder = SSLContexts.custom();
			// With a null trust store, TrustAllStrategy accepts every server certificate chain.
			sslContextBuilder.loadTrustMaterial(null, TrustAllStrategy.INSTANCE);
			return sslContextBuilder.build();
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			throw new ServiceException(e);
		}
	}

}
