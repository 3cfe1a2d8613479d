package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.DeleteRequest;

/**
 * Removes a stored credential, sent wrapped in DeleteRequest. The reply is a plain Status delivered
 * through StatusResultCallback.
 */
final class DeleteCredentialOperation extends CredentialsOperation {

  private Credential credential;

  DeleteCredentialOperation(GoogleApiClient googleApiClient, Credential credential) {
    super(googleApiClient);
    this.credential = credential;
  }

  @Override
  protected final void doExecute(CredentialsService service) {
    service.deleteCredential(
        new StatusResultCallback(this), new DeleteRequest(this.credential));
  }

  /**
   * The failure Status itself is the result, matching what the callback sets.
   */
  @Override
  protected final Result createFailedResult(Status status) {
    return status;
  }
}
