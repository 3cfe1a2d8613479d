package unnamed;

import android.content.Context;

/**
 * Stand-in for Play services' credentials client (its service is a CredentialsService).
 */
public final class CredentialsClient extends BaseServiceClient {
    CredentialsClient(Context context) {
        super(context);
    }
}
