/*
 * Reports whether the app runs as an instant app and caches the answer for one application
 * context. On Android O and later, it calls PackageManager.isInstantApp by reflection. On older
 * versions, it checks whether the instant-apps runtime class can be loaded. The cached value is
 * reused only while the same application context is passed. The method is synchronized, so both
 * static fields change together.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InstantAppDetector {
  private static Context appContext;
  private static Boolean cachedInstantApp;

  public static synchronized boolean isInstantApp(Context context) {
    Context applicationContext = context.getApplicationContext();
    if ((appContext != null) && (cachedInstantApp != null) && (appContext == applicationContext)) {
      return cachedInstantApp;
    }
    cachedInstantApp = null;
    if (PlatformVersion.isAtLeastO()) {
      try {
        Method method = PackageManager.class.getDeclaredMethod("isInstantApp");
        cachedInstantApp = (Boolean) method.invoke(applicationContext.getPackageManager());
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        // A reflection failure counts as not an instant app, and that answer is cached too.
        cachedInstantApp = false;
        appContext = applicationContext;
        return cachedInstantApp;
      }
    } else {
      try {
        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        cachedInstantApp = true;
      } catch (ClassNotFoundException e) {
        cachedInstantApp = false;
        appContext = applicationContext;
        return cachedInstantApp;
      }
    }
    appContext = applicationContext;
    return cachedInstantApp;
  }
}
