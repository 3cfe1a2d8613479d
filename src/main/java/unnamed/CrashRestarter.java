/*
 * Uncaught-exception handler that logs the crash, tagged "service" when its context is a Service
 * and "other" otherwise, then kills the current process and exits with status 10.
 */
package unnamed;

import android.app.Service;
import android.content.Context;

public final class CrashRestarter implements Thread.UncaughtExceptionHandler {

	private final Context context;

	public CrashRestarter(Context context) {
		this.context = context;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
        String sourceCallerName = "other";
        if (context instanceof Service) {
            sourceCallerName = "service";
        }
        AppLog.error("unhandled Exception, force restart:" + e.getMessage(), sourceCallerName, e, context);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
