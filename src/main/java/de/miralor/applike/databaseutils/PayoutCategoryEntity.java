/*
 * Represents a payout category row that owns a lazily read ORMLite collection of payout products,
 * linked back through the product's productCategory field. getPayoutProducts copies that
 * collection into a new list, closes the database iterator and returns the products sorted by
 * company name and then units, as a read-only list. addPayoutProduct and setPayoutProduct both
 * append to the same collection. Equality uses name and image, while hashing uses name alone.
 */
package de.miralor.applike.databaseutils;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.AppLog;

@DatabaseTable
public class PayoutCategoryEntity implements DatabaseEntity {
    public static final String
            C_CATEGORY_PRODUCT = "categoryProduct",
            C_NAME = "name",
            C_CATEGORY_IMAGE = "categoryImage",
            C_CATEGORY_ID = "categoryId";
    /**
     * The collection is not eager, so ORMLite queries the products each time it is iterated
     * instead of when the category is loaded.
     */
    @ForeignCollectionField(columnName = C_CATEGORY_PRODUCT,
            foreignFieldName = "productCategory")
    private BaseForeignCollection<PayoutProductEntity, Integer> categoryProducts;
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
     * This value is not generated, so a category saved without setCategoryId gets 0, and the
     * unique constraint then allows only one such row.
     */
    @DatabaseField(columnName = C_CATEGORY_ID, unique = true)
    private int categoryId;

    /**
     * For an ORMLite foreign collection, add also inserts the product row. The collection must
     * already be set on this object, or the call throws a NullPointerException.
     */
    public void addPayoutProduct(PayoutProductEntity payoutProduct) {
        this.categoryProducts.add(payoutProduct);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoutCategoryEntity that = (PayoutCategoryEntity) o;

        // equals needs both name and image to match, while hashCode uses only name; objects that
        // are equal still always share a hash.
        return (categoryImage != null ? categoryImage.equals(that.categoryImage) : that.categoryImage == null)
                && (name != null ? name.equals(that.name) : that.name == null);
    }

    public int getCategoryId() {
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
    public List<PayoutProductEntity> getPayoutProducts() {
        final List<PayoutProductEntity> products = new ArrayList<>();
        if (categoryProducts != null) {
            // The iterator holds an open database cursor. It is read to the end first and then
            // closed, so the query's resources are released. When categoryProducts is null,
            // nothing is loaded and the result is an empty list.
            CloseableIterator<PayoutProductEntity> iterator = categoryProducts.closeableIterator();
            while (iterator.hasNext()) {
                products.add(iterator.next());
            }

            try {
                iterator.close();
            } catch (IOException ex) {
                AppLog.error("Could not close iterator: ", ex);
            }
        }

        // Sort by units and by company name
        Collections.sort(products, new Comparator<PayoutProductEntity>() {
            @Override
            public int compare(PayoutProductEntity lhs, PayoutProductEntity rhs) {
                // This compares the units rather than subtracting them, which gives ascending
                // units with no int overflow.
                return lhs.getUnits() < rhs.getUnits() ? -1
                        : lhs.getUnits() > rhs.getUnits() ? 1
                        : 0;
            }
        });
        // Collections.sort is stable, so this pass by company name keeps the earlier units order
        // within each company. For example, (B,5),(A,10),(A,2) becomes (A,2),(A,10),(B,5). Every
        // product needs a non-null company name, because compareTo is called on both sides.
        Collections.sort(products, new Comparator<PayoutProductEntity>() {
            @Override
            public int compare(PayoutProductEntity lhs, PayoutProductEntity rhs) {
                return lhs.getCompanyName().compareTo(rhs.getCompanyName());
            }
        });


        // Each call builds a new list from the database, and callers can't add to or remove from
        // the returned list.
        return Collections.unmodifiableList(products);
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public void setCategoryId(int categoryId) {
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


    /**
     * Like addPayoutProduct, this appends the product; it does not replace the existing ones.
     */
    public void setPayoutProduct(PayoutProductEntity payoutProduct) {
        this.categoryProducts.add(payoutProduct);
    }


    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        return "PayoutCategoryEntity{" +
                "id=" + id +
                ", created=" + created +
                ", updated=" + updated +
                ", name='" + name +
                ", categoryImage='" + categoryImage +
                '}';
    }
}
