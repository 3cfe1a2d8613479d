/*
 * ORMLite row of a partner game: the listing data from the backend plus the user's progress, a
 * current level and the seconds played in it. Its XP table rows (UnitsTableEntity) and wallet
 * entries hang off it in lazy foreign collections. The XP table is loaded, copied and sorted on
 * every call, and the level helpers build on it: current row, max level, progress, remaining
 * seconds. getPromotedAppEntity packs those values into a PromotedApp for the usage tracking.
 * Equality covers nearly every stored value, while the hash uses only appId.
 */
package de.miralor.applike.databaseutils;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.PackageUtils;
import unnamed.PromotedApp;

/**
 * A partner game as the backend lists it, with the user's progress (current level, seconds played
 * in it) and its XP table of levels. Equality compares the stored values except id and dates of
 * the row.
 */
@DatabaseTable
public class GameEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * How the game got onto the device: WE = installed through the app's link, PREWE = the user
     * started the install from the app and it is not confirmed yet.
     */
    public enum InstallSource {
        /**
         * ORMLite stores an enum by its constant name by default, so renaming a constant leaves
         * stored rows unreadable.
         */
        WE, PREWE
    }

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * Index in the backend's list.
     */
    @DatabaseField(columnName = "position")
    private int position;
    @DatabaseField
    private Date addDate;
    @DatabaseField
    private Date listedAtDate;
    /**
     * The unique appId keeps one row per package; isInstalled also uses it as the package name.
     */
    @DatabaseField(columnName = "appId", unique = true)
    private String appId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String descriptionShort;
    @DatabaseField
    private String descriptionLong;
    @DatabaseField
    private int categoryIdBackend;
    @DatabaseField
    private double rating;
    @DatabaseField
    private int downloads;
    @DatabaseField
    private String videoUrl;
    @DatabaseField
    private boolean isActive;
    /**
     * The column name differs from the field name, so queries must use "boostOn".
     */
    @DatabaseField(columnName = "boostOn")
    private boolean boosted;
    @DatabaseField
    private boolean autoclickEnabledApp;
    @DatabaseField
    private String directInstallLink;
    @DatabaseField
    private String asyncInstallLink;
    @DatabaseField
    private boolean isNewApp;
    @DatabaseField
    private String basedOnText;
    @DatabaseField
    private String campaignID;
    /**
     * Matched against UnitsTableEntity.getLevel to find the current XP table row.
     */
    @DatabaseField
    private int currentLevel;
    /**
     * Seconds played in the current level.
     */
    @DatabaseField
    private int playedSeconds;
    @DatabaseField
    private String smallImage;
    @DatabaseField
    private String bigImage;
    @DatabaseField
    private Date lastUsageDate;
    @DatabaseField
    private Date lastUsageBookingAt;
    @DatabaseField
    private int unitsFactor;
    @DatabaseField(columnName = "installSource")
    private InstallSource installSource;
    /**
     * When the user last started the install from the app.
     */
    @DatabaseField
    private Date preweDate;
    /**
     * No eager flag: ORMLite queries the rows each time the collection is iterated, which needs
     * the database open.
     */
    @ForeignCollectionField(foreignFieldName = "gameEntity")
    private ForeignCollection<WalletEntity> walletEntries;
    /**
     * foreignFieldName has to match the field in UnitsTableEntity; being lazy too, each getXpTable
     * call runs a query.
     */
    @ForeignCollectionField(foreignFieldName = "game")
    private ForeignCollection<UnitsTableEntity> xpTable;

    /**
     * Set once the game was shown in the list; not stored.
     */
    private transient boolean impressionLogged;

    public boolean isInstalled(Context context) {
        return PackageUtils.isAppInstalled(appId, context);
    }

    /**
     * @return the rows of the XP table, ordered by level; empty when none is loaded
     */
    public List<UnitsTableEntity> getXpTable() {
        // The rows are copied into a new list so sorting never touches the ORMLite collection.
        List<UnitsTableEntity> table = new ArrayList<>();
        if (xpTable != null) {
            table.addAll(xpTable);
        }
        Collections.sort(table, new Comparator<UnitsTableEntity>() {
            @Override
            public int compare(UnitsTableEntity lhs, UnitsTableEntity rhs) {
                // Ascending by level without subtraction, so extreme values cannot overflow;
                // Collections.sort is stable, so rows of equal level keep their loaded order.
                return lhs.getLevel() < rhs.getLevel() ? -1 : lhs.getLevel() > rhs.getLevel() ? 1 : 0;
            }
        });
        return table;
    }

    /**
     * @return the XP table row of the given level, or null
     */
    public UnitsTableEntity getUnitsTableEntryForLevel(int level) {
        // Reloads and sorts the table on every call; with duplicate levels the first one in sorted
        // order wins.
        for (UnitsTableEntity entry : getXpTable()) {
            if (entry.getLevel() == level) {
                return entry;
            }
        }
        return null;
    }

    /**
     * @return the XP table row of the level the user is playing, or null
     */
    public UnitsTableEntity getCurrentTableEntry() {
        return getUnitsTableEntryForLevel(currentLevel);
    }

    /**
     * @return the highest level of the XP table, 0 without one
     */
    public int getMaxLevel() {
        // Starting from 0 makes an empty table give 0, and levels below 0 never lower the result.
        int maxLevel = 0;
        for (UnitsTableEntity entry : getXpTable()) {
            maxLevel = Math.max(maxLevel, entry.getLevel());
        }
        return maxLevel;
    }

    /**
     * @return the percentage of the current level played, e.g. 30 of 120 seconds gives 25; 100
     * when the level has no time
     */
    public float levelProgress() {
        UnitsTableEntity entry = getCurrentTableEntry();
        // A missing row (a level outside the table) or a non-positive level time gives 100, which
        // also avoids dividing by zero.
        if (entry == null || entry.getLevelTime() <= 0) {
            return 100;
        }
        // Float division keeps the fraction: 45 of 60 seconds gives 75.0. The result is not
        // capped, so 90 of 60 gives 150.
        return 100 * ((float) playedSeconds / entry.getLevelTime());
    }

    /**
     * @return the seconds left to finish the current level, 0 when the level has no time
     */
    public long remainingSeconds() {
        UnitsTableEntity entry = getCurrentTableEntry();
        if (entry == null || entry.getLevelTime() <= 0) {
            return 0;
        }
        // Not clamped: 30 played of 120 gives 90, and 150 played of 120 gives -30.
        return entry.getLevelTime() - playedSeconds;
    }

    /**
     * @return the game's row for the usage tracking
     */
    public PromotedApp getPromotedAppEntity() {
        // Each call runs several table lookups, each one loading and sorting the XP table again.
        PromotedApp app = new PromotedApp();
        app.setAppId(appId);
        app.setCurrentLevel(currentLevel);
        UnitsTableEntity current = getCurrentTableEntry();
        if (current != null) {
            app.setCurrentLevelTime(current.getLevelTime());
            // Played seconds are counted across the table rather than within the level: with
            // levelTimeCum 300, levelTime 120 and 30 seconds played this gives 300 - 120 + 30 =
            // 210.
            app.setPlayedSecs(current.getLevelTimeCum() - current.getLevelTime() + playedSeconds);
        } else {
            // Without a row for the current level, only the seconds of this level are reported.
            app.setPlayedSecs(playedSeconds);
        }
        // With an empty table maxLevel is 0, lookup of level 0 finds no row, and the max level
        // time stays unset.
        int maxLevel = getMaxLevel();
        app.setMaxLevel(maxLevel);
        UnitsTableEntity last = getUnitsTableEntryForLevel(maxLevel);
        if (last != null) {
            // The cumulative time of the highest level serves as the max level time.
            app.setMaxLevelTime(last.getLevelTimeCum());
        }
        if (lastUsageBookingAt != null) {
            // Passed on as epoch milliseconds; left unset when the game was never booked.
            app.setLastTimeBooked(lastUsageBookingAt.getTime());
        }
        if (preweDate != null) {
            app.setCandidateDate(preweDate);
        }
        return app;
    }

    /**
     * @return a new list of the wallet entries booked for this game
     */
    public List<WalletEntity> getWalletEntries() {
        // A copy, so changes to the list do not reach the database; an unset collection gives an
        // empty list.
        return walletEntries == null ? new ArrayList<WalletEntity>() : new ArrayList<>(walletEntries);
    }

    /**
     * The live ORMLite collection, not a copy: adding to or removing from it writes to the
     * database.
     */
    public ForeignCollection<WalletEntity> getWalletEntriesRaw() {
        return walletEntries;
    }

    public void setWalletEntries(ForeignCollection<WalletEntity> walletEntries) {
        this.walletEntries = walletEntries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameEntity that = (GameEntity) o;

        // id, created, updated, both foreign collections and impressionLogged are left out, so a
        // game freshly built from backend data equals its stored row exactly when all stored
        // values match.
        return position == that.position && categoryIdBackend == that.categoryIdBackend
                && Double.compare(rating, that.rating) == 0 && downloads == that.downloads
                && isActive == that.isActive && boosted == that.boosted
                && autoclickEnabledApp == that.autoclickEnabledApp && isNewApp == that.isNewApp
                && currentLevel == that.currentLevel && playedSeconds == that.playedSeconds
                && unitsFactor == that.unitsFactor && installSource == that.installSource
                && same(addDate, that.addDate) && same(listedAtDate, that.listedAtDate)
                && same(appId, that.appId) && same(name, that.name)
                && same(descriptionShort, that.descriptionShort) && same(descriptionLong, that.descriptionLong)
                && same(videoUrl, that.videoUrl) && same(directInstallLink, that.directInstallLink)
                && same(asyncInstallLink, that.asyncInstallLink) && same(basedOnText, that.basedOnText)
                && same(campaignID, that.campaignID) && same(smallImage, that.smallImage)
                && same(bigImage, that.bigImage) && same(lastUsageDate, that.lastUsageDate)
                && same(lastUsageBookingAt, that.lastUsageBookingAt) && same(preweDate, that.preweDate);
    }

    private static boolean same(Object a, Object b) {
        // Null-safe equality: two nulls count as equal, and null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // appId is also compared by equals, so equal games always share a hash; games without
        // appId all hash to 0.
        return appId != null ? appId.hashCode() : 0;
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

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public void setListedAtDate(Date listedAtDate) {
        this.listedAtDate = listedAtDate;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }

    public void setCategoryIdBackend(int categoryIdBackend) {
        this.categoryIdBackend = categoryIdBackend;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isBoosted() {
        return boosted;
    }

    public void setBoosted(boolean boosted) {
        this.boosted = boosted;
    }

    public void setAutoclickEnabledApp(boolean autoclickEnabledApp) {
        this.autoclickEnabledApp = autoclickEnabledApp;
    }

    public String getDirectInstallLink() {
        return directInstallLink;
    }

    public void setDirectInstallLink(String directInstallLink) {
        this.directInstallLink = directInstallLink;
    }

    public String getAsyncInstallLink() {
        return asyncInstallLink;
    }

    public void setAsyncInstallLink(String asyncInstallLink) {
        this.asyncInstallLink = asyncInstallLink;
    }

    public void setIsNewApp(boolean isNewApp) {
        this.isNewApp = isNewApp;
    }

    public void setBasedOnText(String basedOnText) {
        this.basedOnText = basedOnText;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getPlayedSeconds() {
        return playedSeconds;
    }

    public void setPlayedSeconds(int playedSeconds) {
        this.playedSeconds = playedSeconds;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public Date getLastUsageDate() {
        return lastUsageDate;
    }

    public void setLastUsageDate(Date lastUsageDate) {
        this.lastUsageDate = lastUsageDate;
    }

    public void setLastUsageBookingAt(Date lastUsageBookingAt) {
        this.lastUsageBookingAt = lastUsageBookingAt;
    }

    public int getUnitsFactor() {
        return unitsFactor;
    }

    public void setUnitsFactor(int unitsFactor) {
        this.unitsFactor = unitsFactor;
    }

    public InstallSource getInstallSource() {
        return installSource;
    }

    public void setInstallSource(InstallSource installSource) {
        this.installSource = installSource;
    }

    public Date getPreweDate() {
        return preweDate;
    }

    public void setPreweDate(Date preweDate) {
        this.preweDate = preweDate;
    }

    public boolean isImpressionLogged() {
        return impressionLogged;
    }

    public void setImpressionLogged(boolean impressionLogged) {
        this.impressionLogged = impressionLogged;
    }

    @Override
    public String toString() {
        return "GameEntity{id=" + id + ", appId=" + appId + ", name=" + name + ", position=" + position
                + ", currentLevel=" + currentLevel + ", playedSeconds=" + playedSeconds + '}';
    }
}
