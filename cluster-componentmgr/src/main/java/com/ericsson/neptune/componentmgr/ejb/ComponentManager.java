/*
 * Stores, finds, updates and deletes Component entities in the NeptuneRealm persistence unit, and
 * offers paged search over them. Create and update first run the shared validator, which reads all
 * components back through this bean. They then flush, so database errors surface inside the call.
 * Deleting a component first walks its modules. Each module's permissions are detached from every
 * role that holds them and from the module, and then the module is removed. Only after that does
 * the component row go.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.search.EntitySearchService;
import com.sysavio.neptune.validation.ValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Local(IComponentManager.class)
@Stateless
public class ComponentManager implements IComponentManager
{
    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;
    /**
     * Passing this bean lets the uniqueness check read existing components through the same entity
     * manager.
     */
    private final ComponentValidator validator = new ComponentValidator(this);
    private EntitySearchService<Component> searchService = new EntitySearchService<Component>(Component.class, 
            Component.ID_FIELD_NAME);


    public Component create( final Component component ) throws ValidationException
    {
        validator.validateComponent( component );
        entityManager.persist( component );
        // Flushing here makes constraint violations raise during create rather than at commit.
        entityManager.flush();
        return component;
    }


    public void deleteComponent( final String name )
    {
        // If the name is unknown, the module cleanup is skipped and the bulk delete below affects
        // no rows.
        Component component = getComponent( name );
        if (component != null)
        {
            deleteComponentData( component.getId() );
        }
        // A JPQL bulk delete runs directly in the database and does not update Component instances
        // already loaded in this persistence context.
        Query query = entityManager.createNamedQuery( "Component.DeleteByName" );
        query.setParameter( "name", name );
        query.executeUpdate();
        entityManager.flush();
    }


    public void deleteComponent( final Long key )
    {
        Component component = getComponent( key );
        deleteComponentData( key );
        entityManager.remove( component );
    }


    public Component getComponent( final Long key )
    {
        return entityManager.find( Component.class, key );
    }


    @Override
    public Component getComponent( final String name )
    {
        Query query = entityManager.createNamedQuery( "Component.FindByName" );
        query.setParameter( "name", name );
        Component component = null;
        // Only NoResultException is caught, so an unknown name yields null while other query
        // failures still propagate.
        try
        {
            component = (Component) query.getSingleResult();
        }
        catch (NoResultException e)
        {
        }
        return component;
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<Component> getComponents()
    {
        Query query = entityManager.createNamedQuery( "Component.FindAll" );
        return query.getResultList();
    }


    public SearchResult getComponents( final SearchMetadata searchMetadata )
    {
        // The search service builds the query over the "component" alias from the data in
        // searchMetadata.
        return searchService.getSearchResult(entityManager, "component", null, null, searchMetadata);
    }


    @Override
    public Component update( final Component component ) throws ValidationException
    {
        validator.validateComponent( component );
        entityManager.merge( component );
        entityManager.flush();
        // The caller's instance is returned, not the managed copy that merge produces.
        return component;
    }


    /**
     * Removes modules and removes permissions from their associated roles
     * 
     * @param componentId
     */
    @SuppressWarnings("unchecked")
    private void deleteComponentData( final Long componentId )
    {
        Query query = entityManager.createNamedQuery( "Module.FindAllByComponentId" );
        query.setParameter( "componentId", componentId );
        List<?> modules = query.getResultList();
        if (modules != null)
        {
            for (Object moduleObject : modules)
            {
                Module module = (Module) moduleObject;
                deletePermissions( module );
                entityManager.remove( module );
            }
        }
    }


    @SuppressWarnings("unchecked")
    private void deletePermissions( final Module module )
    {
        // The loop runs over a copy because removePermission changes the module's own list during
        // the loop.
        for (Permission permission : new ArrayList<Permission>( module.getPermissions() ))
        {
            Query query = entityManager.createNamedQuery( "Role.FindByPermissionId" );
            query.setParameter( "permissionId", permission.getId() );
            List<?> roles = query.getResultList();
            for (Object roleObject : roles)
            {
                Role role = (Role) roleObject;
                // The role comes from a query, so it is managed, and dropping the permission from
                // its collection is written on flush.
                role.getPermissions().remove( permission );
            }
            permission.getModule().removePermission( permission );
        }
    }

}
