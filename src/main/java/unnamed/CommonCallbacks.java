/*
 * Binder callback interface that reports a single integer status code.
 */
package unnamed;

import android.os.IInterface;

public interface CommonCallbacks extends IInterface {

  void onStatusCode(int statusCode);
}
