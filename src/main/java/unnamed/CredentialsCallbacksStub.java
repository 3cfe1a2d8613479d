/*
 * Turns incoming binder transactions into CredentialsCallbacks calls. Code 1 reads a Status and
 * then a Credential, code 2 reads a Status alone, and code 3 reads a Status and then a string.
 * Each case reads the fields in the order the sender wrote them.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

public abstract class CredentialsCallbacksStub extends BinderStub
    implements CredentialsCallbacks {

  public CredentialsCallbacksStub() {
    attachInterface(this, "com.google.android.gms.auth.api.credentials.internal.ICredentialsCallbacks");
  }

  @Override
  public boolean onTransact(int transactionCode, Parcel in, Parcel out, int flags)
      throws RemoteException {
    // Transactions handled by the base class take precedence
    if (handleBaseTransaction(transactionCode, in, out, flags)) {
      return true;
    }
    Status status;
    switch (transactionCode) {
      default:
        return false;
      case 1:
        status = ParcelUtils.readTypedObject(in, Status.CREATOR);
        Credential credential = ParcelUtils.readTypedObject(in, Credential.CREATOR);
        onCredentialResult(status, credential);
        break;
      case 2:
        onStatusResult(ParcelUtils.readTypedObject(in, Status.CREATOR));
        break;
      case 3:
        status = ParcelUtils.readTypedObject(in, Status.CREATOR);
        String resultString = in.readString();
        onStringResult(status, resultString);
        break;
    }
    // Reached for codes 1 to 3 only; unknown codes returned false above without writing a reply.
    out.writeNoException();
    return true;
  }
}
