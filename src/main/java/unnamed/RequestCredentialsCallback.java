/*
 * Completes a RequestCredentialsOperation from the service's reply. A credential reply carries
 * both the Status and the Credential, while a status-only reply becomes a result built from the
 * Status alone.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

final class RequestCredentialsCallback extends CallbackStub {
  private RequestCredentialsOperation operation;

  RequestCredentialsCallback(RequestCredentialsOperation operation) {
    this.operation = operation;
  }

  @Override
  public final void onCredentialResult(Status status, Credential credential) {
    this.operation.setResult(new CredentialsResult(status, credential));
  }

  @Override
  public final void onStatusResult(Status status) {
    this.operation.setResult(CredentialsResult.fromStatus(status));
  }
}
