/*
 * Keeps the realm's Module and Permission rows in step with the modules that providers define, and
 * grants every stored permission to the roles of two users. The no-argument synchronize stores
 * this server's modules under a null component, then grants. The overload stores a registered
 * component's modules but grants nothing, so the two update methods must follow it for new
 * permissions to reach any role. getComponent describes this server by merging its stored modules
 * with those defined in code. Storing only adds rows and never removes a module or permission.
 */
package com.sysavio.neptune.authorization.ejb;

import com.ericsson.neptune.component.entity.BasicComponent;
import com.ericsson.neptune.component.entity.BasicMenuItem;
import com.ericsson.neptune.component.entity.IComponent;
import com.ericsson.neptune.componentmgr.ejb.ComponentManagerModuleProvider;
import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.authorization.service.IModuleSynchronizer;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/**
 * Keeps the modules and permissions of the realm (unit NeptuneRealm) in step with those that this server and the
 * registered components define, grants them to the roles of the administrator and of the services user, and holds
 * this server's own component. Found as cms/ModuleSynchronizer/local.
 * <p>
 * The modules of this server are stored without a component: those the realm ships with and those defined in code.
 */
@Stateless
@Local({ IModuleSynchronizer.class, IInternalModuleSynchronizer.class })
public class ModuleSynchronizer implements IModuleSynchronizer, IInternalModuleSynchronizer {

    private static final Logger logger = Logger.getLogger(ModuleSynchronizer.class);

    // the user that the other servers call in as
    private static final String SERVICES_USER_NAME = "services";

    // One provider shared by every instance of the bean; it defines this server's modules in code.
    private static final IModuleProvider LOCAL_MODULES = new ComponentManagerModuleProvider();

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;

    @EJB
    private IUserManager userManager;

    /**
     * This server's component: the location of its REST services, its administration menu and its modules.
     */
    @Override
    public IComponent getComponent() {
        BasicComponent component = new BasicComponent();
        component.getNamedLocations().put("services", "/cms/services");
        BasicMenuItem administration = new BasicMenuItem("Administration", "Administration", null, null);
        administration.getChildren().add(new BasicMenuItem("Users", "Users", "services", "/users/getUsers", "UserManagement_View"));
        administration.getChildren().add(new BasicMenuItem("Settings", "Settings", "services", "/v1/settings", "SettingsManagement_View"));
        component.getMenus().add(administration);

        // Keyed by module name so a module defined in code replaces a stored one of the same name.
        // LinkedHashMap keeps the first position of a replaced key, so stored A, B plus code B', C
        // gives A, B', C.
        Map<String, IModule> modules = new LinkedHashMap<String, IModule>();
        for (Module module : getModules(null)) {
            // A stored row is only read for its name here, so the name also serves as the display
            // name of the module and of each permission.
            IModule stored = new BasicModule(module.getName(), module.getName());
            for (Permission permission : module.getPermissions()) {
                stored.getPermissions().add(new BasicPermission(permission.getName(), permission.getName(), module.getName()));
            }
            modules.put(module.getName(), stored);
        }
        // Goes after the stored modules so the definitions in code win for equal names.
        for (IModule module : LOCAL_MODULES.getModules()) {
            modules.put(module.getName(), module);
        }
        component.getModules().addAll(modules.values());
        return component;
    }

    @Override
    public void synchronize() {
        // Stores before granting, because each grant reads every Permission row, and a permission
        // stored later would reach no role.
        store(null, LOCAL_MODULES);
        updateAdministratorRoles();
        updateServicesUserRoles();
    }

    @Override
    public void synchronize(Long componentId, IModuleProvider moduleProvider) {
        // An unknown id does nothing and reports nothing.
        Component component = entityManager.find(Component.class, componentId);
        if (component != null) {
            store(component, moduleProvider);
        }
    }

    @Override
    public void updateAdministratorRoles() {
        grantAllPermissions(userManager.getAdministratorUserName());
    }

    @Override
    public void updateServicesUserRoles() {
        grantAllPermissions(SERVICES_USER_NAME);
    }

    /**
     * Adds the modules and permissions of the provider that the component (null: this server) does not have yet.
     */
    private void store(Component component, IModuleProvider moduleProvider) {
        // Loaded once per call; module names are compared exactly, so case matters.
        List<Module> stored = getModules(component);
        for (IModule module : moduleProvider.getModules()) {
            Module row = stored.stream().filter(m -> m.getName().equals(module.getName())).findFirst().orElse(null);
            if (row == null) {
                row = new Module();
                row.setName(module.getName());
                row.setComponent(component);
                entityManager.persist(row);
                logger.info("Created module " + module.getName() + (component == null ? "" : " of component " + component.getName()));
            }
            for (IPermission permission : module.getPermissions()) {
                // A permission is added only when the row has none of that name. Since the new
                // permission also goes into the row's own list, a name repeated in the provider's
                // list is stored once.
                if (row.getPermissions().stream().noneMatch(p -> p.getName().equals(permission.getName()))) {
                    Permission added = new Permission();
                    added.setName(permission.getName());
                    added.setModule(row);
                    row.getPermissions().add(added);
                    entityManager.persist(added);
                }
            }
        }
    }

    private List<Module> getModules(Component component) {
        if (component == null) {
            // Ordered by id, so getComponent lists stored modules in creation order.
            return entityManager.createQuery("SELECT m FROM Module m WHERE m.component IS NULL ORDER BY m.id", Module.class).getResultList();
        }
        return entityManager.createNamedQuery("Module.FindAllByComponentId", Module.class).setParameter("componentId", component.getId())
                .getResultList();
    }

    private void grantAllPermissions(String userName) {
        // Loads every permission in the realm, those of all components included.
        List<Permission> permissions = entityManager.createQuery("SELECT p FROM Permission p", Permission.class).getResultList();
        // A user name that matches nobody grants nothing. Each matched user's every role gets the
        // full list.
        Collection<User> users = entityManager.createNamedQuery("User.FindByUserName", User.class).setParameter("userName", userName)
                .getResultList();
        for (User user : users) {
            for (Role role : user.getRoles()) {
                role.getPermissions().addAll(permissions);
            }
        }
    }
}
