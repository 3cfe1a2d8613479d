/*
 * ProxyResult that holds either a response with a success status or, after a failure, just a
 * status.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.common.api.Status;

final class ProxyResultImpl implements ProxyApi.ProxyResult {
  private ProxyResponse response;
  private Status status;

  public ProxyResultImpl(ProxyResponse proxyResp) {
    this.response = proxyResp;
    this.status = Status.RESULT_SUCCESS;
  }

  /**
   * Leaves response null, so getResponse returns null for a failed request.
   */
  public ProxyResultImpl(Status status) {
    this.status = status;
  }

  @Override
  public final ProxyResponse getResponse() {
    return response;
  }

  @Override
  public final Status getStatus() {
    return status;
  }
}
