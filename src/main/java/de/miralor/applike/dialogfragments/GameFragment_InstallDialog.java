package de.miralor.applike.dialogfragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.broadcastreceivers.AlarmManager_Toast;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;

import java.sql.SQLException;
import java.util.Date;

import org.json.JSONObject;

import unnamed.AndroidBackend;
import unnamed.ButterKnifeDialogFragment;
import unnamed.ApiClient;
import unnamed.FeatureFlags;
import unnamed.WebTrackingUtils;
import unnamed.NullActivityException;
import unnamed.ImageLoader;
import unnamed.RedirectCallback;
import unnamed.AppLog;
import unnamed.AttributionManager;
import unnamed.UsageDatabaseHelper;
import unnamed.PromotedApp;
import unnamed.HttpHeaders;
import unnamed.ResponseHandler;
import unnamed.NetworkUtils;

/**
 * Its BindView fields are assigned by GameFragment_InstallDialog_ViewBinding and nulled again by
 * its unbind, so they can only be used while the view exists.
 */
public class GameFragment_InstallDialog extends ButterKnifeDialogFragment {

    private String appId;
    /**
     * confirm overwrites this field with the version that has the advertising id filled in, so
     * later retries and log lines use the rewritten link.
     */
    private String directLink;
    /**
     * Requested at most once per confirm as a background GET whose response is only logged; like
     * directLink, it is overwritten with the advertising id filled in.
     */
    private String asyncLink;
    @BindView(R.id.gameFragmentInstallDialogIcon)
    ImageView iconView;
    @BindView(R.id.dialogDescription)
    TextView description;
    @BindView(R.id.dialogPositiveButton)
    Button positiveButton;
    @BindView(R.id.dialogNegativeButton)
    Button cancelButton;
    /**
     * Never shown to the user; its loads are started from the RedirectCallback in confirm, and
     * that callback reports the redirect result back.
     */
    @BindView(R.id.gameFragment_InstallDialogGoneWebView)
    WebView goneWebView;
    @BindView(R.id.gameFragment_InstallDialogProgress)
    ProgressBar waitingProgressBar;
    /**
     * networkRetryCount starts at 0 and loads are allowed at counts 0, 1 and 2; at 3 the fallback
     * runs, so the direct link is loaded at most three times before the plain store URL is used.
     */
    private final int maxRetries = 2;
    /**
     * confirm resets this to false, and it becomes true once the WebView reports a Play Store
     * link; timeoutRedirect reads it to decide whether it still has to open the store.
     */
    private boolean playStoreStarted = false;
    /**
     * Stays null if the constructor in onCreateView throws, which is why confirm checks it before
     * the Facebook branch.
     */
    AttributionManager attributionManager = null;
    /**
     * Read once in onCreateView; confirm uses this cached value instead of asking the backend
     * again.
     */
    AndroidUser.LoginMethod loginMethod;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * the fragment; it carries only timeoutRedirect.
     */
    private final Handler handler = new Handler();
    /**
     * Posted after each direct-link load as a fallback: if no Play Store link has been found when
     * it runs, it logs the last redirect URL and opens the store without a referrer. onError and
     * onDismiss remove it, so a failed or abandoned load does not trigger it as well.
     */
    private Runnable timeoutRedirect = new Runnable() {
        @Override
        public void run() {
            if (!playStoreStarted) {
                // The connection type is used only to make the log line more informative.
                ApiClient.ConnectionType connectionType = new ApiClient().getConnectionType(getContext());
                AppLog.error("No automatic redirect for tracking link successfull (default playstore started) for app:" + appId, connectionType.getName() + " - directLink: " + directLink + " - lastRedirectedUrl: " + WebTrackingUtils.lastRedirectUrl, null, getActivity());
                String defaultPlayStoreUrl = "market://details?id=" + appId;
                AppLog.logUserEvent("install_dialog_fragment_starting_playstore_without_referrer_after_timeout_url: " + defaultPlayStoreUrl, getContext());
                startPlayStore(defaultPlayStoreUrl);
            } else {
                AppLog.verbose("play store already started");
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is bound before the try, so a view is returned even if the setup below fails.
        View view = bindLayout(inflater, container, R.layout.gamefragment_install_dialog);
        // Everything after this is inside one catch-all: a missing argument, a game that is not in
        // the database (get(0) on an empty result throws) or a failed lookup is only logged, and
        // the dialog shows whatever was set before the failure.
        try {
            attributionManager = new AttributionManager(getContext());
            loginMethod = AndroidBackend.getInstance(getContext()).getAndroidUser().getLoginMethod();
            // Removes the title bar; a window feature has to be requested before the dialog's
            // content is set, which is why it happens here.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Bundle args = getArguments();
            appId = args.getString("appId");
            directLink = args.getString("directLink");
            asyncLink = args.getString("asyncLink");
            // The counter is reset only here and never in confirm, so retries used up by earlier
            // clicks on this view still count against maxRetries.
            networkRetryCount = 0;
            // Takes the first row whose appId matches; confirm runs the same query again when the
            // button is pressed.
            final GameEntity game = DatabaseHelper.getHelper(getActivity()).getGameDao().queryForEq("appId", appId).get(0);
            //loadImage
            ImageLoader.getHelper().loadImageAsync(getContext(), game.getSmallImage(), iconView);
            // The formatted string is parsed as HTML, so any markup in the resource or in the game
            // name is rendered, not shown as text.
            description.setText(Html.fromHtml(getString(R.string.gamefragment_install_dialog_description, game.getName())));
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view for GameFragment_InstallDialog: ", e, getContext());
        }
        return view;
    }

    @OnClick(R.id.dialogNegativeButton)
    public void exit() {
        // A button dismiss does not go through onCancel, so only this exit event is logged for it.
        AppLog.logUserEvent("install_dialog_fragment_exit_cancel_button_clicked_" + appId, getContext());
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the one in startPlayStore, so a redirect that is
        // still loading and the pending timeout are dropped once the dialog is gone.
        super.onDismiss(dialog);
        // goneWebView is null once the bindings have been cleared.
        if(goneWebView != null) {
            goneWebView.stopLoading();
        }
        handler.removeCallbacks(timeoutRedirect);

    }

    /**
     * The database update and the analytics run before any navigation; apart from failures caught
     * by the outer catch, each branch ends in startPlayStore, in showNoNetworkDialog, or in a
     * WebView load whose callbacks end in one of those two.
     */
    @OnClick(R.id.dialogPositiveButton)
    public void confirm() {
        try {
            // The toast alarm is scheduled only on API 22 and above; on older devices only an
            // error is logged and the install flow continues.
            if (FeatureFlags.USE_JOB) {
                // Alarm for Jobs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    AlarmManager_Toast.scheduleAlarmForToast(getContext());
                } else {
                    AppLog.error("Unsupported api version when trying to schedule alarm", getContext());
                }
            }
            // The default of "none" lets the impression event below still be logged when the game
            // lookup fails.
            String campaignID = "none";
            try {
                playStoreStarted = false;
                GameEntity game = DatabaseHelper.getHelper(getActivity()).getGameDao().queryForEq("appId", appId).get(0);
                campaignID = game.getCampaignID();
                PromotedApp promotedApp = game.getPromotedAppEntity();
                // A game with no install source is treated as a new PREWE candidate, and its
                // promoted app is marked as not installed.
                if (game.getInstallSource() == null) {
                    game.setInstallSource(GameEntity.InstallSource.PREWE);
                    promotedApp.setInstalled(0);
                }
                // Only PREWE and WE games get new candidate timestamps, are saved and are
                // registered for usage tracking; other install sources skip this block.
                if (game.getInstallSource() == GameEntity.InstallSource.PREWE || game.getInstallSource() == GameEntity.InstallSource.WE) {
                    // do this if preWe or we
                    game.setPreweDate(new Date());
                    promotedApp.setCandidateDate(new Date());
                    DatabaseHelper.getHelper(getActivity()).getGameDao().update(game);
                    UsageDatabaseHelper.getHelper(getContext()).insertAppToTrack(getContext(), promotedApp);
                }
            } catch (SQLException ex) {
                AppLog.error("Could not get game from database for appString " + appId, ex, getActivity());
            }

            // Facebook events are sent only outside develop mode, and only for users who logged in
            // with Facebook or whose attributed network is Facebook; one event is generic and one
            // carries the appId.
            if (!FeatureFlags.DEVELOP_MODE && (loginMethod == AndroidUser.LoginMethod.FACEBOOK || (attributionManager != null && attributionManager.getUaNetwork() == AttributionManager.AdNetwork.Facebook))) {
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getResources().getString(R.string.facebook_app_id));
                logger.logEvent("fragment_game_dialog_install_button");
                logger.logEvent("fragment_game_dialog_install_button_game_" + appId);
            }

            // The AppsFlyer event is sent only when the attributed network lists AppsFlyer among
            // its SDKs.
            if (!FeatureFlags.DEVELOP_MODE && attributionManager != null && attributionManager.getUaNetwork().getCorrespondingSDKs().contains(AttributionManager.Sdk.Appsflyer)) {
                //use appsflyer event here aswell
                AppsFlyerLib.trackEvent(getActivity(), "fragment_game_dialog_install_button", null);
                AppLog.cinfo("appsflyer_" + "fragment_game_dialog_install_button" + "_event_triggered", getActivity());
            }

            AppLog.logUserEvent("install_dialog_fragment_confirm_install_button_clicked_for_" + appId, getContext());
            AppLog.logUserEvent("install_dialog_fragment_impression_install_button_clicked_for_" + appId + "_campaign_id_" + campaignID, getContext());
            // Disabled users skip both tracking links and go straight to the plain store URL.
            if (AndroidBackend.getInstance(getContext()).getAndroidUser().isDisabled()) {
                String url = "market://details?id=" + appId;
                startPlayStore(url);
            } else {
                // The advertising id is filled into each link only when it is non-empty; otherwise
                // the links are used as stored.
                String googleAdvertisingId = AndroidBackend.getInstance(getContext()).getAndroidUser().getAndroidAdvertiserId();
                if(asyncLink != null && !asyncLink.isEmpty()) {
                    if (googleAdvertisingId != null && !googleAdvertisingId.isEmpty()) {
                        asyncLink = WebTrackingUtils.replaceGoogleAdvertiserId(asyncLink, googleAdvertisingId);
                    }
                    AppLog.verbose("AsyncLink: " + asyncLink);
                    ApiClient apiClient = new ApiClient();

                    HttpHeaders headers = new HttpHeaders();
                    // Uses the platform's http.agent system property as User-Agent for the partner
                    // request.
                    headers.add("User-Agent", System.getProperty("http.agent"));

                    // The request runs alongside the WebView flow below; none of its callbacks
                    // touch the UI or the navigation, they only log.
                    apiClient.getRaw(getActivity(), asyncLink, null, headers, true, new ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode) {
                            AppLog.debug("Successfully did GET request to partner server with code " + statusCode);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            AppLog.debug("Successfully did GET request to partner server with code " + statusCode + " and response: " + response);

                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject json) {
                            AppLog.debug("Successfully did GET request to partner server with code " + statusCode + " and response (JSONObject): " + json.toString());

                        }

                        @Override
                        public void onSuccess(int statusCode, byte[] response) {
                            AppLog.debug("Successfully did GET request to partner server with code " + statusCode + " and byteArray with a length of: " + response.length);

                        }

                        @Override
                        public void onFailure(int statusCode, HttpHeaders headers, byte[] response, Throwable e) {
                            // The error body is decoded with the platform default charset, for
                            // logging only.
                            AppLog.error("GET request to partner server failed with code: " + statusCode + " and response data: " + ((response == null) ? "null" : new String(response)), e, getActivity());
                        }

                        @Override
                        public void onMalformedURLFailure(int statusCode, HttpHeaders headers, String failingURL, Throwable e) {
                            AppLog.debug("MalformedURLFailure with code " + statusCode + " and url " + failingURL + " - " + e.getMessage());
                        }
                    });
                }
                // The direct link is followed whenever it is non-empty; like the async link, it
                // gets the advertising id only when one is known.
                if(directLink != null && !directLink.isEmpty()){
                    if (googleAdvertisingId != null && !googleAdvertisingId.isEmpty()) {
                        directLink = WebTrackingUtils.replaceGoogleAdvertiserId(directLink, googleAdvertisingId);
                    }
                        AppLog.logUserEvent("install_dialog_fragment_loading_directlink: " + directLink, getContext());
                        AppLog.cinfo("Load directLink: " + directLink, getContext());
                        //load the link
                        WebTrackingUtils.prepareWebViewForTrackingRedirect(goneWebView, new RedirectCallback() {
                            @Override
                            public void onPrepared() {
                                // When there is no network, the no-network dialog is shown and no
                                // retry is used up.
                                if(!NetworkUtils.hasNetworkConnection(getContext())) {
                                    showNoNetworkDialog();
                                } else if (networkRetryCount > maxRetries){
                                    AppLog.error("No automatic redirect for tracking link successfull because of network errors (default playstore started) for app:" + appId, directLink, null, getActivity());
                                    String defaultPlayStoreUrl = "market://details?id=" + appId;
                                    AppLog.logUserEvent("install_dialog_fragment_starting_playstore_without_referrer_after_network_errors_url: " + defaultPlayStoreUrl, getContext());
                                    startPlayStore(defaultPlayStoreUrl);
                                } else {
                                    // Locks the dialog while the redirect runs: the progress bar
                                    // is shown, both buttons are disabled and outside touches are
                                    // ignored. startPlayStore and the no-network dialog's button
                                    // enable the buttons again.
                                    ++networkRetryCount;
                                    waitingProgressBar.setVisibility(View.VISIBLE);
                                    positiveButton.setAlpha(0.2f);
                                    positiveButton.setEnabled(false);
                                    cancelButton.setEnabled(false);
                                    getDialog().setCanceledOnTouchOutside(false);
                                    goneWebView.loadUrl(directLink);

                                    ApiClient.ConnectionType connectionType = new ApiClient().getConnectionType(getContext());
                                    AppLog.debug("Current connection type is: " + connectionType.name());
                                    // The timeout grows with the connection type's multiplier: a
                                    // multiplier of 0 gives 8000 ms, 1 gives 12000 ms and 2 gives
                                    // 16000 ms.
                                    handler.postDelayed(timeoutRedirect, 8000 + 4000*connectionType.getMultiplier());
                                }
                            }

                            @Override
                            public void onFoundPlayStoreLink(String finalUrl) {
                                playStoreStarted = true; //prevents false positive log message at timeout
                                // A plain substring check. If appId is missing, the URL is
                                // replaced by the plain store page for this app, so a redirect can
                                // never open a different app's page.
                                if(!finalUrl.contains(appId)){
                                    AppLog.logUserEvent("install_dialog_fragment_starting_playstore_without_referrer_wrong_app_id: "+finalUrl, getContext());
                                    AppLog.error("Final url does not include appString. Start PlayStore without referrer link for appId: " + appId, "directLink: " +  directLink, null, getContext());
                                    finalUrl = "market://details?id=" + appId;
                                } else if(WebTrackingUtils.hasUrlReferrer(finalUrl)){
                                    AppLog.logUserEvent("install_dialog_fragment_starting_playstore_with_referrer_url: "+finalUrl, getContext());
                                    AppLog.cinfo("Start PlayStore with referrer url: " + finalUrl, getContext());
                                } else {
                                    AppLog.logUserEvent("install_dialog_fragment_starting_playstore_without_referrer_after_redirect_url: "+finalUrl, getContext());
                                    AppLog.cinfo("Start PlayStore without referrer after redirect url: " + finalUrl + " and previous url: " + WebTrackingUtils.lastRedirectUrl, getContext());
                                }
                                startPlayStore(finalUrl);
                            }

                            @Override
                            public void onError(int errorCode) {
                                // Errors are logged only once the retries are used up; earlier
                                // failures just lead to another load.
                                if(networkRetryCount > maxRetries){
                                    AppLog.error("Error while Loading Tracking Link in WebViewClient for code:" + errorCode +  " :app:" + appId, directLink, null, getContext());
                                }
                                // Removes this load's timeout before deciding, so a retry posts a
                                // fresh one and only one timeout is pending at a time.
                                if(timeoutRedirect != null){
                                    handler.removeCallbacks(timeoutRedirect);
                                }
                                // Same decision as in onPrepared, except that here the buttons
                                // were already disabled; when offline they stay disabled until the
                                // no-network dialog's button is pressed.
                                if (!NetworkUtils.hasNetworkConnection(getContext())) {
                                    showNoNetworkDialog();
                                } else if(networkRetryCount > maxRetries){
                                    AppLog.error("No automatic redirect for tracking link successfull because of network errors (default playstore started) for app:" + appId, directLink, null, getActivity());
                                    String defaultPlayStoreUrl = "market://details?id=" + appId;
                                    AppLog.logUserEvent("install_dialog_fragment_starting_playstore_without_referrer_after_network_errors_url: " + defaultPlayStoreUrl, getContext());
                                    startPlayStore(defaultPlayStoreUrl);
                                } else {
                                    // For example, the first load in onPrepared moves the count
                                    // from 0 to 1, errors then reload at 1 to 2 and 2 to 3, and
                                    // the next error finds 3 > 2 and falls back.
                                    ++networkRetryCount;
                                    waitingProgressBar.setVisibility(View.VISIBLE);
                                    positiveButton.setAlpha(0.2f);
                                    positiveButton.setEnabled(false);
                                    cancelButton.setEnabled(false);
                                    getDialog().setCanceledOnTouchOutside(false);
                                    goneWebView.loadUrl(directLink);

                                    ApiClient.ConnectionType connectionType = new ApiClient().getConnectionType(getContext());
                                    AppLog.debug("Current connection type is: " + connectionType.name());
                                    handler.postDelayed(timeoutRedirect, 8000 + 4000*connectionType.getMultiplier());
                                }
                            }
                        }, getContext());
                } else {
                    // Even without a tracking link, the network is checked first, and the
                    // no-network dialog is shown instead of opening the store offline.
                    if(!NetworkUtils.hasNetworkConnection(getContext())) {
                        showNoNetworkDialog();
                    } else {
                        String url = "market://details?id=" + appId;
                        AppLog.logUserEvent("install_dialog_fragment_starting_playstore_without_referrer_url: " + url, getContext());
                        AppLog.cinfo("Start PlayStore without referrer url: "+ url, getContext());
                        startPlayStore(url);
                    }
                }

            }
        } catch (Throwable e) {
            AppLog.error("Error clicking Button ", e, getContext());
        }
    }

    /**
     * Shows a separate AppLikeDialog over this one. Its single button restores this dialog's
     * buttons and progress bar, but only while this dialog still exists, and then closes itself;
     * it does not retry, so the user has to press confirm again.
     */
    private void showNoNetworkDialog() {
        final AppLikeDialog dialog = AppLikeDialog.getDialog(
                "no_network_dialog",
                R.layout.applike_dialog,
                getContext().getString(R.string.gamefragment_install_no_network_title),
                getContext().getString(R.string.gamefragment_install_no_network_description),
                getContext().getString(R.string.gamefragment_install_no_network_button));
        dialog.setImage(R.drawable.no_wifi);
        dialog.setCallback(new AppLikeDialog.Callback() {
            @Override
            public void onClick(int buttonId) {
                if (getDialog() != null) {
                    waitingProgressBar.setVisibility(View.GONE);
                    positiveButton.setAlpha(1);
                    positiveButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
                dialog.getDialog().cancel();
            }
        });
        // getContext() must be a FragmentActivity here, because its support fragment manager hosts
        // the new dialog.
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "");
    }


    /**
     * Counts the direct-link loads started from onPrepared and onError during the current view;
     * compared with maxRetries.
     */
    private int networkRetryCount = 0;

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getDialog() != null) {
                AppLog.logUserEvent("install_dialog_fragment_on_start_user_sees_install_dialog", getContext());
                // make the Dialog full width
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Window window = getDialog().getWindow();
                window.setWindowAnimations(R.style.DialogAnimation);
            }
        } catch (Throwable e) {
            AppLog.error("Error onStart Button ", e, getContext());
        }
    }

    /**
     * Resets and dismisses the dialog, then opens the given Play Store url.
     * @param playStoreUrl url to open
     */
    private void startPlayStore(String playStoreUrl) {
        // The controls are restored before dismissing; the dismiss also runs onDismiss, which
        // stops the WebView and removes timeoutRedirect, so the timeout cannot open the store a
        // second time.
        if (getDialog() != null) {
            waitingProgressBar.setVisibility(View.GONE);
            positiveButton.setAlpha(1);
            positiveButton.setEnabled(true);
            cancelButton.setEnabled(true);
            getDialog().dismiss();
        }
        try {
            // When the fragment is no longer attached, the store is not opened and only an error
            // is logged, because getContext and startActivity need an attached fragment.
            if (!isAdded()) {
                AppLog.error("Context null when trying to install " + appId + " via " + directLink, new NullActivityException());
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                // CLEAR_TOP and SINGLE_TOP let an existing store activity for this task be reused
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // resolveActivity returns null when no installed app handles the URL; the user
                // then sees nothing and only an error is logged.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    AppLog.error("No Playstore installed, or Market deeplink changed: " + playStoreUrl, getActivity());
                }
            }
        } catch (Throwable e) {
            AppLog.error("Problem with Starting playstore from url: " + playStoreUrl, e, getContext());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called on a back press or an outside touch; dismissals made by code do not come through
        // here.
        super.onCancel(dialog);
        AppLog.logUserEvent("install_dialog_fragment_exit_on_cancel", getContext());
    }
}
