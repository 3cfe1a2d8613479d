/*
 * Enqueues a CommonStatusOperation on the given client and returns its PendingResult.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusOperationImpl implements StatusOperation {
  @Override
  public final PendingResult<Status> execute(GoogleApiClient client) {
    return client.enqueue(new CommonStatusOperation(client));
  }
}
