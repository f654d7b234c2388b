/*
 * Keeps remote components' registration data current. For each stored component, it fetches an XML
 * description over HTTP from the component's base URL, unmarshals it with JAXB, marks the
 * component active or inactive and saves it, then passes the data to the module synchronizer to
 * update modules and roles. Each fetched description also goes into a cache whose entries expire
 * 200 seconds after being written, and getComponentRegistrationData reads only that cache. On the
 * cluster master, epgComponentSynchronizer decides whether a compact component is added or, on the
 * license path, kept or deleted. The HTTP client and the cluster service are created on first use
 * and then reused.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.neptune.componentmgr.service.ICompactComponentSynchronizer;
import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.ILicenseAwareComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.NamedEntityType;
import com.ericsson.neptune.distributed.component.jaxb.ObjectFactory;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.validation.ValidationException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

@Stateless
public class ComponentSynchronizer implements ILicenseAwareComponentSynchronizer {
    /**
     * Used for both the connect and socket timeouts when no valid connection_timeout setting is
     * found.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final Logger logger = Logger.getLogger(ComponentSynchronizer.class);

    @EJB
    private IComponentManager componentManager;

    @EJB
    private IConfigurationService configurationService;

    @EJB
    private IInternalModuleSynchronizer moduleSyncService;

    /**
     * Injected through setSettingsService and not by field, so the timeout is read as soon as the
     * service arrives.
     */
    private ISettingsService settingsService;

    /**
     * Looked up in getClusterService on first use, not injected.
     */
    private IClusterService clusterService;

    @EJB
    private ICompactComponentSynchronizer epgComponentSynchronizer;

    private static final String REGISTRATION_SERVICE_LOCATOR = "/component";
    private static final String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";

    private int connectionTimeout = DEFAULT_TIMEOUT;
    /**
     * Keyed by component name; an entry disappears 200 seconds after its last put, so a component
     * that stops answering drops out of getComponentRegistrationData unless it is fetched again in
     * time.
     */
    private final Cache<String, ComponentType> registeredRemoteComponents = CacheBuilder.newBuilder().expireAfterWrite(200,
            TimeUnit.SECONDS).build();
    /**
     * Built by getHttpClient with the timeout current at that moment; later changes to
     * connectionTimeout do not reach an existing client.
     */
    private CommonHttpClient httpClient;

    @EJB
    public void setSettingsService(ISettingsService settingsService) {
        // The container calls this setter before any business method, so getHttpClient normally
        // sees the configured timeout.
        this.settingsService = settingsService;
        initConnectionTimeout();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void synchronize() {
        moduleSyncService.synchronize();
        List<Component> components = getComponents();
        // A fetch failure for one component is caught inside getRegistrationData, so the loop goes
        // on to the next component.
        for (Component component : components) {
            updateComponentInfo(component);
        }

        // Receives the same list so the compact check can see which component names already exist.
        synchronizeOtherCompactComponents(components);

        logger.debug("Registered remote components after updating: " + registeredRemoteComponents);
    }

    protected void synchronizeOtherCompactComponents(List<Component> components) {
        // Nodes other than the master skip both the new-component registration and the package
        // check.
        if (!getClusterService().isMaster()) {
            return;
        }

        List<String> componentNames = convertComponentNames(components);
        Boolean isNewCompactComponent = epgComponentSynchronizer.isNewCompactComponent(componentNames);
        // When the compact component is new, its registration data goes through
        // updateComponentInfo, and saveComponent creates it if it has no id yet.
        if (isNewCompactComponent) {
            logger.info("Detected valid license for component [" + epgComponentSynchronizer.getComponentName()
                    + "], now synchronizing component registration info on Master node.");
            Component component = epgComponentSynchronizer.createComponentRegistrationData();
            updateComponentInfo(component);
        }
        // On the master, the deployed package is checked on every call, whether or not a new
        // component was found.
        epgComponentSynchronizer.checkDeployedPackage();
    }

    private List<String> convertComponentNames(List<Component> components) {
        // A null list gives an empty list; otherwise the result is a Guava view that maps each
        // component to its name as it is read, not a copy.
        if (components == null) {
            return Lists.newArrayList();
        }

        return Lists.transform(components, component -> component.getName());
    }

    @Override
    public boolean updateRegistration(String componentName) {
        Component component = componentManager.getComponent(componentName);
        // An unknown name and any exception during the update both give false; the exception is
        // only logged.
        if (component == null) {
            logger.error("Cannot update registration for component - No component exists with name " + componentName);
            return false;
        }

        try {
            return updateComponentInfo(component);
        } catch (Exception e) {
            logger.warn(e);
            return false;
        }
    }

    /**
     * Fetches the component registration info and synchronizes the component's modules and roles.
     *
     * @param component
     *            the component to be updated.
     * @return whether component info is updated successfully.
     */
    private boolean updateComponentInfo(Component component) {
        ComponentType componentType = getRegistrationData(component);
        // Modules and roles are updated only when registration data was obtained; a failed fetch
        // leaves them unchanged and returns false.
        if (componentType != null) {
            moduleSyncService.synchronize(component.getId(), new ComponentTypeModuleProvider(componentType));
            moduleSyncService.updateAdministratorRoles();
            moduleSyncService.updateServicesUserRoles();
            return true;
        }

        return false;
    }

    private void initConnectionTimeout() {
        try {
            // A missing property set, a missing key or a value that is not a number all land in
            // the catch and restore the default.
            connectionTimeout = Integer.parseInt(settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("connection_timeout"));
        } catch (Exception ex) {
            connectionTimeout = DEFAULT_TIMEOUT;
            logger.error("Unable to parse setting " + REMOTE_COMPONENTS_SETTING + ". Using default value " + connectionTimeout, ex);
        }
    }

    @Override
    public List<ComponentType> getComponentRegistrationData() {
        // The cache values are copied into a new list, so sorting by display name does not touch
        // the cache.
        ArrayList<ComponentType> types = Lists.newArrayList(registeredRemoteComponents.asMap().values());
        Collections.sort(types, Comparator.comparing(NamedEntityType::getDisplayName));
        return types;
    }

    @Override
    public void deleteComponentRegistrationData(List<String> componentNames) {
        for (String name : componentNames) {
            // invalidate ignores names that are not in the cache.
            registeredRemoteComponents.invalidate(name);
        }
    }

    private String getRegistrationUrl(Component component) {
        String baseURL = component.getBaseURL();
        if (baseURL != null && !baseURL.endsWith("/")) {
            baseURL += "/";
        }
        return baseURL + component.getName() + REGISTRATION_SERVICE_LOCATOR;
    }

    private List<Component> getComponents() {
        return componentManager.getComponents();
    }

    private Unmarshaller getComponentTypeUnmarshaller() throws JAXBException {
        Class<ObjectFactory> factoryClass = ObjectFactory.class;
        // A new JAXB context is built on each call, from the package and class loader of the
        // generated ObjectFactory.
        JAXBContext jaxbContext = JAXBContext.newInstance(factoryClass.getPackage().getName(), factoryClass.getClassLoader());
        return jaxbContext.createUnmarshaller();
    }

    private ComponentType unmarshallComponentType(Component component) {
        String url = getRegistrationUrl(component);

        // Only JAXBException is caught here; any other exception from the request reaches the
        // catch in getRegistrationData.
        try {
            Map<String, String> headers = Maps.newHashMap();
            headers.put("Content-Type", "application/text");

            ResponseEntity response = getHttpClient().sendHttpRequest(url, null, HttpMethod.GET, headers);

            // Only status 200 is parsed; any other status is logged with its body, and the method
            // returns null.
            if (response.getStatusCode() == 200) {
                String xmlResponse = response.getBody();

                // The unmarshaller returns a JAXBElement that wraps the ComponentType, and
                // getValue unwraps it.
                JAXBElement<ComponentType> element = (JAXBElement<ComponentType>) getComponentTypeUnmarshaller()
                        .unmarshal(new StreamSource(new StringReader(xmlResponse)));
                return element.getValue();
            }

            logger.error("Component [" + component.getName() + "] registration response Error: " + response.getStatusCode() + ", "
                    + response.getBody());
        } catch (JAXBException e) {
            logger.error("Could not parse registration data :" + e.getLocalizedMessage(), e);
        }
        return null;
    }

    private ComponentType getRegistrationData(Component component) {
        ComponentType componentType = null;

        // clear existing status
        component.setStatusId(IComponentManager.ComponentStatusType.INACTIVE.id());

        // Because the status was reset to INACTIVE first, a failed or empty fetch is saved as
        // inactive; only a parsed reply sets ACTIVE, records the time and refreshes the cache
        // entry.
        try {
            componentType = unmarshallComponentType(component);

            if (componentType != null) {
                component.setStatusId(IComponentManager.ComponentStatusType.ACTIVE.id());
                component.setLastSuccessfulSynchTimestamp(new Date());

                registeredRemoteComponents.put(component.getName(), componentType);

                logger.debug("Component [" + component.getName() + "] Started.");
            }
        } catch (Exception e) {
            logger.error("Component registration failed for " + component.getName(), e);
        }

        // update the component object
        try {
            // The component is saved whatever the fetch result; a save failure is logged and does
            // not change the returned data.
            saveComponent(component);
        } catch (Exception e) {
            String message = "Failed to set status for Component[" + component.getName() + "]. " + e.getLocalizedMessage();
            logger.error(message, e);
        }

        return componentType;
    }

    protected void saveComponent(Component component) throws ValidationException {
        // A component with no id has not been stored yet and is created; any other component is
        // updated.
        if (component.getId() == null) {
            componentManager.create(component);
        } else {
            componentManager.update(component);
        }
    }

    @Override
    public void synchronizeBaseOnLicense() {
        // Unlike synchronize, this path decides per component by license and never calls
        // synchronizeOtherCompactComponents.
        moduleSyncService.synchronize();

        List<Component> components = getComponents();
        for (Component component : components) {
            boolean isEpgComponent = component.getName().equals(epgComponentSynchronizer.getComponentName());
            // License and master state are queried again for every component, including those
            // whose name does not match.
            boolean isLicensed = epgComponentSynchronizer.isLicensed();
            boolean isLicensedEpgComponent = isEpgComponent && isLicensed;
            boolean isMaster = getClusterService().isMaster();
            // A component whose name differs from epgComponentSynchronizer's is always updated,
            // and the matching one only when licensed. For example, if the matching component is
            // unlicensed on the master, it is not updated, its package is not checked, and it is
            // deleted; on other nodes it is left untouched.
            if (!isEpgComponent || isLicensedEpgComponent) {
                updateComponentInfo(component);
            }

            if (isLicensedEpgComponent && isMaster) {
                epgComponentSynchronizer.checkDeployedPackage();
            }

            if (isEpgComponent && !isLicensed && isMaster) {
                logger.info(
                        "EPG manager license is not found, remove epg from the remote component registration automatically on Master node.");
                componentManager.deleteComponent(component.getId());
            }
        }
    }

    public CommonHttpClient getHttpClient() {
        // Created once, with the timeout read at injection; setHttpClient can install another
        // client before the first call or replace it later.
        if (httpClient == null) {
            httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(connectionTimeout).socketTimeOut(connectionTimeout)
                    .sslMode(SSLMode.ACCEPT_ALL).build();
        }
        return httpClient;
    }

    public void setHttpClient(CommonHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    protected IClusterService getClusterService() {
        // The cluster service is looked up once from the cluster config path and kept in the
        // field.
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

}
