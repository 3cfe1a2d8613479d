/*
 * The credential passed in is wrapped in a new SaveRequest each time doExecute runs, and a
 * StatusResultCallback completes this call. A failure before any reply yields the failure Status
 * itself as the result, the same type as a normal reply.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.SaveRequest;

/**
 * Saves a credential, sent wrapped in SaveRequest. Completion arrives as a plain Status.
 */
final class SaveCredentialOperation extends CredentialsOperation {

  private Credential credential;

  SaveCredentialOperation(
      GoogleApiClient googleApiClient, Credential credential
  ) {
    super(googleApiClient);
    this.credential = credential;
  }

  @Override
  protected final void doExecute(CredentialsService service) {
    service.saveCredential(
        new StatusResultCallback(this), new SaveRequest(this.credential));
  }

  @Override
  protected final Result createFailedResult(Status status) {
    return status;
  }
}
