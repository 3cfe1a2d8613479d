/*
 * AuthCallbacksStub whose callbacks throw UnsupportedOperationException. ProxyRequestCallback
 * overrides onProxyResponse, while onMessage is final and always throws.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

public class ProxyResponseCallback extends AuthCallbacksStub {
  @Override
  public void onProxyResponse(ProxyResponse response) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void onMessage(String message) {
    throw new UnsupportedOperationException();
  }
}
