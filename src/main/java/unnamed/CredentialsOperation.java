/*
 * Base for credential calls on CREDENTIALS_API. When run on a connected client, it casts the
 * client to CredentialsClient, takes its CredentialsService and passes that to the subclass's
 * doExecute, which sends the binder request.
 */
package unnamed;

abstract class CredentialsOperation<R extends Result>
    extends ApiCall {
  CredentialsOperation(GoogleApiClient googleApiClient) {
    super(CredentialsApis.CREDENTIALS_API, googleApiClient);
  }

  protected abstract void doExecute(CredentialsService service);

  @Override
  public final void setResult(Object result) {
    // A result that is not a Result throws ClassCastException here.
    super.setResult((R) (Result) result);
  }

  @Override
  protected final void runOnClient(GoogleApi.AnyClient client) {
    BaseServiceClient serviceClient = (CredentialsClient) client;
    serviceClient.getContext();
    doExecute((CredentialsService) serviceClient.getService());
  }
}
