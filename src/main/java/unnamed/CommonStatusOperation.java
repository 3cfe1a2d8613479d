package unnamed;

import android.os.RemoteException;

final class CommonStatusOperation extends StatusApiCall {
  CommonStatusOperation(GoogleApiClient paramGoogleApiClient) {
    super(paramGoogleApiClient);
  }

  /**
   * The callback turns the service's integer code into this operation's Status result.
   */
  @Override
  protected final void runOnClient(GoogleApi.AnyClient paramAnyClient) throws RemoteException {
    ((CommonService)((CommonClient)paramAnyClient).getService()).startOperation(new StatusCallback(this));
  }
}
