/*
 * Three outcomes of one preparation: done, a found link's URL, or an integer error code.
 */
package unnamed;

/**
 * Callback of {@link WebTrackingUtils#prepareWebViewForTrackingRedirect}: the web view is ready, a
 * redirect reached a Play Store link, or loading failed.
 */
public interface RedirectCallback {
    void onPrepared();

    void onFoundPlayStoreLink(String finalUrl);

    void onError(int errorCode);
}
