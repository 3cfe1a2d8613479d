package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * The request carries only the callback. Failure returns the Status unchanged.
 */
final class DisableAutoSignInOperation extends CredentialsOperation {

  DisableAutoSignInOperation(GoogleApiClient paramGoogleApiClient) {
    super(paramGoogleApiClient);
  }

  @Override
  protected final void doExecute(CredentialsService paramCredentialsService) {
    paramCredentialsService.disableAutoSignIn(new StatusResultCallback(this));
  }

  @Override
  protected final Result createFailedResult(Status paramStatus) {
    return paramStatus;
  }
}
