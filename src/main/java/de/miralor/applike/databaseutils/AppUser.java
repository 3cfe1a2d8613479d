/*
 * ORMLite entity for users, both the local one and others. getLocalUser finds the row whose userId
 * matches the device account through DatabaseHelper's DAO, creating it when missing. The local
 * user's level rows arrive with the user through an eager foreign collection. Equality is by
 * backend values, while containedIn and hashCode look at userId alone.
 */
package de.miralor.applike.databaseutils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AndroidBackend;

/**
 * A user of the app as the backend shows it: the local user and the friends (affiliates).
 * Equality compares the backend values (user id, nickname, units, level, picture).
 */
@DatabaseTable
public class AppUser implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * getLocalUser queries by this column name.
     */
    @DatabaseField(columnName = "userId")
    private String userId;
    @DatabaseField
    private String nickname;
    /**
     * The getter for this column is getTotalUnits.
     */
    @DatabaseField(columnName = "units")
    private int units;
    @DatabaseField
    private int level;
    @DatabaseField
    private String profilePicture;
    /**
     * The app's level table, linked to the local user only; ordered by level.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "appUser", orderColumnName = "level")
    private ForeignCollection<AppLikeLevelEntity> levels;

    /**
     * Loads the row of the local user, matched by the user id of the device's account; the row is
     * created when missing.
     */
    public static AppUser getLocalUser(Context context) throws SQLException {
        // The user id can be null; the lookup below then matches the row stored with a null
        // userId.
        String userId = AndroidBackend.getInstance(context).getAndroidUser().getUserId();
        Dao<AppUser, Integer> dao = DatabaseHelper.getHelper(context).getAppUserDao();
        Where<AppUser, Integer> where = dao.queryBuilder().where();
        // SQL equality never matches NULL, hence the isNull branch; queryForFirst returns null
        // when no row matches and takes the first one when several do.
        AppUser user = (userId == null ? where.isNull("userId") : where.eq("userId", userId)).queryForFirst();
        if (user == null) {
            user = new AppUser();
            user.setUserId(userId);
            user.setCreated(new Date());
            user.setUpdated(new Date());
            // create stores the new row and writes its generated id back into user; nickname,
            // picture, units and level stay at null or 0.
            dao.create(user);
        }
        return user;
    }

    /**
     * @return true when a user with the same user id is in the list
     */
    public boolean containedIn(List<AppUser> users) {
        for (AppUser user : users) {
            // A user whose own userId is null is never contained, even in a list with another
            // null-id user.
            if (userId != null && userId.equals(user.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the level table; index i holds level i + 1
     */
    public List<AppLikeLevelEntity> getLevelList() {
        // A copy, so callers may change it without touching the ORMLite collection; a collection
        // that was never loaded gives an empty list.
        return levels == null ? new ArrayList<AppLikeLevelEntity>() : new ArrayList<>(levels);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppUser that = (AppUser) o;

        if (units != that.units) return false;
        if (level != that.level) return false;
        // Row id and dates are not compared, so a user parsed from backend data equals the stored
        // row when the backend values match.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
        return profilePicture != null ? profilePicture.equals(that.profilePicture) : that.profilePicture == null;
    }

    @Override
    public int hashCode() {
        // userId is also compared by equals, so equal users always share a hash.
        return userId != null ? userId.hashCode() : 0;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTotalUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    @Override
    public String toString() {
        return "AppUser{id=" + id + ", userId=" + userId + ", nickname=" + nickname + ", units=" + units
                + ", level=" + level + '}';
    }
}
