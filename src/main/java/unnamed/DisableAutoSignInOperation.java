/*
 * Asks the credentials service to turn off automatic sign-in. The reply arrives as a bare Status,
 * and a failure status is also returned as the result.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class DisableAutoSignInOperation extends CredentialsOperation {

  DisableAutoSignInOperation(GoogleApiClient googleApiClient) {
    super(googleApiClient);
  }

  @Override
  protected final void doExecute(CredentialsService service) {
    service.disableAutoSignIn(new StatusResultCallback(this));
  }

  @Override
  protected final Result createFailedResult(Status status) {
    return status;
  }
}
