package com.sysavio.neptune.realm.search;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Searches the entities of one type: those matching an optional JPQL condition on the alias, ordered by the id
 * field, one page as the search metadata asks, with the count of all that match.
 */
public class EntitySearchService<T> {

    private final Class<T> entityClass;
    private final String idField;

    public EntitySearchService(Class<T> entityClass, String idField) {
        this.entityClass = entityClass;
        this.idField = idField;
    }

    public SearchResult<T> getSearchResult(EntityManager entityManager, String alias, String condition,
            Map<String, Object> parameters, SearchMetadata searchMetadata) {
        String from = " FROM " + entityClass.getSimpleName() + " " + alias + (condition == null ? "" : " WHERE " + condition);
        TypedQuery<T> query = entityManager.createQuery("SELECT " + alias + from + " ORDER BY " + alias + "." + idField, entityClass);
        TypedQuery<Long> count = entityManager.createQuery("SELECT COUNT(" + alias + ")" + from, Long.class);
        if (parameters != null) {
            parameters.forEach(query::setParameter);
            parameters.forEach(count::setParameter);
        }
        query.setFirstResult(searchMetadata.getFirstRecord());
        if (searchMetadata.getMaxRecords() > 0) {
            query.setMaxResults(searchMetadata.getMaxRecords());
        }
        List<T> records = query.getResultList();
        return new SearchResult<T>(records, count.getSingleResult());
    }
}
