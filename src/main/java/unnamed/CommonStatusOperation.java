/*
 * Status-returning call that asks the connected CommonService to start its operation. The
 * StatusCallback it passes completes this call with the reported code.
 */
package unnamed;

import android.os.RemoteException;

final class CommonStatusOperation extends StatusApiCall {
  CommonStatusOperation(GoogleApiClient googleApiClient) {
    super(googleApiClient);
  }

  @Override
  protected final void runOnClient(GoogleApi.AnyClient client) throws RemoteException {
    ((CommonService)((CommonClient)client).getService()).startOperation(new StatusCallback(this));
  }
}
