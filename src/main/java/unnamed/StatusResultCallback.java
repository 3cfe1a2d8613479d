/*
 * Passes a status-only credentials reply straight to the ResultHolder it was built with, which
 * completes that call.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class StatusResultCallback extends CallbackStub {
  private ResultHolder<Status> callback;

  StatusResultCallback(ResultHolder<Status> callback) {
    this.callback = callback;
  }

  @Override
  public final void onStatusResult(Status status) {
    this.callback.setResult(status);
  }
}
