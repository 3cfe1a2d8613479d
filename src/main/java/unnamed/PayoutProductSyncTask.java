/*
 * Mirrors the backend's list of payout products into the local database on a background thread and
 * then calls the listener on the main thread. Each JSON product becomes a product entity plus its
 * embedded category. Both are upserted in one transaction per product, and changed image names
 * cause the old image files to be removed from storage. After all products are written, stored
 * products missing from the new list are deleted, then categories with no products left. Parse or
 * database errors are logged and end the sync early, but the listener is still told the task
 * finished.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutCategoryEntity;
import de.miralor.applike.databaseutils.PayoutProductEntity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayoutProductSyncTask extends AsyncTask {

    /**
     * A weak reference, so the task does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * May be null; onPostExecute checks it before calling back.
     */
    @Nullable
    private BackendLoader.Callback listener;

    public PayoutProductSyncTask(Context context, BackendLoader.Callback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast succeeds only if the caller passes a JSONArray[]; only its first element is
        // read.
        return syncPayoutProducts((JSONArray[]) params);
    }

    @Override
    protected final void onPostExecute(Object o) {
        // Runs on the main thread after doInBackground. Because errors are caught and logged
        // inside the sync, the listener always gets finished() here, never an error callback.
        if (listener != null) {
            listener.finished();
        }
    }

    /**
     * Returns null in every case. At least one array must be passed, since params[0] is read
     * before any check.
     */
    private Void syncPayoutProducts(JSONArray... params) {
        try {
            final Context context = contextRef.get();
            // Collects each parsed product so the pruning step after the loop can tell which
            // stored products are still offered.
            final JSONArray payoutProducts = params[0];
            // This list is needed so we may later delete outdated payout products.
            List<PayoutProductEntity> productList = new ArrayList<>(payoutProducts.length());

            // Iterate through all payout products
            for (int i = 0; i < payoutProducts.length(); i++) {

                // getJSONObject, getInt, getDouble and getString throw JSONException for a missing
                // or mistyped key. That jumps to the outer catch, which skips the remaining
                // products and the whole deletion pass; products already committed stay.
                final JSONObject productObj = payoutProducts.getJSONObject(i);

                // Parse payout child (product) object
                final PayoutProductEntity productEntity = new PayoutProductEntity();

                // Extract the product id
                productEntity.setIdProduct(productObj.getInt("id"));

                // Extract the option id to relate that product to its parent option
                productEntity.setIdOption(productObj.getInt("payout_option_id"));

                // Extract legal text (if existent)
                productEntity.setLegalNotice(productObj.optString("legal_text"));

                // Extract units, value, name and currency attributes
                productEntity.setUnits(productObj.getInt("units"));
                productEntity.setValue(productObj.getDouble("value"));
                productEntity.setName(productObj.getString("name"));
                productEntity.setCurrency(productObj.getString("currency"));

                // Extract and set image filename
                productEntity.setProductImage(productObj.getString("image").substring(productObj.getString("image").lastIndexOf("/") + 1));

                // Get company's name
                JSONObject tempObj = productObj.getJSONObject("company");
                // The company object is required, and only its name is stored on the product.
                productEntity.setCompanyName(tempObj.getString("name"));

                // Create and extract the product's category
                tempObj = productObj.getJSONObject("category");

                // A fresh category is built for every product, so products sharing a category id
                // repeat it. The first insert creates the row and later ones find it as existing.
                final PayoutCategoryEntity category = new PayoutCategoryEntity();
                category.setName(tempObj.getString("name"));
                category.setCategoryId(tempObj.getInt("id"));
                category.setCategoryImage(tempObj.getString("image").substring(tempObj.getString("image").lastIndexOf("/") + 1));

                // Write into Database ---------------------------------------------------------
                TransactionManager.callInTransaction(DatabaseHelper.getHelper(context)
                        .getConnectionSource(), new Callable<Void>() {
                    // Runs inside a single transaction per product, so its category and product
                    // writes commit or roll back together; products from earlier iterations stay
                    // committed if a later one fails.
                    @Override
                    public Void call() throws SQLException, JSONException {

                        // first of all, update category list
                        PayoutCategoryEntity existingCategory;
                        // Categories are matched by the backend id, not the local primary key.
                        existingCategory = DatabaseHelper.getHelper(context)
                                .getPayoutCategoryDao()
                                .queryBuilder()
                                .where().eq("categoryId", category.getCategoryId())
                                .queryForFirst();

                        // Category unknown locally: an empty foreign collection is assigned before
                        // create so the new row's product collection is not null.
                        if (existingCategory == null) {
                            // Insert new category

                            DatabaseHelper.getHelper(context)
                                    .getPayoutCategoryDao()
                                    .assignEmptyForeignCollection(category, "categoryProduct");

                            DatabaseHelper.getHelper(context)
                                    .getPayoutCategoryDao()
                                    .create(category);

                        } else {

                            // Only name and updated date are copied onto the stored row, so the
                            // stored row keeps its own primary key.
                            if (!existingCategory.equals(category)) {
                                // Update category
                                existingCategory.setUpdated(new Date());
                                existingCategory.setName(category.getName());

                                DatabaseHelper.getHelper(context)
                                        .getPayoutCategoryDao()
                                        .update(existingCategory);
                            }

                            // The image is swapped only when both names are set and differ. Stored
                            // "c1.png" and new "c2.png" delete c1.png from storage and save
                            // c2.png.
                            if (existingCategory.getCategoryImage() != null) {
                                if (category.getCategoryImage() != null && !category.getCategoryImage().equals(existingCategory.getCategoryImage())) {
                                    ImageFiles.deleteOnStorage(context, existingCategory.getCategoryImage());
                                    // Change the category image location
                                    existingCategory.setCategoryImage(category.getCategoryImage());
                                    DatabaseHelper.getHelper(context)
                                            .getPayoutCategoryDao()
                                            .update(existingCategory);
                                }
                            }
                        }

                        // Check for existing payout product
                        PayoutProductEntity existingProduct = DatabaseHelper.getHelper(context)
                                .getPayoutProductDao()
                                .queryBuilder()
                                .where().eq("idProduct", productEntity.getIdProduct())
                                .queryForFirst();

                        // Get current category (as it may have changed)
                        PayoutCategoryEntity currentCategory = DatabaseHelper.getHelper(context)
                                .getPayoutCategoryDao()
                                .queryBuilder()
                                .where().eq("categoryId", category.getCategoryId())
                                .queryForFirst();


                        // No product with this backend id yet: insert with both timestamps set
                        // now.
                        if (existingProduct == null) {
                            // insert
                            existingProduct = productEntity;
                            productEntity.setCreated(new Date());
                            productEntity.setUpdated(new Date());
                            // Uses the category re-read just above, so the product points at the
                            // stored row, whether it was newly created or already present.
                            productEntity.setProductCategory(currentCategory);

                            DatabaseHelper.getHelper(context)
                                    .getPayoutProductDao()
                                    .create(productEntity);

                        } else {
                            // Compare entities
                            if (!productEntity.equals(existingProduct)) {
                                // Update
                                productEntity.setId(existingProduct.getId());
                                productEntity.setUpdated(new Date());
                                productEntity.setProductCategory(currentCategory);

                                // update() finds the stored row through the local id copied from
                                // existingProduct just above.
                                DatabaseHelper.getHelper(context).getPayoutProductDao()
                                        .update(productEntity);
                            }
                        }

                        // Extract and set image filename
                        String productImage = productObj.getString("image").substring(productObj.getString("image").lastIndexOf("/") + 1);
                        productEntity.setProductImage(productImage);

                        // The old file is deleted only when a non-empty stored name differs from
                        // the new one. Stored "p1.png" with new "p2.png" deletes p1.png; an empty
                        // stored name just takes the new one.
                        if (existingProduct.getProductImage() != null && !existingProduct.getProductImage().isEmpty()) {

                            // Only delete the old file if the image name changed
                            if (!existingProduct.getProductImage().equals(productImage)) {

                                ImageFiles.deleteOnStorage(context, existingProduct.getProductImage(), true);
                                // Change the product image location
                                existingProduct.setProductImage(productImage);
                            }
                        } else {

                            // Empty image, so add a new image
                            existingProduct.setProductImage(productImage);
                        }
                        // The list is filled from inside the transaction callback. Later
                        // membership tests use the entities' equals.
                        productList.add(productEntity);
                        return null;
                    }
                });
            }

            // Now delete everything what's left

            List<PayoutCategoryEntity> categories = DatabaseHelper.getHelper(context).getPayoutCategoryDao().queryForAll();

            // Delete payout products
            List<PayoutProductEntity> existingProducts = DatabaseHelper.getHelper(context).getPayoutProductDao().queryForAll();
            // Each stored product not equal to any product parsed in this run is deleted along
            // with its image file. Example: stored ids 1, 2 and 3 with a response holding 1 and 3
            // delete product 2.
            for (PayoutProductEntity existingProduct : existingProducts) {
                if (!productList.contains(existingProduct)) {
                    if (existingProduct.getProductImage() != null) {
                        ImageFiles.deleteOnStorage(context, existingProduct.getProductImage());
                    }
                    DatabaseHelper.getHelper(context).getPayoutProductDao().delete(existingProduct);
                }
            }

            // Payout categories without payout products are deleted.
            for (PayoutCategoryEntity category : categories) {
                // Categories are read before the product deletions above; any whose product
                // collection is empty is removed along with its image file.
                if (category.getPayoutProducts().isEmpty()) {
                    if (category.getCategoryImage() != null) {
                        ImageFiles.deleteOnStorage(context, category.getCategoryImage());
                    }
                    DatabaseHelper.getHelper(context).getPayoutCategoryDao().delete(category);
                }
            }

        } catch (JSONException e) {
            // Both handlers only log; the method still returns null, so onPostExecute reports
            // finished.
            AppLog.error("An error occurred while parsing the JSONObject with payout products: ", e, contextRef.get());
        } catch (SQLException e) {
            AppLog.error("An error in the database while getting payout products: ", e, contextRef.get());
        }

        return null;
    }

}
