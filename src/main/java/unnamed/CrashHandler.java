/*
 * Logs an uncaught throwable, starts the crash screen and then kills the current process. The
 * order matters, because the intent has to be sent before the process dies.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import de.miralor.applike.activities.CrashActivity;

/**
 * Uncaught-exception handler of the screens: logs the exception, opens {@link CrashActivity} in a
 * new task and ends the crashed process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppLog.error("unhandled Exception, show crash screen: " + throwable.getMessage(), throwable, context);
        Intent intent = new Intent(context, CrashActivity.class);
        // NEW_TASK allows the start from a context that is not an activity. CLEAR_TASK removes the
        // old activities of that task, so only the crash screen remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
