package com.ericsson.neptune.component.services;

import com.ericsson.neptune.component.entity.IComponent;
import com.ericsson.neptune.component.entity.IMenuItem;
import com.ericsson.neptune.component.entity.IPortlet;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleSynchronizer;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * This is the JAX-RS Application that handles the registration of the component registration data 
 * services.   
 * <p>
 * This application will add the following service(s)
 *   1) IComponentRegistrationDataServer --> This is the "{component name}/component" endpoint
 * <p>
 * It will add the "cms/ModuleSynchronizer" as a dependency, as it requires the local instance to be instantiated
 * in order to load the IComponent requirement data and used for the registration data.
 */
public class NeptuneComponentServicesApplication extends Application {

    private IModuleSynchronizer moduleSyncService = null;
    
    /**
     * getSingletons returns this same set each time, so the runtime serves every request from the
     * one regService.
     */
    HashSet<Object> singletons = new HashSet<Object>();
    HashSet<Class<?>> classes = new HashSet<Class<?>>();
    
    /**
     * Created at field initialisation, before the constructor body fills it.
     */
    ComponentRegistrationDataServer regService = new ComponentRegistrationDataServer();
    
    /**
     * Registration data is read once, when the singletons are first asked for: the host creates the
     * application before the beans are deployed, to read its classes. Later changes to the component
     * are not seen, since regService builds its own objects from it.
     */
    private void loadRegistrationData() {
        // load all of the data necessary from the component instance..
        IComponent component = getModuleSyncService().getComponent();
    
        // set the named locations
        addNamedLocations(component.getNamedLocations());
        
        // set the Main Menu (IMenuItems)
        setMenus(component.getMenus());
        
        // set the Portlets
        addPortlets(component.getPortlets());
       
        // set the Module/Permissions
        for (IModule module : component.getModules()) {
            addModule(module);
        }
        
        // lastly add the actual services.
        singletons.add(regService);
    }
    
    @Override
    public Set<Class<?>> getClasses() {
        // this is not used... just return an empty set...
        return classes;
    }
    
    /**
     * Return a set of the singletons that represent the Component Registration API services
     */
    public Set<Object> getSingletons() {
        // this will always return the same singletons each time..
        if (singletons.isEmpty()) {
            loadRegistrationData();
        }
        return singletons;
    }

    /* Loading data from the component instance */
    
    private void setMenus(List<IMenuItem> menus) {
        regService.setMenus(menus);
    }
    
    private void addPortlets(List<IPortlet> portlets) {
        regService.addPortlets(portlets);
    }
    
    private void addModule(IModule module) {
        regService.addModule(module);
    }
    
    private void addNamedLocations(Map<String,String> namedLocations) {
        // Each entry becomes a named location, appended in the map's iteration order.
        for (Map.Entry<String, String> namedLocation : namedLocations.entrySet()) {
            regService.setLocation(namedLocation.getKey(), namedLocation.getValue());
        }
    }
    
    /* private utility getters */
    
    private IModuleSynchronizer getModuleSyncService() {
        if (moduleSyncService == null) {
            // Looked up on first use and cached. A null result is looked up again on the next
            // call.
            moduleSyncService = InjectionUtil.injectInstance("cms/ModuleSynchronizer/local", IModuleSynchronizer.class);
        }
        
        return moduleSyncService;
    }
}
