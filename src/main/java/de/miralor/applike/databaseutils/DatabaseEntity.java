/*
 * Shared contract of the stored entities: a database-generated row id plus creation and update
 * dates, and Serializable so instances can be serialized.
 */
package de.miralor.applike.databaseutils;

import java.io.Serializable;
import java.util.Date;

/**
 * Common accessors of every stored entity: the generated row id and the creation and update dates.
 */
public interface DatabaseEntity extends Serializable {

    int getId();

    void setId(int id);

    Date getCreated();

    void setCreated(Date created);

    Date getUpdated();

    void setUpdated(Date updated);
}
