/*
 * Keeps the modules, roles and registration data of remote components in step with what each
 * component serves over HTTP. synchronize first syncs the local modules and then empties the
 * in-memory registration map. For each stored Component it fetches the XML at
 * baseURL/name/component, unmarshals it into a ComponentType and passes it to the module
 * synchronizer, followed by the two role updates. updateRegistration runs the same path for one
 * name without emptying the map. Each fetch writes the component's ACTIVE or INACTIVE status back
 * through the component manager.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.ObjectFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.realm.persist.Component;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Synchronizes the component module information between client and server canisters.
 */
@Singleton
public class ComponentSynchronizer implements IComponentSynchronizer {
	private static final int DEFAULT_TIMEOUT = 15000;
    private final static Logger logger = Logger.getLogger(ComponentSynchronizer.class);
    @EJB
	private IComponentManager componentManager;
	@EJB
	private IConfigurationService configurationService;
	@EJB
    private IInternalModuleSynchronizer moduleSyncService;
	private ISettingsService settingsService;
    @EJB
    private ILicenseManager licenseManager;
    private static final String REGISTRATION_SERVICE_LOCATOR = "/component";
    /**
     * Settings group that holds the connection_timeout property, in milliseconds.
     */
    private static final String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";
    /**
     * Read once when the settings service is injected, so a changed setting takes effect only when
     * the setter runs again.
     */
    private int connectionTimeout = DEFAULT_TIMEOUT;
    
    Boolean isRCSOnly = null;
    
    /**
     * Last registration data that was fetched and parsed, keyed by the Component's name rather
     * than the ComponentType name.
     */
    private Map<String, ComponentType> registeredRemoteComponents = Maps.newConcurrentMap();
    
    @EJB
    public void setSettingsService(ISettingsService settingsService) {
        this.settingsService=settingsService;
        initConnectionTimeout();
    }
    
    /**
     * Runs in its own transaction, so its work commits or rolls back apart from any caller
     * transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void synchronize() {

        // synchronize the local canister/internal module info
    	moduleSyncService.synchronize();
    	
        // synchronize with each maintained remote component.
    	final List<Component> components = getComponents();
    	// Cleared first so that components that stop answering, or are no longer stored, drop out;
    	// until the loop ends the map holds only the components handled so far.
    	registeredRemoteComponents.clear();
        for(final Component component : components) {
        	updateComponentInfo(component);
        }

	}

	/**
	 * Returns false when no component has this name or its fetch fails. Other map entries stay
	 * untouched, and on failure the component's older entry also stays, though its status becomes
	 * INACTIVE.
	 */
	public boolean updateRegistration(String componentName) {
		final Component component = componentManager.getComponent(componentName);
		
		if(component == null) {
			logger.error("Cannot update registration for component - No component exists with name "+componentName);
			return false;
		}
		
		return updateComponentInfo(component);
	}

	/**
	 * Returns true only when data was fetched; on failure the module synchronizer is not called
	 * for this component.
	 */
	private boolean updateComponentInfo(Component component) {
    	
		final ComponentType compType = getRegistrationData(component);
    	
    	// sync component module information.
        if (compType != null) {
            // The two role updates follow every successful module sync, so during synchronize they
            // run once per reachable component.
            moduleSyncService.synchronize(component.getId(), new ComponentTypeModuleProvider(compType));
            moduleSyncService.updateAdministratorRoles();
            moduleSyncService.updateServicesUserRoles();
            return true;
        }
        
        return false;
	}
	
    /**
     * Any exception falls back to 15000 ms and is logged: no properties, no connection_timeout key
     * (parseInt(null) throws) or a value such as "15s".
     */
    private void initConnectionTimeout() {
        try {
            connectionTimeout=Integer.parseInt(settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("connection_timeout"));
        }
        catch (Exception ex) {
            connectionTimeout=DEFAULT_TIMEOUT;
            logger.error("Unable to parse setting " + REMOTE_COMPONENTS_SETTING + ". Using default value " + connectionTimeout,ex);
        }
    }


    /**
     * Returns a new list, so callers can change it without touching the map; it is sorted by
     * display name, e.g. "Billing" before "CMS".
     */
    public List<ComponentType> getComponentRegistrationData() {
    	ArrayList<ComponentType> types = Lists.newArrayList(registeredRemoteComponents.values());
    	Collections.sort(types, (ComponentType p1, ComponentType p2) -> p1.getDisplayName().compareTo(p2.getDisplayName()));
    	
    	return types;
    }
    
    @Override
    public void deleteComponentRegistrationData(List<String> componentNames) {
    	// Names with no entry are ignored; removed entries return on the next successful fetch.
    	for(String name: componentNames){
    		registeredRemoteComponents.remove(name);
    	}
    }


