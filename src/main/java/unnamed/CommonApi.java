/*
 * Static holder for Common.API: its client key, client builder and API object, plus the
 * StatusOperation that starts a status request.
 */
package unnamed;

public final class CommonApi {
  public static final GoogleApi.ClientKey<CommonClient> CLIENT_KEY;
  private static final GoogleApi.ClientBuilder<CommonClient, Object> CLIENT_BUILDER;
  public static final GoogleApi<Object> API;
  public static final StatusOperation STATUS_OPERATION;

  static {
    CLIENT_KEY = new GoogleApi.ClientKey<>();
    CLIENT_BUILDER = new CommonClientBuilder();
    // Built after CLIENT_KEY and CLIENT_BUILDER because it takes both.
    API = new GoogleApi<>("Common.API", CLIENT_BUILDER, CLIENT_KEY);
    STATUS_OPERATION = new StatusOperationImpl();
  }
}
