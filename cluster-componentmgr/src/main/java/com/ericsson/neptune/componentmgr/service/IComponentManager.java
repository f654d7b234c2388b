package com.ericsson.neptune.componentmgr.service;

import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;

/**
 * Manages the components registered with this server.
 */
public interface IComponentManager {

    /**
     * The status of a component after its last synchronization.
     */
    enum ComponentStatusType {
        ACTIVE(1), INACTIVE(2);

        private final Integer id;

        ComponentStatusType(Integer id) {
            this.id = id;
        }

        public Integer id() {
            return id;
        }
    }

    Component create(Component component) throws ValidationException;

    Component update(Component component) throws ValidationException;

    /**
     * Deletes the component with its modules, taking their permissions off the roles.
     */
    void deleteComponent(String name);

    /**
     * Deletes the component with its modules, taking their permissions off the roles.
     */
    void deleteComponent(Long key);

    Component getComponent(Long key);

    Component getComponent(String name);

    List<Component> getComponents();

    SearchResult<Component> getComponents(SearchMetadata searchMetadata);
}
