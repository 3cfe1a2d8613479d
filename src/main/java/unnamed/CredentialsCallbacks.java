/*
 * Binder callback interface for credential operations; each result carries a Status, either alone
 * or with a Credential or a string.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

public interface CredentialsCallbacks extends IInterface {
  void onCredentialResult(Status status, Credential credential);

  void onStatusResult(Status status);

  void onStringResult(Status status, String string);
}
