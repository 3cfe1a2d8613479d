/*
 * Concrete CommonCallbacksStub whose onStatusCode ignores the code; StatusCallback overrides it.
 */
package unnamed;

public class CommonCallbacksAdapter extends CommonCallbacksStub {
  @Override
  public void onStatusCode(int statusCode) {
  }
}
