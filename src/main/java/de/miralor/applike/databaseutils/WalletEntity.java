/*
 * Maps one booking of the user's wallet to an ORMLite table. The backend entry id is stored as the
 * unique itemid column and the booking kind as the type column. Four foreign links (game, payout
 * type, payout option and affiliate user) are auto-refreshed, so reading a booking also loads
 * those rows. equals compares the plain values directly and the links only by row id, through
 * idOf. Because of this, two bookings loaded separately still compare equal when they point at the
 * same rows.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One booking of the user's wallet. The wallet type tells its kind: 1 usage booking, 2 manual
 * deposit, 3 payout, 7 start bonus, 8 usage reward, 9 usage of another app, 10 affiliate reward,
 * 11 user level reward. Equality compares the values and the row ids of the linked rows.
 */
@DatabaseTable
public class WalletEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Generated by ORMLite on insert; equals and hashCode go by itemId instead, so the local row
     * id never decides equality.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Date of the booking on the backend.
     */
    @DatabaseField(columnName = "created")
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * The backend's id of the entry.
     */
    @DatabaseField(columnName = "itemid", unique = true)
    private int itemId;
    /**
     * The column is named "type" rather than after the field, so queries against this table must
     * use that name.
     */
    @DatabaseField(columnName = "type")
    private int walletType;
    /**
     * The booked amount, compared in equals with Double.compare so that NaN equals NaN and 0.0
     * differs from -0.0.
     */
    @DatabaseField
    private double itemAmount;
    @DatabaseField
    private String walletComment;
    @DatabaseField
    private int level;
    /**
     * Stored as a plain number next to the payout links; it is compared in equals but no getter
     * reads it.
     */
    @DatabaseField
    private int payoutId;
    @DatabaseField
    private String status;
    @DatabaseField
    private String gameName;
    @DatabaseField
    private String appId;
    /**
     * Auto-refresh means each query on this table also reads the linked game row, so the nested
     * fields are filled and not only the id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private GameEntity gameEntity;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private PayoutTypeEntity payoutTypeEntity;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private PayoutOptionEntity payoutOptionEntity;
    /**
     * The user behind an affiliate reward; like the other links, only its id takes part in equals.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private AppUser affiliateUser;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WalletEntity that = (WalletEntity) o;

        // created is compared through Date.equals, so two bookings whose dates differ by one
        // millisecond are unequal; the linked rows are compared by id only, so their loaded
        // contents never matter.
        return itemId == that.itemId && walletType == that.walletType
                && Double.compare(itemAmount, that.itemAmount) == 0 && level == that.level
                && payoutId == that.payoutId && same(walletComment, that.walletComment)
                && same(created, that.created) && same(status, that.status)
                && same(gameName, that.gameName) && same(appId, that.appId)
                && idOf(gameEntity) == idOf(that.gameEntity) && idOf(payoutTypeEntity) == idOf(that.payoutTypeEntity)
                && idOf(payoutOptionEntity) == idOf(that.payoutOptionEntity)
                && idOf(affiliateUser) == idOf(that.affiliateUser);
    }

    /**
     * Null-safe comparison: two nulls match, and a null never equals a set value.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Turns a missing link into -1, so a booking without a game matches only another booking
     * without a game, unless a linked row's id is itself -1.
     */
    private static int idOf(DatabaseEntity entity) {
        return entity == null ? -1 : entity.getId();
    }

    @Override
    public int hashCode() {
        // Uses the backend entry id alone; equal bookings always share itemId, so this agrees with
        // equals.
        return itemId;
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

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getWalletType() {
        return walletType;
    }

    public void setWalletType(int walletType) {
        this.walletType = walletType;
    }

    public double getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(double itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getWalletComment() {
        return walletComment;
    }

    public void setWalletComment(String walletComment) {
        this.walletComment = walletComment;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPayoutId(int payoutId) {
        this.payoutId = payoutId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public GameEntity getGameEntity() {
        return gameEntity;
    }

    public void setGameEntity(GameEntity gameEntity) {
        this.gameEntity = gameEntity;
    }

    public PayoutTypeEntity getPayoutTypeEntity() {
        return payoutTypeEntity;
    }

    public void setPayoutTypeEntity(PayoutTypeEntity payoutTypeEntity) {
        this.payoutTypeEntity = payoutTypeEntity;
    }

    public PayoutOptionEntity getPayoutOptionEntity() {
        return payoutOptionEntity;
    }

    public void setPayoutOptionEntity(PayoutOptionEntity payoutOptionEntity) {
        this.payoutOptionEntity = payoutOptionEntity;
    }

    public AppUser getAffiliateUser() {
        return affiliateUser;
    }

    public void setAffiliateUser(AppUser affiliateUser) {
        this.affiliateUser = affiliateUser;
    }

    @Override
    public String toString() {
        // Prints the identifying values and the date but no linked rows, which keeps it from
        // walking through the auto-refreshed links.
        return "WalletEntity{id=" + id + ", itemId=" + itemId + ", walletType=" + walletType + ", itemAmount="
                + itemAmount + ", created=" + created + '}';
    }
}
