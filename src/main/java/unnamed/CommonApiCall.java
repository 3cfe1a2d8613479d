/*
 * Base for calls run against a CommonClient, binding each one to CommonApi.API.
 */
package unnamed;

abstract class CommonApiCall<R extends Result>
    extends ApiCall<R, CommonClient> {

  public CommonApiCall(GoogleApiClient googleApiClient) {
    super(CommonApi.API, googleApiClient);
  }
}
