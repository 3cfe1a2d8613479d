/*
 * Binder interface for credential requests: fetching, saving and deleting credentials, and turning
 * off automatic sign-in. Every call takes the CredentialsCallbacks object that receives the
 * outcome.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.internal.DeleteRequest;
import com.google.android.gms.internal.SaveRequest;

public interface CredentialsService extends IInterface {
  void disableAutoSignIn(CredentialsCallbacks callbacks);

  void requestCredentials(CredentialsCallbacks callbacks, CredentialRequest request);

  void saveCredential(CredentialsCallbacks callbacks, SaveRequest saveRequest);

  void deleteCredential(CredentialsCallbacks callbacks, DeleteRequest deleteRequest);
}
