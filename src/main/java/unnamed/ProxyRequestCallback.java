package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

final class ProxyRequestCallback extends ProxyResponseCallback {
  private PerformProxyRequestOperation operation;

  ProxyRequestCallback(PerformProxyRequestOperation operation) {
    this.operation = operation;
  }

  /**
   * Wraps the response in a result whose status is Status.RESULT_SUCCESS.
   */
  @Override
  public final void onProxyResponse(ProxyResponse response) {
    operation.setResult(new ProxyResultImpl(response));
  }
}
