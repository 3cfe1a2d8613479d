/*
 * Binder interface that starts an operation whose outcome comes back through CommonCallbacks.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface CommonService extends IInterface {
  void startOperation(CommonCallbacks callback) throws RemoteException;
}
