package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.auth.api.proxy.ProxyResponse;

/**
 * Stand-in for Play services' ProxyApi: sends HTTP requests through the auth proxy.
 */
public interface ProxyApi {
    PendingResult<ProxyResult> performProxyRequest(GoogleApiClient client, ProxyRequest request);

    /**
     * The response of a proxy request, or the failure status.
     */
    interface ProxyResult extends Result {
        ProxyResponse getResponse();
    }
}
