/*
 * Holds a payout category whose categoryId is a unique string. It owns a lazily read ORMLite
 * collection of PayoutCotocoProductEntity rows joined through the product's
 * C_PRODUCT_COTOCO_CATEGORY column. getPayoutCotocoProducts copies that collection into a new
 * list, closes the cursor and returns the products in ascending units as a read-only list.
 * Equality compares name and image, while hashing uses only name.
 */
package de.miralor.applike.databaseutils;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.AppLog;

public class PayoutCotocoCategoryEntity implements DatabaseEntity {
    public static final String
            C_CATEGORY_PRODUCT_COTOCO = "categoryProductCotoco",
            C_NAME = "name",
            C_CATEGORY_IMAGE = "categoryImage",
            C_CATEGORY_ID = "categoryId";
    /**
     * Because foreignFieldName reuses the product's column constant, this link stays correct if
     * that constant changes. The collection is lazy, so each iteration queries the database.
     */
    @ForeignCollectionField(columnName = C_CATEGORY_PRODUCT_COTOCO,
            foreignFieldName = PayoutCotocoProductEntity.C_PRODUCT_COTOCO_CATEGORY)
    private BaseForeignCollection<PayoutCotocoProductEntity, Integer> categoryCotocoProducts;
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "created")
    private Date created;
    @DatabaseField(columnName = "updated")
    private Date updated;
    @DatabaseField(columnName = C_NAME)
    private String name;
    @DatabaseField(columnName = C_CATEGORY_IMAGE)
    private String categoryImage;
    /**
     * The id is text, unlike the int id of PayoutCategoryEntity; the unique constraint rejects a
     * second row with the same string.
     */
    @DatabaseField(columnName = C_CATEGORY_ID, unique = true)
    private String categoryId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoutCotocoCategoryEntity that = (PayoutCotocoCategoryEntity) o;

        // Both name and image must match; id, categoryId and dates are not compared.
        return (categoryImage != null ? categoryImage.equals(that.categoryImage) : that.categoryImage == null)
                && (name != null ? name.equals(that.name) : that.name == null);
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Nullable
    public String getCategoryImage() {
        return categoryImage;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * @return Name of the category
     */
    public String getName() {
        return name;
    }

    /**
     * @return All products from this category
     */
    public List<PayoutCotocoProductEntity> getPayoutCotocoProducts() {
        final List<PayoutCotocoProductEntity> products = new ArrayList<>();
        if (categoryCotocoProducts != null) {
            // The cursor is read to the end and then closed. A null collection skips loading and
            // yields an empty list.
            CloseableIterator<PayoutCotocoProductEntity> iterator = categoryCotocoProducts.closeableIterator();
            while (iterator.hasNext()) {
                products.add(iterator.next());
            }

            try {
                iterator.close();
            } catch (IOException ex) {
                AppLog.error("Could not close iterator: ", ex);
            }
        }

        // Sort by units
        Collections.sort(products, new Comparator<PayoutCotocoProductEntity>() {
            @Override
            public int compare(PayoutCotocoProductEntity lhs, PayoutCotocoProductEntity rhs) {
                // Equal units keep their read order, since Collections.sort is stable. For
                // example, units 10, 2, 10 come out as 2, 10, 10, with the two tens in their
                // original order.
                return lhs.getUnits() < rhs.getUnits() ? -1
                        : lhs.getUnits() > rhs.getUnits() ? 1
                        : 0;
            }
        });


        // Each call returns a new read-only list built from the database.
        return Collections.unmodifiableList(products);
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public int hashCode() {
        // Using name alone keeps equal categories, which always have equal names, on the same
        // hash.
        return name != null ? name.hashCode() : 0;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        return "PayoutCotocoCategoryEntity{" +
                "id=" + id +
                ", created=" + created +
                ", updated=" + updated +
                ", name='" + name +
                ", categoryImage='" + categoryImage +
                '}';
    }
}
