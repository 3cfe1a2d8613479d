/*
 * Returns the app's process-wide statics to the state of a new install. It first waits for
 * background work, then clears the backend and account singletons, reloads the database helper and
 * clears both sync-running flags.
 */
package backend;

import android.content.Context;

import de.miralor.applike.databaseutils.DatabaseHelper;

import org.robolectric.util.ReflectionHelpers;

import unnamed.AndroidBackend;
import unnamed.BackendAccount;
import unnamed.GameSyncTask;
import unnamed.WalletSyncTask;

/**
 * The app keeps its backend and its running syncs in statics that outlive a test; each test starts as a new install,
 * once the previous install's background work has ended.
 */
public final class FreshInstall {

    private FreshInstall() {
    }

    public static void reset(Context context) throws Exception {
        // Settling first means no task from the previous test is still running while its
        // singletons and flags are cleared.
        MainLooper.settle();
        ReflectionHelpers.setStaticField(AndroidBackend.class, "instance", null);
        ReflectionHelpers.setStaticField(BackendAccount.class, "instance", null);
        DatabaseHelper.reloadHelper(context);
        GameSyncTask.isTaskRunning = false;
        WalletSyncTask.isTaskRunning = false;
    }
}
