/*
 * Builds one JAXB ComponentType that describes a component's locations, menu tree, portlets and
 * modules with their permissions, and serves it as the registration response. The constructor
 * attaches an empty list to each section so the add and set methods can append without null
 * checks. setLocation, addModule, addPortlets and setMenus fill that shared object once, turning
 * entity roles into module and permission pairs. Each getRegistrationData call then writes the
 * requested name and a default location derived from the request URI onto the same object,
 * replacing the previous request's values.
 */
package com.ericsson.neptune.component.services;

import com.ericsson.neptune.component.entity.IMenuItem;
import com.ericsson.neptune.component.entity.IPortlet;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataListType;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataType;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.GroupMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.LocationListType;
import com.ericsson.neptune.distributed.component.jaxb.LocationType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemListType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleListType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleType;
import com.ericsson.neptune.distributed.component.jaxb.NamedLocationType;
import com.ericsson.neptune.distributed.component.jaxb.PermissionListType;
import com.ericsson.neptune.distributed.component.jaxb.PermissionType;
import com.ericsson.neptune.distributed.component.jaxb.PortletListType;
import com.ericsson.neptune.distributed.component.jaxb.PortletType;
import com.ericsson.neptune.distributed.component.jaxb.URLMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.URLType;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;

import java.util.HashSet;
import java.util.List;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

/**
 * Provides an implementation of the IComponentRegistrationDataServer interface.
 */
public class ComponentRegistrationDataServer implements IComponentRegistrationDataServer {

    private static final Logger logger = Logger.getLogger(ComponentRegistrationDataServer.class);

    private static final String SERVICES_CONTEXT = "/components";

    /**
     * Shared by every request; the constructor gives it empty location, menu, portlet and module
     * lists that later calls only append to.
     */
    protected ComponentType component = new ComponentType();

    /**
     * The JAX-RS runtime injects the current request's URI data here; getRegistrationData
     * dereferences it, so a directly constructed instance without injection fails there.
     */
    @Context
    UriInfo uriInfo;
    
    public ComponentRegistrationDataServer() {
        LocationListType locationList = new LocationListType();
        component.setLocations(locationList);
        
        MenuItemListType mainMenuList = new MenuItemListType();
        component.setMenuItems(mainMenuList);
        
        PortletListType portletList = new PortletListType();
        component.setPortlets(portletList);
        
        ModuleListType moduleList = new ModuleListType();
        component.setModules(moduleList);
        
    }
    /**
     * Mutates the shared component rather than building a new one, so the name, display name and
     * default location in the response are those of this call, and all registered menus, portlets
     * and modules are returned for any component name.
     */
    @Override
    public Response getRegistrationData(String authorizationHeader,String componentName) {
     
        //based on the supplied name, we have to set the correct registration data.
        component.setName(componentName);
        component.setDisplayName(componentName);

        String baseUrl = uriInfo.getBaseUri().toString();
        // The services answer inside the application (/cms/components), so everything before the
        // first "/components" is the application: ".../cms/components/" gives ".../cms". If the base
        // URI has no "/components", indexOf returns -1 and substring throws.
        String appUrl = baseUrl.substring(0,baseUrl.indexOf(SERVICES_CONTEXT));
        
        this.setDefaultLocation(appUrl);

        return Response.ok(component).build();
    }
    
    /**
     * Replaces any earlier default location, so only the most recent URL is kept.
     */
    public void setDefaultLocation(String url) {
        LocationType defaultLocation = new LocationType();
        defaultLocation.setValue(url);
        
        this.component.getLocations().setDefaultLocation(defaultLocation);
    }
    
    /**
     * Appends without checking for an existing entry of the same name, so calling twice with one
     * name yields two named locations.
     */
    public void setLocation(String name, String url) {
        NamedLocationType type = new NamedLocationType();
        type.setName(name);
        type.setValue(url);
        
        this.component.getLocations().getLocation().add(type);
    }
    