	private String getRegistrationUrl(Component component) {
        String baseURL=component.getBaseURL();
        if (baseURL != null && !baseURL.endsWith("/")) {
            baseURL = baseURL + "/";
        }
        return baseURL + component.getName() +  REGISTRATION_SERVICE_LOCATOR;
	}


	/**
	 * Retrieves the current list of maintained components.
	 * @return the maintained components
	 */
	private List<Component> getComponents() {
		return componentManager.getComponents();
	}
	
	private Unmarshaller getComponentTypeUnmarshaller() throws JAXBException {
        Class factoryClass = ObjectFactory.class;
        JAXBContext jaxbContext = JAXBContext.newInstance(factoryClass.getPackage().getName(),
                factoryClass.getClassLoader());
          return jaxbContext.createUnmarshaller();
	}
	
	private ComponentType unmarshallComponentType(String xmlResponse) throws JAXBException {
		final Unmarshaller unmarshaller = getComponentTypeUnmarshaller();
		
		// A root that does not bind to a ComponentType element fails with a ClassCastException,
		// here or on return, and the generic handler in getRegistrationData catches it.
		final JAXBElement<ComponentType> element = (JAXBElement<ComponentType>) unmarshaller.unmarshal(new StreamSource(new StringReader(xmlResponse)));
		
		return element.getValue();
	}

	/**
	 * Retrieves the registration data for a given component and updates its
	 * status. On success the last successful synchronization timestamp is set.
	 * 
	 * @param component
	 * @return the registration data, or null if it could not be retrieved
	 */
	private ComponentType getRegistrationData(Component component) {
		// The status is set to INACTIVE up front, so every failure path leaves the component
		// inactive; only the success branch sets ACTIVE and the timestamp.
		ComponentType componentType = null;
		component.setStatusId(IComponentManager.ComponentStatusType.INACTIVE.id());
		String url = getRegistrationUrl(component);

        try {
        	// establish the url connection
			final HttpURLConnection conn = createConnection(url);
			addSSLSetting(url, conn);
	        
	        // connect to the url
	        conn.connect();
	        // Only 200 counts; any other code, even 204, is logged and the method returns null.
	        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            final String xmlResponse = IOUtils.toString(conn.getInputStream());
	            // need to unmarshall.
	            componentType = unmarshallComponentType(xmlResponse);
	            component.setStatusId(IComponentManager.ComponentStatusType.ACTIVE.id());
	            component.setLastSuccessfulSynchTimestamp(new Date());

	            // Stored before the update below, so the map keeps the data even if saving the
	            // status fails.
	            registeredRemoteComponents.put(component.getName(), componentType);
				logger.debug("Component [" + component.getName() + "] Started.");
			} else {
				logger.error("Component [" + component.getName() + "] registration response Error: " + conn.getResponseCode()+", "+conn.getResponseMessage());
			}
		} catch (JAXBException e) {
			logger.error("Could not parse registration data :" + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			logger.error("Component registration failed for "+component.getName(), e);
		}

		// attempt to update the component.
		try {
			// Runs on success and on failure, so the stored status matches this attempt; an error
			// here is logged and does not change the returned data.
			componentManager.update(component);
		} catch(Exception e) {
			String message = "Failed to set status for Component["+component.getName()+"]. "+e.getLocalizedMessage();
			logger.error(message, e);
		}

        return componentType;
	}

	private HttpURLConnection createConnection(String url) throws IOException {
		URL reqUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/text");

        // Both limits use the same value: with the 15000 ms default, connecting gives up after 15
        // s, and a read that waits 15 s for data fails.
        conn.setConnectTimeout(connectionTimeout);
        conn.setReadTimeout(connectionTimeout);
        return conn;
	}
	
    private void addSSLSetting(String url, HttpURLConnection conn) throws NoSuchAlgorithmException, KeyManagementException {
    	if(url.startsWith("https://")) {
	        // Create a trust manager that does not validate certificate chains
	        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
	        	public X509Certificate[] getAcceptedIssuers() {
	        		return null;
	        	}
	        	public void checkClientTrusted(X509Certificate[] certs, String authType) {}

	        	public void checkServerTrusted(X509Certificate[] certs, String authType) {
	        	}
	        	}
	        };

	        SSLContext sc = SSLContext.getInstance("SSL");
	        sc.init(null, trustAllCerts, new java.security.SecureRandom());
	        ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());

	        // Create all-trusting host name verifier
	        HostnameVerifier allHostsValid = new HostnameVerifier() {
	            public boolean verify(String hostname, SSLSession session) {
	                return true;
	            }
	        };
	        ((HttpsURLConnection) conn).setHostnameVerifier(allHostsValid);
    	}
    }
}
