/*
 * Mirrors the backend's payout types and payout options into the local database on a background
 * thread, then calls the listener on the main thread. One payload object holds a "types" array and
 * an "options" array. All types are upserted first and then all options, each entry in its own
 * transaction, with old image files deleted when an image name changes. Once both loops are done,
 * stored types and options missing from the payload are deleted together with their images. Parse
 * and database errors are logged, end the sync early and still lead to finished().
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.databaseutils.PayoutTypeEntity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayoutTypeSyncTask extends AsyncTask {

    /**
     * A weak reference, so the task does not keep the context alive; it reads null once the
     * context is collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Checked for null before use in onPostExecute.
     */
    private BackendLoader.Callback listener;

    public PayoutTypeSyncTask(Context context, BackendLoader.Callback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast requires the caller to pass a JSONObject[]; only its first element is used.
        return syncPayoutTypes((JSONObject[]) params);
    }

    @Override
    protected final void onPostExecute(Object o) {
        // Reached after every run, including failed ones, because the sync catches its own errors.
        if (listener != null) {
            listener.finished();
        }
    }

    /**
     * Always returns null. The order is fixed: types, then options, then deletion of obsolete
     * types, then of obsolete options.
     */
    private Void syncPayoutTypes(final JSONObject... params) {
        try {

            final Context context = contextRef.get();

            // First object of params always contains the payload we want to store in the local
            // database
            final JSONObject payload = params[0];

            // Correctly extract the JSONArrays, which contain the payout types and options
            final JSONArray payoutTypes = payload.getJSONArray("types");
            // Both keys are required; if either is missing, JSONException ends the sync before
            // anything is written.
            final JSONArray payoutOptions = payload.getJSONArray("options");

            // These lists are needed so we may later delete outdated payout types and
            // options.
            final List<PayoutTypeEntity> typeList = new ArrayList<>(payoutTypes.length());
            // Filled during the upserts and used afterwards to decide which stored rows are
            // obsolete, through the entities' equals.
            final List<PayoutOptionEntity> optionList = new ArrayList<>(payoutOptions.length());

            // Iterate through types
            for (int i = 0; i < payoutTypes.length(); i++) {

                // A malformed entry throws JSONException to the outer catch, skipping the
                // remaining entries and both deletion passes, while earlier transactions stay
                // committed.
                final JSONObject typeObj = payoutTypes.getJSONObject(i);

                // Parse entity
                final PayoutTypeEntity typeEntity = new PayoutTypeEntity();

                typeEntity.setName(typeObj.getString("name"));
                typeEntity.setDescription(typeObj.getString("description"));
                typeEntity.setIdType(typeObj.getInt("id"));
                typeEntity.setMode(typeObj.getString("mode"));

                // Extract image file name from url
                String image = typeObj.getString("image");
                // Keeps the file name after the last slash, e.g. "types/t1.png" gives "t1.png";
                // with no slash the whole string is kept.
                image = image.substring(image.lastIndexOf("/") + 1);
                typeEntity.setTypeImage(image);

                // Missing or non-boolean promotion_active throws JSONException like the other
                // required fields.
                typeEntity.setPromoted(typeObj.getBoolean("promotion_active"));

                // Final object for later usage
                final String fImage = image;

                // Writing to Database Logic ----------------------------------------------
                TransactionManager.callInTransaction(DatabaseHelper.getHelper(contextRef.get())
                        .getConnectionSource(), new Callable<Void>() {
                    // One transaction per type, matched by the backend id.
                    @Override
                    public Void call() throws SQLException {

                        // Look for existing type (by comparing the ID on backend site)
                        PayoutTypeEntity existingType = DatabaseHelper.getHelper(context)
                                .getPayoutTypeDao()
                                .queryBuilder()
                                .where().eq("idType", typeEntity.getIdType())
                                .queryForFirst();

                        // New type: only created is set before insert.
                        if (existingType == null) {

                            // insert
                            typeEntity.setCreated(new Date());
                            DatabaseHelper.getHelper(context)
                                    .getPayoutTypeDao()
                                    .create(typeEntity);

                        } else {

                            // check existing type
                            if (!typeEntity.equals(existingType)) {
                                // Update the type
                                typeEntity.setId(existingType.getId());
                                // The created date is carried over from the stored row so an
                                // update does not reset it.
                                typeEntity.setCreated(existingType.getCreated());
                                typeEntity.setUpdated(new Date());
                                // update() targets the row through the local id copied from
                                // existingType, and keeps its created date.
                                DatabaseHelper.getHelper(context)
                                        .getPayoutTypeDao()
                                        .update(typeEntity);

                                // Only delete old image, if the new one is different
                                if (existingType.getTypeImage() != null
                                        && !existingType.getTypeImage().equals(fImage)) {
                                    // The old file is deleted only when the stored name is set and
                                    // differs, e.g. stored "t1.png" and new "t2.png" remove
                                    // t1.png.
                                    ImageFiles.deleteOnStorage(context, existingType.getTypeImage(), true);
                                    // Keep the new image name on the type entity
                                    typeEntity.setTypeImage(fImage);
                                }
                            }

                        }

                        // Types that are equal to the stored one are added as well, so they
                        // survive the deletion pass.
                        typeList.add(typeEntity);
                        return null;
                    }
                });
            }

            // Iterate through options
            for (int i = 0; i < payoutOptions.length(); i++) {

                // type_id ties the option to its parent type by backend id; every field read here
                // is required.
                final JSONObject optionObj = payoutOptions.getJSONObject(i);

                // Parse entity
                final PayoutOptionEntity optionEntity = new PayoutOptionEntity();

                optionEntity.setName(optionObj.getString("name"));
                optionEntity.setUnits(optionObj.getInt("units"));
                optionEntity.setValue(optionObj.getDouble("value"));
                optionEntity.setCurrency(optionObj.getString("currency"));
                optionEntity.setIdOption(optionObj.getInt("id"));
                optionEntity.setIdType(optionObj.getInt("type_id"));

                // Extract image
                String image = optionObj.getString("image");
                image = image.substring(image.lastIndexOf("/") + 1);
                optionEntity.setOptionImage(image);
                // final image for later usage
                final String fImage = image;

                // Writing to Database Logic ---------------------------------------------
                TransactionManager.callInTransaction(DatabaseHelper.getHelper(context)
                        .getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {

                        PayoutOptionEntity existingOption = DatabaseHelper.getHelper(context)
                                .getPayoutOptionDao()
                                .queryBuilder()
                                .where().eq("idOption", optionEntity.getIdOption())
                                .queryForFirst();

                        // New option: inserted with only created set.
                        if (existingOption == null) {
                            // insert
                            optionEntity.setCreated(new Date());
                            DatabaseHelper.getHelper(context)
                                    .getPayoutOptionDao()
                                    .create(optionEntity);

                            // In this case, do not delete existing images
                            if (fImage != null && !fImage.isEmpty()) {
                                optionEntity.setOptionImage(fImage);
                            }
                        } else {
                            // Image handling on update has three cases. A new non-empty name that
                            // differs deletes the old file and keeps the new name. An empty new
                            // name keeps the stored name ("o1.png" stays). An equal name keeps the
                            // parsed one.
                            if (!optionEntity.equals(existingOption)) {
                                // Update
                                optionEntity.setId(existingOption.getId());
                                optionEntity.setCreated(existingOption.getCreated());
                                optionEntity.setUpdated(new Date());

                                // If both images differ and fImage is not empty, delete
                                if (existingOption.getOptionImage() != null && !fImage.isEmpty() && !existingOption.getOptionImage().equals(fImage)) {
                                    ImageFiles.deleteOnStorage(context, existingOption.getOptionImage(), true);
                                    optionEntity.setOptionImage(fImage);
                                } else if (fImage.isEmpty()) {
                                    optionEntity.setOptionImage(existingOption.getOptionImage());
                                }

                                // Written after the image decision above, so the chosen image name
                                // is stored with the other fields.
                                DatabaseHelper.getHelper(context)
                                        .getPayoutOptionDao()
                                        .update(optionEntity);
                            }
                        }

                        // Added whether inserted, updated or unchanged, so each option in the
                        // payload escapes deletion.
                        optionList.add(optionEntity);
                        return null;
                    }
                });
            }

            // After, adding and updating existing data sets, it is time to delete old obsolete sets

            // Delete obsolete types
            List<PayoutTypeEntity> existingTypes = DatabaseHelper.getHelper(context).getPayoutTypeDao().queryForAll();
            // Each stored type not equal to a type parsed in this run is deleted with its image
            // file. Example: stored types 1 and 2 with a payload holding only 1 remove type 2.
            for (PayoutTypeEntity existingType : existingTypes) {
                if (!typeList.contains(existingType)) {
                    if (existingType.getTypeImage() != null) {
                        ImageFiles.deleteOnStorage(context, existingType.getTypeImage(), true);
                    }
                    DatabaseHelper.getHelper(context).getPayoutTypeDao().delete(existingType);
                }
            }

            // Delete obsolete options
            List<PayoutOptionEntity> existingOptions = DatabaseHelper.getHelper(context).getPayoutOptionDao().queryForAll();
            // Options are pruned only after the types, using the same equals-based membership
            // test.
            for (PayoutOptionEntity existingOption : existingOptions) {
                if (!optionList.contains(existingOption)) {
                    if (existingOption.getOptionImage() != null) {
                        ImageFiles.deleteOnStorage(context, existingOption.getOptionImage(), true);
                    }
                    DatabaseHelper.getHelper(context).getPayoutOptionDao().delete(existingOption);
                }
            }

        } catch (JSONException e) {
            // Logging only; the method returns null and the listener still gets finished().
            AppLog.error("An error occurred while parsing the JSONObject with PayoutTypes: ", e, contextRef.get());
        } catch (SQLException e) {
            AppLog.error("An error in the database while getting payout types: ", e, contextRef.get());
        }

        return null;
    }

}
