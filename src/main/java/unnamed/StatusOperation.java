/*
 * Starts an operation on a client and returns its pending Status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public interface StatusOperation {

  PendingResult<Status> execute(GoogleApiClient client);
}
