/*
 * Entry point for proxy requests: it checks the client and request, then enqueues a
 * PerformProxyRequestOperation and returns its PendingResult.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyRequest;

public final class ProxyApiImpl implements ProxyApi {
  @Override
  public final PendingResult<ProxyResult> performProxyRequest(GoogleApiClient client, ProxyRequest request) {
    Preconditions.checkNotNull(client);
    Preconditions.checkNotNull(request);
    return client.enqueue(new PerformProxyRequestOperation(client, request));
  }
}
