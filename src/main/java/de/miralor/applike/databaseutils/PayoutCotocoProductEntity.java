/*
 * Stores one payout product row with its unique product id, option id, name, currency, units,
 * value, description and image. An optional link to a PayoutCotocoCategoryEntity is loaded in full
 * whenever the product is read. That link column is the one the category's foreign collection
 * joins on, so setting it decides which category lists the product. tempOption exists only in
 * memory. equals compares product id, units, value, name, description and category; hashCode uses
 * a subset of those fields.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class PayoutCotocoProductEntity implements DatabaseEntity {
    public static final String
            C_PRODUCT_COTOCO_CATEGORY = "productCotocoCategory",
            C_NAME = "name",
            C_CURRENCY = "currency",
            C_VALUE = "value",
            C_UNITS = "units",
            C_DESCRIPTION = "description",
            C_ID_PRODUCT = "idProduct",
            C_ID_OPTION = "idOption",
            C_PRODUCT_IMAGE = "productImage";

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "created")
    private Date created;

    @DatabaseField(columnName = "updated")
    private Date updated;

    @DatabaseField(columnName = C_PRODUCT_IMAGE)
    private String productImage;

    /**
     * Only one row may hold a given product id, whereas idOption below is not unique, so several
     * products may share an option id.
     */
    @DatabaseField(columnName = C_ID_PRODUCT, unique = true)
    private int idProduct;

    @DatabaseField(columnName = C_ID_OPTION)
    private int idOption;

    @DatabaseField(columnName = C_NAME)
    private String name;

    @DatabaseField(columnName = C_CURRENCY)
    private String currency;

    @DatabaseField(columnName = C_UNITS)
    private int units;

    @DatabaseField(columnName = C_VALUE)
    private double value;

    @DatabaseField(columnName = C_DESCRIPTION)
    private String description;

    /**
     * Since the column can be null, a product may exist without a category. foreignAutoRefresh
     * loads the linked category on each read.
     */
    @DatabaseField(columnName = C_PRODUCT_COTOCO_CATEGORY, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PayoutCotocoCategoryEntity productCotocoCategory;

    private PayoutOptionEntity tempOption;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoutCotocoProductEntity that = (PayoutCotocoProductEntity) o;

        // The cheap int checks run first, and the method returns at the first mismatch.
        if (idProduct != that.idProduct) return false;
        if (units != that.units) return false;
        if (value != that.value) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        // The category check uses PayoutCotocoCategoryEntity.equals, so two different category
        // objects with the same name and image count as the same category.
        if (productCotocoCategory != null ? !productCotocoCategory.equals(that.productCotocoCategory) : that.productCotocoCategory != null)
            return false;
        return true;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getIdOption() {
        return idOption;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public String getName() {
        return name;
    }

    public PayoutCotocoCategoryEntity getProductCategory() {
        return productCotocoCategory;
    }

    public String getProductImage() {
        return productImage;
    }

    public PayoutOptionEntity getTempOption() {
        return tempOption;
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
        // Only fields that equals also checks are used here, so equal products always hash alike.
        // XOR mixes the two text hashes without regard to order; a null text counts as 0.
        int result = (name != null ? name.hashCode() : 0) ^ (description != null ? description.hashCode() : 0);
        long temp;
        // The 64-bit pattern of value is folded into 32 bits by XORing its high and low halves.
        // For example, 1.0 has bits 0x3FF0000000000000, which gives 0x3FF00000.
        temp = Double.doubleToLongBits(value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Each further int goes through the multiply-by-31 step, so swapping idProduct and units
        // between two products usually changes the hash.
        result = 31 * result + idProduct;
        result = 31 * result + units;
        return result;

    }


    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setIdOption(int idOption) {
        this.idOption = idOption;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductCategory(PayoutCotocoCategoryEntity productCotocoCategory) {
        this.productCotocoCategory = productCotocoCategory;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setTempOption(PayoutOptionEntity tempOption) {
        this.tempOption = tempOption;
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
        // The category, tempOption and image are not printed, so printing a product never calls
        // its category's toString.
        return "PayoutOptionEntity{" +
                "id=" + id +
                ", created=" + created +
                ", updated=" + updated +
                ", idProduct=" + idProduct +
                "', idOption=" + idOption +
                ", name=" + name +
                ", currency=" + currency +
                ", units=" + units +
                ", value=" + value +
                ", description=" + description +
                '}';
    }
}
