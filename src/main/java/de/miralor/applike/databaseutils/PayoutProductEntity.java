/*
 * Maps one gift card product to a database table through ORMLite annotations, with each annotated
 * field stored as a column. Rows are filled through the setters and read back by the ORM, which
 * sets the generated id and the created and updated dates of the DatabaseEntity contract. Reading
 * a row also loads its linked category, because that foreign field is auto-refreshed. Only the
 * category's id is kept in this table. The idProduct column is unique, so it is the natural key
 * that hashCode and equals build on.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A gift card product of a payout option, grouped in a category. Equality compares the backend
 * values, not the category or the image.
 */
@DatabaseTable
public class PayoutProductEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Set by ORMLite when the row is created, so it stays 0 on an instance that was never saved;
     * equals ignores it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * The unique constraint makes the database reject a second row with the same backend product
     * id, so updating a product means reusing its existing row.
     */
    @DatabaseField(columnName = "idProduct", unique = true)
    private int idProduct;
    @DatabaseField
    private int idOption;
    @DatabaseField
    private String legalNotice;
    @DatabaseField
    private int units;
    @DatabaseField
    private double value;
    @DatabaseField
    private String name;
    @DatabaseField
    private String currency;
    @DatabaseField
    private String productImage;
    @DatabaseField
    private String companyName;
    /**
     * PayoutCategoryEntity's product collection names this field.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private PayoutCategoryEntity productCategory;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoutProductEntity that = (PayoutProductEntity) o;

        // Double.compare treats two NaN values as equal and 0.0 as different from -0.0, which
        // keeps equals reflexive where == would not be.
        return idProduct == that.idProduct && idOption == that.idOption && units == that.units
                && Double.compare(value, that.value) == 0 && same(legalNotice, that.legalNotice)
                && same(name, that.name) && same(currency, that.currency) && same(companyName, that.companyName);
    }

    /**
     * Null-safe comparison in which two nulls match and a null never matches a non-null value.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashing only idProduct is consistent with equals, because equal products always share
        // idProduct; products with the same idProduct but other values land in one bucket and are
        // then told apart by equals.
        return idProduct;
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

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public void setIdOption(int idOption) {
        this.idOption = idOption;
    }

    public void setLegalNotice(String legalNotice) {
        this.legalNotice = legalNotice;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    /**
     * @return the company name, "" when unknown (categories sort their products by it)
     */
    public String getCompanyName() {
        // equals compares the stored field, not this result, so a null company name and "" are
        // unequal even though both read back as "".
        return companyName != null ? companyName : "";
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setProductCategory(PayoutCategoryEntity productCategory) {
        this.productCategory = productCategory;
    }

    @Override
    public String toString() {
        // Leaves out the category, so printing a product never walks into its linked rows.
        return "PayoutProductEntity{id=" + id + ", idProduct=" + idProduct + ", name=" + name + ", units=" + units + '}';
    }
}
