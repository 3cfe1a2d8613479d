/*
 * Sends the stored ProxyRequest to the AuthService, with a ProxyRequestCallback that completes
 * this operation when the ProxyResponse arrives.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyRequest;

final class PerformProxyRequestOperation extends ProxyRequestOperation {

  private ProxyRequest request;

  PerformProxyRequestOperation(GoogleApiClient googleApiClient, ProxyRequest request) {
    super(googleApiClient);
    this.request = request;
  }

  @Override
  protected final void doExecute(AuthService service) {
    service.performRequest(new ProxyRequestCallback(this), request);
  }
}
