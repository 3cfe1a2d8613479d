/*
 * Binder callback interface that receives either a ProxyResponse or a plain string message.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

public interface AuthCallbacks extends IInterface {
  void onProxyResponse(ProxyResponse response);

  void onMessage(String message);
}
