package unnamed;

import android.os.IInterface;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.internal.DeleteRequest;
import com.google.android.gms.internal.SaveRequest;

/**
 * Binder interface to the credentials service. Every call takes the callback that will receive its
 * reply.
 */
public interface CredentialsService extends IInterface {
  void disableAutoSignIn(CredentialsCallbacks paramCredentialsCallbacks);

  void requestCredentials(CredentialsCallbacks paramCredentialsCallbacks, CredentialRequest paramCredentialRequest);

  void saveCredential(CredentialsCallbacks paramCredentialsCallbacks, SaveRequest paramzzasp);

  void deleteCredential(CredentialsCallbacks paramCredentialsCallbacks, DeleteRequest paramzzasv);
}
