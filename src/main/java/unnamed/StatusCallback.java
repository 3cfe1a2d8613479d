/*
 * Turns the integer code from CommonCallbacks into a Status and hands it to the waiting
 * ResultHolder.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class StatusCallback extends CommonCallbacksAdapter {
  private final ResultHolder<Status> callback;

  public StatusCallback(ResultHolder<Status> callback) {
    this.callback = callback;
  }

  @Override
  public final void onStatusCode(int statusCode) {
    callback.setResult(new Status(statusCode));
  }
}
