/*
 * Base for calls on ProxyApis.API. Running on a connected ProxyClient passes its AuthService to
 * doExecute. A failure becomes a ProxyResultImpl that carries the failure status and no response.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

abstract class ProxyRequestOperation
    extends ApiCall {
  public ProxyRequestOperation(GoogleApiClient googleApiClient) {
    super(ProxyApis.API, googleApiClient);
  }

  protected abstract void doExecute(AuthService service);

  @Override
  public final void setResult(Object result) {
    // Any result must be a ProxyResult; other types throw ClassCastException here.
    super.setResult((ProxyApi.ProxyResult) result);
  }

  @Override
  protected final void runOnClient(GoogleApi.AnyClient client) {
    BaseServiceClient serviceClient = (ProxyClient) client;
    serviceClient.getContext();
    doExecute((AuthService) serviceClient.getService());
  }

  @Override
  protected final Result createFailedResult(Status status) {
    return new ProxyResultImpl(status);
  }
}
