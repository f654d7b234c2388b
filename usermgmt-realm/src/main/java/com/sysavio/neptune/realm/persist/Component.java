/*
 * Maps one CMS_COMPONENT row to a JPA entity holding a generated id, a name, a base URL, a status
 * id and the time of its last successful synch. The named queries list all components in id order,
 * find one by name and delete by name, while equality and hashing rest on the id alone.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A component registered with this server (table CMS_COMPONENT). Components are equal when their ids are, so a
 * detached copy is the same component as the stored one.
 */
@Entity
@Table(name = "CMS_COMPONENT")
@NamedQueries({
    // DeleteByName is a bulk JPQL delete. It runs straight in the database, so it applies no
    // cascades and leaves Component instances already loaded in the persistence context unchanged.
    @NamedQuery(name = "Component.FindAll", query = "SELECT c FROM Component c ORDER BY c.id"),
    @NamedQuery(name = "Component.FindByName", query = "SELECT c FROM Component c WHERE c.name = :name"),
    @NamedQuery(name = "Component.DeleteByName", query = "DELETE FROM Component c WHERE c.name = :name")
})
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    // Holds the JPQL name of the id property, so it must stay equal to the name of the id field
    // below.
    public static final String ID_FIELD_NAME = "id";

    // With IDENTITY the database assigns the id at insert, so it stays null until the entity is
    // persisted and flushed. No setter exists for it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "COMPONENTID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "BASEURL")
    private String baseURL;

    @Column(name = "STATUSID")
    private Integer statusId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTSUCCESSFULSYNCHTIMESTAMP")
    private Date lastSuccessfulSynchTimestamp;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public Date getLastSuccessfulSynchTimestamp() {
        return lastSuccessfulSynchTimestamp;
    }

    public void setLastSuccessfulSynchTimestamp(Date lastSuccessfulSynchTimestamp) {
        this.lastSuccessfulSynchTimestamp = lastSuccessfulSynchTimestamp;
    }

    @Override
    public boolean equals(Object other) {
        // While id is null this returns false for every argument, the instance itself included.
        return other instanceof Component && id != null && id.equals(((Component) other).id);
    }

    @Override
    public int hashCode() {
        // An unsaved component hashes to 0, and its hash changes once the id is set.
        return Objects.hashCode(id);
    }
}
