/*
 * Mirrors a JSON array of payout products into the local database on a background thread, then
 * removes stored products and categories that the array no longer covers. doInBackground walks the
 * array once; for each product it builds a product and a category entity from the JSON and writes
 * both in their own transaction. The category is upserted first so the product can link to its
 * stored row. After the loop, stored products missing from the parsed list are deleted with their
 * image files, then categories left without products. onPostExecute notifies the optional listener
 * once doInBackground returns, also after a logged error.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutCotocoCategoryEntity;
import de.miralor.applike.databaseutils.PayoutCotocoProductEntity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CotocoProductsSyncTask extends AsyncTask<JSONArray, Void, Void> {
    /**
     * Held weakly so a pending task does not keep the Context alive; get() returns null once the
     * Context has been collected.
     */
    private WeakReference<Context> contextRef;
    @Nullable
    private BackendLoader.Callback listener;

    public CotocoProductsSyncTask(Context context, @Nullable BackendLoader.Callback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(JSONArray... arrayProducts) {
        try {
            // Only the first argument is read, and any further arrays passed to execute are
            // ignored.
            final JSONArray products = arrayProducts[0];
            final Context context = contextRef.get();
            // Collects every entry handled in this run; the cleanup pass below keeps only stored
            // products that equal one of them.
            List<PayoutCotocoProductEntity> payoutProducts = new ArrayList<>(products.length());

            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);

                final PayoutCotocoProductEntity payoutEntry = new PayoutCotocoProductEntity();
                payoutEntry.setIdProduct(product.getInt("id"));
                payoutEntry.setIdOption(product.getInt("payout_option_id"));
                payoutEntry.setUnits(product.getInt("units"));
                payoutEntry.setValue(product.getDouble("value"));
                payoutEntry.setName(product.getString("name"));
                payoutEntry.setDescription(product.getString("description"));
                payoutEntry.setCurrency(product.getString("currency"));
                // Keeps only the file name after the last slash, e.g. "img/p12.png" gives
                // "p12.png"; a value with no slash gives lastIndexOf -1, so substring(0) keeps the
                // whole string.
                payoutEntry.setProductImage(product.getString("image").substring(product.getString("image").lastIndexOf("/") + 1));

                // An empty categories array makes getJSONObject(0) throw JSONException, which ends
                // the whole run in the outer catch, so later products and both cleanup passes are
                // skipped.
                JSONArray categories = product.getJSONArray("categories");
                JSONObject productCategory = categories.getJSONObject(0); // only the first category is used
                final PayoutCotocoCategoryEntity payoutCategory = new PayoutCotocoCategoryEntity();
                payoutCategory.setName(productCategory.getString("name"));
                payoutCategory.setCategoryId(productCategory.getString("id"));
                payoutCategory.setCategoryImage(productCategory.getString("image").substring(productCategory.getString("image").lastIndexOf("/") + 1));

                // Now handle the insertion
                TransactionManager.callInTransaction(DatabaseHelper.getHelper(context).getConnectionSource(),
                        new Callable<Void>() {
                            // One transaction per product: a SQLException rolls back only this
                            // product's category and product writes, but it still leaves the loop
                            // through the outer catch and skips the remaining products.
                            @Override
                            public Void call() throws SQLException, JSONException {
                                // Category handling
                                PayoutCotocoCategoryEntity category = DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().queryBuilder().where().eq("categoryId", payoutCategory.getCategoryId())
                                        .queryForFirst();
                                if (category == null) {
                                    // new category: create it with an empty product collection
                                    DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().assignEmptyForeignCollection(payoutCategory, "categoryProductCotoco");
                                    DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().create(payoutCategory);
                                } else {
                                    // When the stored category differs by equals, only its name
                                    // and update date are taken from the feed; the image is
                                    // handled separately below so the old file can be deleted.
                                    if (!category.equals(payoutCategory)) {
                                        category.setUpdated(new Date());
                                        category.setName(payoutCategory.getName());
                                        DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().update(category);
                                    }

                                    String imageOldCategory = category.getCategoryImage();
                                    String imageNewCategory = payoutCategory.getCategoryImage();

                                    // Image replacement needs both names; if either is null the
                                    // stored image stays. Example: stored "cat1.png", feed
                                    // "cat2.png" gives deletion of cat1.png from storage and a row
                                    // update to cat2.png.
                                    if (imageOldCategory != null && imageNewCategory != null) {
                                        boolean needNewProductImage = !imageNewCategory.equals(imageOldCategory);
                                        if (needNewProductImage) {
                                            ImageFiles.deleteOnStorage(context, category.getCategoryImage());
                                            category.setCategoryImage(payoutCategory.getCategoryImage());
                                            DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().update(category);
                                        }
                                    }
                                }

                                // Product handling
                                PayoutCotocoProductEntity dbProduct = DatabaseHelper.getHelper(context).getPayoutCotocoProductDao().queryBuilder().where().eq("idProduct", payoutEntry.getIdProduct())
                                        .queryForFirst();
                                // Read back by categoryId after the upsert so the product
                                // references the stored row, both for a category created just
                                // above and for an existing one.
                                PayoutCotocoCategoryEntity productCategory = DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().queryBuilder().where().eq("categoryId", payoutCategory.getCategoryId())
                                        .queryForFirst();

                                // A new product is stored as payoutEntry itself, with created and
                                // updated set to now.
                                if (dbProduct == null) {
                                    dbProduct = payoutEntry;
                                    dbProduct.setCreated(new Date());
                                    dbProduct.setUpdated(new Date());
                                    dbProduct.setProductCategory(productCategory);

                                    DatabaseHelper.getHelper(context).getPayoutCotocoProductDao().create(dbProduct);
                                } else if (!payoutEntry.equals(dbProduct)) {
                                    // For a changed product, payoutEntry takes over the stored id
                                    // so update() overwrites that row; an unchanged product causes
                                    // no write at all.
                                    payoutEntry.setId(dbProduct.getId());
                                    payoutEntry.setUpdated(new Date());
                                    payoutEntry.setProductCategory(productCategory);

                                    DatabaseHelper.getHelper(context).getPayoutCotocoProductDao().update(payoutEntry);
                                }

                                String newPicName = product.getString("image").substring(product.getString("image").lastIndexOf("/") + 1);
                                payoutEntry.setProductImage(newPicName);

                                // For a new product dbProduct is payoutEntry, whose image was just
                                // set to newPicName, so the names match and no file is deleted;
                                // for a stored product a differing name removes the old file from
                                // storage.
                                String oldPicName = dbProduct.getProductImage();
                                if (oldPicName == null || oldPicName.isEmpty()) {
                                    dbProduct.setProductImage(newPicName);
                                } else {
                                    boolean needNewProductImage = !newPicName.equals(oldPicName);
                                    if (needNewProductImage) {
                                        ImageFiles.deleteOnStorage(context, oldPicName, true);
                                        dbProduct.setProductImage(newPicName);
                                    }
                                }
                                return null;
                            }
                        }
                );
                payoutProducts.add(payoutEntry);
            }

            // Now go through all current products and removed categories
            List<PayoutCotocoProductEntity> productCotocos = DatabaseHelper.getHelper(context).getPayoutCotocoProductDao().queryForAll();
            // Relies on the entity's equals: a stored row is deleted, together with its image
            // file, unless it equals one of the entries written above.
            for (PayoutCotocoProductEntity productCotoco : productCotocos) {
                if (!payoutProducts.contains(productCotoco)) {
                    if (productCotoco.getProductImage() != null)
                        ImageFiles.deleteOnStorage(context, productCotoco.getProductImage());
                    DatabaseHelper.getHelper(context).getPayoutCotocoProductDao().delete(productCotoco);
                }
            }

            List<PayoutCotocoCategoryEntity> categories = DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().queryForAll();
            // Runs after product deletion so categories emptied by it are removed too; emptiness
            // is read from each category's foreign product collection.
            for (PayoutCotocoCategoryEntity cotocoCategory : categories) {
                if (cotocoCategory.getPayoutCotocoProducts().isEmpty()) {
                    if (cotocoCategory.getCategoryImage() != null)
                        ImageFiles.deleteOnStorage(context, cotocoCategory.getCategoryImage());
                    DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().delete(cotocoCategory);
                }
            }
        } catch (JSONException exc) {
            // A parsing error stops the run at the failing product: products handled before it
            // stay stored, and neither cleanup pass runs.
            AppLog.error("An error occurred while parsing the JSONObject with payout products of type cotoco: ", exc, contextRef.get());
        } catch (SQLException exc) {
            AppLog.error("An error in the database while getting payout products of type cotoco: ", exc, contextRef.get());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground, which catches its JSON and SQL errors
        // itself, so finished() is also called after those failures.
        if (listener != null)
            listener.finished();
    }
}
