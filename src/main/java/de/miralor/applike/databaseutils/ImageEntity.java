/*
 * Maps one stored image file, identified by a unique file name, to an ORMLite table with one
 * optional foreign-key column per kind of owner: game small and big images, game category, payout
 * type, option, product and category, profile picture and wallet. The owner columns are
 * independent and nullable, so one row may point at none, one or several owners. Equality and
 * hashing look only at the file name, so two instances read separately compare equal when they
 * name the same file.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
@Deprecated
public class ImageEntity implements DatabaseEntity {
    /**
     * These are public so query code can filter on exactly the strings the field annotations below
     * use; changing a value renames the table column.
     */
    public static final String
            C_WALLET_IMAGE = "walletImage",
            C_CATEGORY = "category",
            C_PAYOUT_CATEGORY_IMAGE = "payoutCategoryImage",
            C_PAYOUT_OPTION_IMAGE = "payoutOptionImage",
            C_PAYOUT_TYPE_IMAGE = "payoutTypeImage",
            C_PAYOUT_PRODUCT_IMAGE = "payoutProductImage",
            C_GAME_SMALL_IMAGE = "gameEntitySmallImage",
            C_GAME_BIG_IMAGE = "gameEntityBigImage",
            C_PROFILE_PICTURE = "profilePicture",
            C_FILE_NAME = "fileName";
    private static final long serialVersionUID = 1L;
    /**
     * The database fills this on insert, so a new object keeps the Java default 0 until it has
     * been created through its DAO.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "created")
    private Date created;

    @DatabaseField(columnName = "updated")
    private Date updated;

    /**
     * The unique constraint makes the database reject a second row with the same file name, which
     * matches equals and hashCode treating the name as identity.
     */
    @DatabaseField(columnName = C_FILE_NAME, unique = true)
    private String fileName;

    /**
     * With foreignAutoRefresh, ORMLite loads the whole referenced game each time this row is read,
     * not just its id; every owner column below works the same way.
     */
    @DatabaseField(columnName = C_GAME_SMALL_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private GameEntity gameEntitySmallImage;

    @DatabaseField(columnName = C_GAME_BIG_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private GameEntity gameEntityBigImage;

    @DatabaseField(columnName = C_CATEGORY, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private GameCategoryEntity category;

    @DatabaseField(columnName = C_PAYOUT_TYPE_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PayoutTypeEntity payoutTypeImage;

    @DatabaseField(columnName = C_PAYOUT_OPTION_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PayoutOptionEntity payoutOptionImage;

    @DatabaseField(columnName = C_PAYOUT_PRODUCT_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PayoutProductEntity payoutProductImage;

    @DatabaseField(columnName = C_PAYOUT_CATEGORY_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PayoutCategoryEntity payoutCategoryImage;

    @DatabaseField(columnName = C_PROFILE_PICTURE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private AppUser profilePicture;

    @DatabaseField(columnName = C_WALLET_IMAGE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private WalletEntity walletImage;

    public int mPosition = -1;

    /**
     * Only fileName decides equality, and two null names count as equal; id, dates and owners are
     * ignored. Because of the getClass() check, a subclass instance never equals an ImageEntity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageEntity that = (ImageEntity) o;

        return fileName != null ? fileName.equals(that.fileName) : that.fileName == null;
    }

    public GameCategoryEntity getCategory() {
        return category;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    public WalletEntity getWalletImage() {
        return walletImage;
    }

    /**
     * Changing fileName while the object is a HashSet member or HashMap key leaves it under its
     * old hash, so it can no longer be found there.
     */
    @Override
    public int hashCode() {
        return fileName != null ? fileName.hashCode() : 0;
    }

    public void setCategory(GameCategoryEntity category) {
        this.category = category;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGameEntityBigImage(GameEntity gameEntityBigImage) {
        this.gameEntityBigImage = gameEntityBigImage;
    }

    public void setGameEntitySmallImage(GameEntity gameEntitySmallImage) {
        this.gameEntitySmallImage = gameEntitySmallImage;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setPayoutCategoryImage(PayoutCategoryEntity payoutCategoryImage) {
        this.payoutCategoryImage = payoutCategoryImage;
    }

    public void setPayoutOptionImage(PayoutOptionEntity payoutOptionImage) {
        this.payoutOptionImage = payoutOptionImage;
    }

    public void setPayoutProductImage(PayoutProductEntity payoutProductImage) {
        this.payoutProductImage = payoutProductImage;
    }

    public void setPayoutTypeImage(PayoutTypeEntity payoutTypeImage) {
        this.payoutTypeImage = payoutTypeImage;
    }

    public void setProfilePicture(AppUser profilePicture) {
        this.profilePicture = profilePicture;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setWalletImage(WalletEntity walletImage) {
        this.walletImage = walletImage;
    }

    @Override
    public String toString() {
        // Owner fields are printed through their own toString, so auto-refreshed owners can make
        // this output long.
        return "ImageEntity{" +
                "id=" + id +
                ", created=" + created +
                ", updated=" + updated +
                ", fileName='" + fileName + '\'' +
                ", gameEntitySmallImage=" + gameEntitySmallImage +
                ", gameEntityBigImage=" + gameEntityBigImage +
                ", category=" + category +
                ", payoutTypeImage=" + payoutTypeImage +
                ", payoutOptionImage=" + payoutOptionImage +
                '}';
    }
}
