package unnamed;

import android.content.Context;
import android.os.Looper;

final class CommonClientBuilder extends GoogleApi.ClientBuilder {

  /**
   * The opts argument is not passed on, so every CommonClient is built without options.
   */
  @Override
  public final GoogleApi.Connection buildClient(Context paramContext,
      Looper paramLooper,
      ClientSettings clientSettings,
      Object opts,
      GoogleApiClient.ConnectionCallbacks cb,
      GoogleApiClient.OnConnectionFailedListener listener) {
    return new CommonClient(paramContext, paramLooper, clientSettings, cb, listener);
  }
}
