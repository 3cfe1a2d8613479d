/*
 * ORMLite row of one level of a user's level table, tied by a foreign key to its AppUser. AppUser
 * loads these rows through its eager foreign collection, which links on the appUser field and
 * orders by the level column. Equality leaves out this row's own id and dates, so a level built
 * from backend data equals its stored copy when the values and the owner's id match.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One level of the app's user level table: the units needed to reach it and the reward for it.
 * Equality compares the level values and the owning user's row id.
 */
@DatabaseTable
public class AppLikeLevelEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database when the row is created; 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * AppUser's foreign collection orders by this column name, so renaming it breaks that
     * ordering.
     */
    @DatabaseField(columnName = "level")
    private int level;
    @DatabaseField
    private int unitsThreshold;
    @DatabaseField
    private int unitsReward;
    /**
     * ORMLite stores only the owner's id in this column; a loaded row's appUser carries just that
     * id unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private AppUser appUser;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppLikeLevelEntity that = (AppLikeLevelEntity) o;

        // Owners are compared by getId only, so two owners that were never saved, both with id 0,
        // count as the same.
        return level == that.level && unitsThreshold == that.unitsThreshold && unitsReward == that.unitsReward
                && (appUser == null ? that.appUser == null : that.appUser != null && appUser.getId() == that.appUser.getId());
    }

    @Override
    public int hashCode() {
        // The owner is left out, but every field used here is also compared by equals, so equal
        // levels always share a hash; levels of different users that hold the same values only
        // collide.
        return 31 * (31 * level + unitsThreshold) + unitsReward;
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

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUnitsThreshold() {
        return unitsThreshold;
    }

    public void setUnitsThreshold(int unitsThreshold) {
        this.unitsThreshold = unitsThreshold;
    }

    public void setUnitsReward(int unitsReward) {
        this.unitsReward = unitsReward;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    @Override
    public String toString() {
        return "AppLikeLevelEntity{level=" + level + ", unitsThreshold=" + unitsThreshold + ", unitsReward=" + unitsReward + '}';
    }
}
