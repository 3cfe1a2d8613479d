/*
 * Stores one payout option row: a unique external option id, the id of its payout type, name,
 * currency, units, value and image. It also holds an eagerly loaded collection of the wallet
 * entries whose payoutOptionEntity field points at this option. tempType holds a PayoutTypeEntity
 * in memory only and is never written to the table. Equality covers value, currency, units, option
 * id, image and name, and hashing uses a subset of these, so equal options always share a hash.
 */
package de.miralor.applike.databaseutils;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class PayoutOptionEntity implements DatabaseEntity {

    public static final String
            C_ID_TYPE = "type",
            C_NAME = "name",
            C_CURRENCY = "currency",
            C_VALUE = "value",
            C_UNITS = "units",
            C_ID_OPTION = "idOption",
            C_WALLET_ENTRIES = "walletEntries",
            C_OPTION_IMAGE = "optionImage";

    /**
     * Because the collection is eager, every read of an option also loads all of its wallet
     * entries at once, whereas a lazy collection would query them on each iteration.
     */
    @ForeignCollectionField(columnName = C_WALLET_ENTRIES, eager = true, foreignFieldName = "payoutOptionEntity")
    private BaseForeignCollection<WalletEntity, Integer> walletEntries;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "created")
    private Date created;

    @DatabaseField(columnName = "updated")
    private Date updated;

    /**
     * The unique constraint lets only one row hold a given external option id.
     */
    @DatabaseField(columnName = C_ID_OPTION, unique = true)
    private int idOption;

    /**
     * This is a plain int with no foreign link, so reading an option never loads its type;
     * tempType is filled separately.
     */
    @DatabaseField(columnName = C_ID_TYPE)
    private int idType;

    @DatabaseField(columnName = C_NAME)
    private String name;

    @DatabaseField(columnName = C_CURRENCY)
    private String currency;

    @DatabaseField(columnName = C_UNITS)
    private int units;

    @DatabaseField(columnName = C_VALUE)
    private double value;

    @DatabaseField(columnName = C_OPTION_IMAGE)
    private String optionImage;

    private PayoutTypeEntity tempType;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoutOptionEntity that = (PayoutOptionEntity) o;

        // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, which agrees with the
        // doubleToLongBits step in hashCode.
        if (Double.compare(that.value, value) != 0) return false;
        if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;
        if (units != that.units) return false;
        if (idOption != that.idOption) return false;
        if (optionImage != null ? !optionImage.equals(that.optionImage) : that.optionImage != null) return false;
        // idType, id, dates, wallet entries and tempType are not compared, so two rows with
        // different generated ids can still be equal.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getIdOption() {
        return idOption;
    }

    public int getIdType() {
        return idType;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getOptionImage() {
        return optionImage;
    }

    public void setOptionImage(String optionImage) {
        this.optionImage = optionImage;
    }

    public PayoutTypeEntity getTempType() {
        return tempType;
    }

    public int getUnits() {
        return units;
    }


    @Override
    public Date getUpdated() {
        return updated;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The XOR ignores which string is which, so name "A" with currency "B" starts from the
        // same value as name "B" with currency "A"; a null string counts as 0.
        int result = (name != null ? name.hashCode() : 0) ^ (currency != null ? currency.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(value);
        // The 64-bit value is folded by XORing its high and low halves, the same step
        // PayoutCotocoProductEntity uses.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + units;
        result = 31 * result + idOption;
        return result;
    }


    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setIdOption(int idOption) {
        this.idOption = idOption;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTempType(PayoutTypeEntity tempType) {
        this.tempType = tempType;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // walletEntries and tempType are printed through their own toString, so the output grows
        // with the number of loaded wallet entries.
        return "PayoutOptionEntity{" +
                "id=" + id +
                ", created=" + created +
                ", updated=" + updated +
                ", name='" + name +
                "', value=" + value +
                ", currency=" + currency +
                ", units=" + units +
                ", idOption=" + idOption +
                ", idType=" + idType +
                ", optionImage=" + optionImage +
                ", walletEntries=" + walletEntries +
                ", tempType=" + tempType +
                '}';
    }
}
