package unnamed;

import android.os.IInterface;

/**
 * Receives a single integer status code from the common service.
 */
public abstract interface CommonCallbacks extends IInterface {

  public abstract void onStatusCode(int statusCode);
}