    /**
     * Copies the module's permissions in the order its collection iterates them and appends the
     * module after any added earlier.
     */
    public void addModule(IModule module) {
       ModuleType moduleType = new ModuleType();
       moduleType.setName(module.getName());
       moduleType.setDisplayName(module.getDisplayName());
       
       PermissionListType perms = new PermissionListType();
       
       for (IPermission permission : module.getPermissions()) {
           PermissionType permType = new PermissionType();
           
           permType.setName(permission.getName());
           permType.setDisplayName(permission.getDisplayName());
           
           perms.getPermission().add(permType);
       }
       
       moduleType.setPermissions(perms);
       
       this.component.getModules().getModule().add(moduleType);
    }
    
    /**
     * Each portlet's id becomes its name; portlets are appended in list order with no duplicate
     * check.
     */
    public void addPortlets(List<IPortlet> portlets) {
        for (IPortlet portlet : portlets) {
            PortletType portletType = new PortletType();
            portletType.setName(portlet.getId());
            portletType.setDisplayName(portlet.getDisplayName());

            portletType.setAuthorization(getAuthorizationDataListType(portlet.getRoles()));

            URLType url = new URLType();
            url.setLocationName(portlet.getURLLocationName());
            url.setPath(portlet.getURL());
            
            portletType.setUrl(url);

            component.getPortlets().getPortlet().add(portletType);
        }
    }

    public void setMenus(List<IMenuItem> menus) {
        for (IMenuItem menuItem : menus) {
            this.component.getMenuItems().getMenuGroupOrMenuItem().add(createMenuItem(menuItem));
        }
    }

    /**
     * Recurses through the menu tree: a leaf becomes a URL item carrying its URL and role-based
     * authorization, while a group gets a fresh child list, its merge flag and one converted entry
     * per child, but no authorization of its own.
     */
    private MenuItemType createMenuItem(IMenuItem menuItem) {
        MenuItemType item = null;

        if (menuItem.isLeaf()) {
            URLMenuItemType urlItem = new URLMenuItemType();
            
            urlItem.setName(menuItem.getName());
            urlItem.setDisplayName(menuItem.getDisplayName());

            URLType urlType = new URLType();
            urlType.setLocationName(menuItem.getURLLocationName());
            urlType.setPath(menuItem.getURL());
            urlItem.setUrl(urlType);

            urlItem.setAuthorization(getAuthorizationDataListType(menuItem.getRoles()));

            item = urlItem;
        } else {
            GroupMenuItemType groupItem = new GroupMenuItemType();
            
            groupItem.setName(menuItem.getName());
            groupItem.setDisplayName(menuItem.getDisplayName());

            groupItem.setChildren(new MenuItemListType());
            groupItem.setMergeRequired(menuItem.isMergeRequired());

            for (IMenuItem childItem : menuItem.getChildren()) {
                groupItem.getChildren().getMenuGroupOrMenuItem().add(createMenuItem(childItem));
            }

            item = groupItem;
        }

        return item;
    }

    /**
     * A null or empty role set both produce an empty permission list.
     */
    private AuthorizationDataListType getAuthorizationDataListType(HashSet<String> roles) {
        AuthorizationDataListType listType = new AuthorizationDataListType();
        if (roles == null) {
            /* do not need authorization */
            return listType;
        }

        for (String role : roles) {
            AuthorizationDataType authorizationDataType = new AuthorizationDataType();

            int index = role.indexOf("_");
            // Requires a non-empty part on each side of the first underscore: -1 or 0 means no
            // module name, and an underscore as the last character means no permission name.
            // "cms_" has index 3 and length 4, and 3 > 2, so it is logged and skipped.
            if (index < 1 || index > (role.length() - 2)) {
                logger.error("Invalid role format " + role);
                continue;
            }

            // Splits at the first underscore only: "cms_read" gives module "cms" and permission
            // "read", while "a_b_c" gives module "a" and permission "b_c".
            authorizationDataType.setModuleName(role.substring(0, index));
            authorizationDataType.setPermissionName(role.substring(index + 1));

            listType.getPermission().add(authorizationDataType);
        }

        return listType;
    }

}
