/*
 * Binder interface for sending a ProxyRequest together with the callbacks that receive its
 * response.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.auth.api.proxy.ProxyRequest;

public interface AuthService extends IInterface {
  void performRequest(AuthCallbacks callbacks, ProxyRequest request);
}
