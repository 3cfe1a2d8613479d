/*
 * Receives binder transactions for CommonCallbacks. Transaction code 1 carries one int, which is
 * passed to onStatusCode. Any other code not taken by the base class returns false and is treated
 * as unhandled.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class CommonCallbacksStub extends BinderStub
    implements CommonCallbacks {

  public CommonCallbacksStub() {
    attachInterface(this, "com.google.android.gms.common.internal.service.ICommonCallbacks");
  }

  @Override
  public boolean onTransact(int transactionCode, Parcel in, Parcel out, int flags)
      throws RemoteException {
    // Transactions handled by the base class take precedence
    if (handleBaseTransaction(transactionCode, in, out, flags)) {
      return true;
    }
    if (transactionCode == 1) {
      int statusCode = in.readInt();
      onStatusCode(statusCode);
      // Written only after onStatusCode returns normally, so the reply reports success.
      out.writeNoException();
      return true;
    }
    return false;
  }
}
