package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.internal.DeleteRequest;
import com.google.android.gms.internal.SaveRequest;

/**
 * Client side of CredentialsService. Codes must match the service: 1 request, 2 delete, 3 save, 4
 * disable auto sign-in. A mismatch routes the call to a different method.
 */
public final class CredentialsServiceProxy extends BinderProxy
    implements CredentialsService {

  CredentialsServiceProxy(IBinder target) {
    super(target, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
  }

  @Override
  public final void disableAutoSignIn(CredentialsCallbacks cb) {
    // Only the callback is written; this call has no argument.
    Parcel pr = obtainRequest();
    ParcelUtils.writeStrongInterface(pr, cb);
    sendTransaction(4, pr);
  }

  @Override
  public final void requestCredentials(CredentialsCallbacks paramCredentialsCallbacks, CredentialRequest paramCredentialRequest) {
    Parcel localParcel = obtainRequest();
    // The callback goes first and the argument second, because the service reads them in that
    // order.
    ParcelUtils.writeStrongInterface(localParcel, paramCredentialsCallbacks);
    ParcelUtils.writeTypedObject(localParcel, paramCredentialRequest);
    sendTransaction(1, localParcel);
  }

  @Override
  public final void saveCredential(CredentialsCallbacks paramCredentialsCallbacks, SaveRequest paramzzasp) {
    Parcel localParcel = obtainRequest();
    ParcelUtils.writeStrongInterface(localParcel, paramCredentialsCallbacks);
    ParcelUtils.writeTypedObject(localParcel, paramzzasp);
    sendTransaction(3, localParcel);
  }

  @Override
  public final void deleteCredential(CredentialsCallbacks paramCredentialsCallbacks, DeleteRequest paramzzasv) {
    Parcel localParcel = obtainRequest();
    ParcelUtils.writeStrongInterface(localParcel, paramCredentialsCallbacks);
    ParcelUtils.writeTypedObject(localParcel, paramzzasv);
    sendTransaction(2, localParcel);
  }
}
