/*
 * Client-side proxy for CredentialsService that marshals each call into a Parcel and sends it over
 * the wrapped IBinder. Each method obtains a request parcel, writes the callbacks binder first and
 * then any typed request object. It sends each call under its own transaction code: 1 for request,
 * 2 for delete, 3 for save and 4 for disabling auto sign-in. The write order and the codes must
 * match what the receiving service reads.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.internal.DeleteRequest;
import com.google.android.gms.internal.SaveRequest;

public final class CredentialsServiceProxy extends BinderProxy
    implements CredentialsService {

  CredentialsServiceProxy(IBinder target) {
    super(target, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
  }

  @Override
  public final void disableAutoSignIn(CredentialsCallbacks callbacks) {
    Parcel parcel = obtainRequest();
    // Only the callbacks are sent here; this call has no request object.
    ParcelUtils.writeStrongInterface(parcel, callbacks);
    sendTransaction(4, parcel);
  }

  @Override
  public final void requestCredentials(CredentialsCallbacks callbacks, CredentialRequest request) {
    Parcel parcel = obtainRequest();
    ParcelUtils.writeStrongInterface(parcel, callbacks);
    ParcelUtils.writeTypedObject(parcel, request);
    sendTransaction(1, parcel);
  }

  @Override
  public final void saveCredential(CredentialsCallbacks callbacks, SaveRequest saveRequest) {
    Parcel parcel = obtainRequest();
    ParcelUtils.writeStrongInterface(parcel, callbacks);
    ParcelUtils.writeTypedObject(parcel, saveRequest);
    sendTransaction(3, parcel);
  }

  @Override
  public final void deleteCredential(CredentialsCallbacks callbacks, DeleteRequest deleteRequest) {
    Parcel parcel = obtainRequest();
    ParcelUtils.writeStrongInterface(parcel, callbacks);
    ParcelUtils.writeTypedObject(parcel, deleteRequest);
    sendTransaction(2, parcel);
  }
}
