package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InstantAppDetector {
  private static Context appContext;
  private static Boolean cachedInstantApp;

  /**
   * Synchronized so the two static cache fields change together.
   */
  public static synchronized boolean isInstantApp(Context paramContext) {
    Context localContext = paramContext.getApplicationContext();
    // A different application context discards the cached answer and recomputes it.
    if ((appContext != null) && (cachedInstantApp != null) && (appContext == localContext)) {
      return cachedInstantApp;
    }
    cachedInstantApp = null;
    // From O the platform method is called by reflection. Any reflective failure counts as not
    // instant and is cached.
    if (PlatformVersion.isAtLeastO()) {
      try {
        Method localMethod = PackageManager.class.getDeclaredMethod("isInstantApp", new Class[0]);
        cachedInstantApp = (Boolean) localMethod.invoke(localContext.getPackageManager(), new Object[0]);
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException localNoSuchMethodException) {
        cachedInstantApp = Boolean.valueOf(false);
        appContext = localContext;
        return cachedInstantApp;
      }
    } else {
      // Before O, the app counts as instant only when its class loader can load this runtime
      // class.
      try {
        paramContext.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        cachedInstantApp = Boolean.valueOf(true);
      } catch (ClassNotFoundException localClassNotFoundException) {
        cachedInstantApp = Boolean.valueOf(false);
        appContext = localContext;
        return cachedInstantApp;
      }
    }
    appContext = localContext;
    return cachedInstantApp;
  }
}
