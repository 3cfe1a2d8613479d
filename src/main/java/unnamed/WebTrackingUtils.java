package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

/**
 * This class contains util methods for following tracking redirects in a webView, as well as the lastRedirectUrl
 */
public final class WebTrackingUtils {
    /**
     * Reflects the last redirected URL from the webview
     */
    public static String lastRedirectUrl = "";

    /**
     * Checks if the URL contains a referrer
     *
     * @param landingUrl The tracking link to check
     * @return Returns true if the landingUrl contains the text "referrer"
     */
    public static boolean hasUrlReferrer(@NonNull String landingUrl) {
        // The lazy ".*?" adds nothing, so this matches any URL containing "referrer",
        // case-sensitively. For example, "...?referrer=abc" gives true and "...?Referrer=abc"
        // gives false.
        return Pattern.compile("(referrer.*?)").matcher(landingUrl).find();
    }

    /**
     * Tries to check whether the given URL is a valid PlayStore link.
     *
     * @param lastRedirectUrl The URL to check
     * @return Returns true if given URL is a PlayStore URL, false otherwise
     */
    public static boolean isPlayStoreUrl(String lastRedirectUrl) {
        return lastRedirectUrl.startsWith("http://play.google.com") ||
                lastRedirectUrl.startsWith("https://play.google.com") ||
                lastRedirectUrl.startsWith("market://");
    }

    /**
     * Prepares a webView for following the redirects of a tracking link. If a PlayStore link is found, the callback
     * receives the redirected URL and it is not loaded. Other URLs are loaded in the webView, except msew:/ URLs, which
     * are ignored. JavaScript dialogs are cancelled.
     *
     * @param webView    The webView to apply the WebViewClient.
     * @param callback   The callback when links and errors are provided.
     * @param context    Context.
     */
    public static void prepareWebViewForTrackingRedirect(
            @NonNull WebView webView, @NonNull RedirectCallback callback, Context context) {
        // Static, so all web views share this value. It stays "empty" until the first
        // non-Play-Store redirect is loaded.
        lastRedirectUrl = "empty";

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Cancelling and returning true means no dialog is shown and the page receives a
                // cancelled result. The same applies to confirm and alert.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AppLog.cinfo("Tried to open JS Alert in App", url, context);
                result.cancel();
                return true;
            }
        });

        //noinspection deprecation
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Unsupported-scheme errors are dropped; every other code reaches
                // callback.onError.
                if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    callback.onError(errorCode);
                }
            }

            // Since API 23 this overload also fires for subresources, so onError may report a
            // failed image or script, not only the page.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), req.getUrl().toString());
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.verbose("redirected url:" + url);
                if (isPlayStoreUrl(url)) {
                    callback.onFoundPlayStoreLink(url);
                } else if (!url.startsWith("msew:/")){
                    // msew:/ URLs are skipped, everything else is loaded in the webView
                    lastRedirectUrl = url;
                    view.loadUrl(url);
                }

                // Always true, so the WebView never navigates on its own. Non-Play-Store URLs are
                // loaded explicitly, and Play Store URLs are never loaded.
                return true;
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Uses the JVM http.agent property as the user agent instead of the WebView's own default.
        webView.getSettings().setUserAgentString(System.getProperty("http.agent"));

        // Called synchronously once the clients and settings are in place, before any page has
        // loaded.
        callback.onPrepared();
    }

    /**
     * Replaces "{gaid}" with the given Google Advertiser ID (GAID).<br/>
     * Only applies if the tracking link contains {gaid}, otherwise the landing URL will be returned unchanged.
     *
     * @param landingUrl   The tracking URL to replace.
     * @param googleAdvertiserId The advertiser id to replace with.
     * @return Returns the URL with replaced tracking data.
     */
    public static String replaceGoogleAdvertiserId(@NonNull String landingUrl, @NonNull String googleAdvertiserId) {
        // replaceAll replaces every "{gaid}": "a={gaid}&b={gaid}" with "123" becomes
        // "a=123&b=123". The contains check skips the regex when there is nothing to replace.
        return landingUrl.contains("{gaid}") ? landingUrl.replaceAll("\\{gaid\\}", googleAdvertiserId) : landingUrl;
    }
}
