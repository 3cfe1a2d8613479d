/*
 * ORMLite row of a game category. It is keyed for matching by its backend id, not by the generated
 * row id. Equality and hash use only the backend values, so a category parsed from backend data
 * can be compared with its stored row.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A category of partner games. Equality compares backend id, name and image.
 */
@DatabaseTable
public class GameCategoryEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * The unique constraint makes the database reject a second row with the same backend id.
     */
    @DatabaseField(columnName = "idBackend", unique = true)
    private int idBackend;
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameCategoryEntity that = (GameCategoryEntity) o;

        // Row id and dates are left out, so only changes to the backend values make two categories
        // differ.
        return idBackend == that.idBackend && (name != null ? name.equals(that.name) : that.name == null)
                && (image != null ? image.equals(that.image) : that.image == null);
    }

    @Override
    public int hashCode() {
        // idBackend is also compared by equals, so equal categories always share a hash.
        return idBackend;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setIdBackend(int idBackend) {
        this.idBackend = idBackend;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "GameCategoryEntity{id=" + id + ", idBackend=" + idBackend + ", name=" + name + ", image=" + image + '}';
    }
}
