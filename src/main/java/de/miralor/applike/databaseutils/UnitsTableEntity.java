/*
 * Maps one row of a game's level table to an ORMLite table, one instance per level. The game link
 * is a plain foreign field without auto-refresh, so after a query it holds a GameEntity with only
 * its id set. For that reason equals compares the game by id and never by its other fields. The
 * level, time and units values come in through the setters, and nothing here checks them against
 * each other.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One level of a game's XP table: the seconds to play in it (alone and summed up to it) and the
 * units it pays. Equality compares these values and the game's row id, not the own row id.
 */
@DatabaseTable
public class UnitsTableEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by ORMLite when the row is created and excluded from equals and hashCode.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    @DatabaseField
    private int level;
    /**
     * Seconds of this level alone.
     */
    @DatabaseField
    private int levelTime;
    /**
     * Seconds of all levels up to and including this one.
     */
    @DatabaseField
    private int levelTimeCum;
    @DatabaseField
    private int units;
    /**
     * Only the game's id is stored and loaded here; its other fields need a separate refresh
     * before they can be read.
     */
    @DatabaseField(foreign = true)
    private GameEntity game;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnitsTableEntity that = (UnitsTableEntity) o;

        // Two null games match; a null game against a set one does not; two set games match when
        // their ids are equal, which works on the id-only objects that a query returns.
        return level == that.level && levelTime == that.levelTime && levelTimeCum == that.levelTimeCum
                && units == that.units
                && (game == null ? that.game == null : that.game != null && game.getId() == that.game.getId());
    }

    @Override
    public int hashCode() {
        // Mixes three of the values compared in equals, so equal rows always hash equal. For
        // example, level 2, levelTimeCum 180 and units 5 give 31 * (62 + 180) + 5 = 7507.
        return 31 * (31 * level + levelTimeCum) + units;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelTime() {
        return levelTime;
    }

    public void setLevelTime(int levelTime) {
        this.levelTime = levelTime;
    }

    public int getLevelTimeCum() {
        return levelTimeCum;
    }

    public void setLevelTimeCum(int levelTimeCum) {
        this.levelTimeCum = levelTimeCum;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public void setGame(GameEntity game) {
        this.game = game;
    }

    @Override
    public String toString() {
        // Leaves out the row id and the game, so printing never touches the linked row.
        return "UnitsTableEntity{level=" + level + ", levelTime=" + levelTime + ", levelTimeCum=" + levelTimeCum
                + ", units=" + units + '}';
    }
}
