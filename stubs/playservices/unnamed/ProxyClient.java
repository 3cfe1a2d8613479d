package unnamed;

import android.content.Context;

/**
 * Stand-in for Play services' auth proxy client (its service is an AuthService).
 */
public final class ProxyClient extends BaseServiceClient {
    ProxyClient(Context context) {
        super(context);
    }
}
