/*
 * Asks the credentials service for credentials that match the stored CredentialRequest, and the
 * reply goes to a RequestCredentialsCallback. A failure is reported through
 * CredentialsResult.fromStatus, the same form used for a status-only reply.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.Status;

final class RequestCredentialsOperation extends CredentialsOperation {

  private CredentialRequest request;

  RequestCredentialsOperation(
      GoogleApiClient googleApiClient, CredentialRequest request) {
    super(googleApiClient);
    this.request = request;
  }

  @Override
  protected final void doExecute(CredentialsService service) {
    service.requestCredentials(new RequestCredentialsCallback(this), this.request);
  }

  @Override
  protected final Result createFailedResult(Status status) {
    return CredentialsResult.fromStatus(status);
  }
}
