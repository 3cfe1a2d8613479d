/*
 * Receives incoming binder transactions for AuthCallbacks and dispatches them to the callback
 * methods a subclass implements. Code 1 reads a typed ProxyResponse and calls onProxyResponse, and
 * code 2 reads a string and calls onMessage. Any other code not taken by the base class returns
 * false, so the transaction counts as unhandled.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

public abstract class AuthCallbacksStub extends BinderStub
    implements AuthCallbacks {

  public AuthCallbacksStub() {
    attachInterface(this, "com.google.android.gms.auth.api.internal.IAuthCallbacks");
  }

  @Override
  public boolean onTransact(int transactionCode, Parcel in, Parcel out, int flags)
      throws RemoteException {
    // Transactions handled by the base class take precedence
    if (handleBaseTransaction(transactionCode, in, out, flags)) {
      return true;
    }
    switch (transactionCode) {
      default:
        return false;
      case 1:
        ProxyResponse response = ParcelUtils.readTypedObject(in, ProxyResponse.CREATOR);
        onProxyResponse(response);
        break;
      case 2:
        String message = in.readString();
        onMessage(message);
        break;
    }
    // Reached only for codes 1 and 2, after the callback returned normally; this writes the
    // success reply header.
    out.writeNoException();
    return true;
  }
}
