package unnamed;

import android.content.Context;
import android.os.Looper;

final class CommonClientBuilder extends GoogleApi.ClientBuilder {

  /**
   * The options argument is not passed on, so every CommonClient is built without options.
   */
  @Override
  public final GoogleApi.Connection buildClient(Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener listener) {
    return new CommonClient(context, looper, clientSettings, callbacks, listener);
  }
}
