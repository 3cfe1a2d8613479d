/*
 * Common.API call whose result is a bare Status; on failure, the failure Status itself is the
 * result.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

abstract class StatusApiCall extends CommonApiCall {
  public StatusApiCall(GoogleApiClient googleApiClient) {
    super(googleApiClient);
  }

  @Override
  public final Result createFailedResult(Status status) {
    return status;
  }
}
