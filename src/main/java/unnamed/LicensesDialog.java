/*
 * Builds a fixed list of thirteen third-party notices once, in the constructor, and shows them
 * through the licensesdialog library's app-compat dialog. The constructor fills the notices field
 * and show reads it later, so an instance must be constructed before show is called. A failure in
 * the constructor is only logged, which leaves the list as far as it got. Ten notices use the
 * library's stock Apache 2.0 or MIT license types, and three use anonymous License objects whose
 * texts are read from raw resources. show also logs a user event on dismiss and tints the positive
 * button once the dialog appears.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;
import de.miralor.applike.R;

/**
 * Anzeigen des Dialog mit Lizenzen-Informationen
 */
public final class LicensesDialog {

    /**
     * Prefix of the user-event name logged on dismiss; it is static, so all instances share it.
     */
    private static String tag = "applike_licences_dialog";
    /**
     * Filled only by the constructor; show hands it to the builder unchanged.
     */
    private Notices notices;

    public LicensesDialog() {
        try {
            notices = new Notices();

            notices.addNotice(new Notice("support-v4", "http://developer.android.com/tools/support-library/index.html", "", new ApacheSoftwareLicense20()));
            notices.addNotice(new Notice("appcompat-v7", "https://developer.android.com/intl/zh-cn/tools/support-library/features.html#v7-appcompat", "", new ApacheSoftwareLicense20()));
            notices.addNotice(new Notice("cardview-v7", "https://developer.android.com/intl/zh-cn/tools/support-library/features.html#v7-cardview", "", new ApacheSoftwareLicense20()));
            notices.addNotice(new Notice("recyclerview-v7", "https://developer.android.com/intl/zh-cn/tools/support-library/features.html#v7-recyclerview", "", new ApacheSoftwareLicense20()));
            notices.addNotice(new Notice("design", "http://developer.android.com/intl/zh-cn/tools/support-library/features.html#design", "", new ApacheSoftwareLicense20()));

            notices.addNotice(new Notice("google-play-services", "https://developers.google.com/android/", "", new ApacheSoftwareLicense20()));
            // This anonymous License returns the same raw resource for both the full text and the
            // summary, so both views show the whole file; getContent is inherited from License.
            notices.addNotice(new Notice("facebook-android-sdk", "https://developers.facebook.com/docs/android", "", new License() {
                @Override
                public final String getName() {
                    return "Facebook Platform License";
                }

                @Override
                public final String getUrl() {
                    return "https://github.com/facebook/facebook-android-sdk/blob/master/LICENSE.txt";
                }

                @Override
                public final String getVersion() {
                    return "1.0";
                }

                @Override
                public final String readFullTextFromResources(Context context) {
                    return getContent(context, R.raw.license_facebook_platform);
                }

                @Override
                public final String readSummaryTextFromResources(Context context) {
                    return getContent(context, R.raw.license_facebook_platform);
                }
            }));


            // Name and version are empty strings here, unlike the previous custom license, so only
            // the URL and the raw text identify this license.
            notices.addNotice(new Notice("ormlite", "http://ormlite.com/", "", new License() {
                @Override
                public final String getName() {
                    return "";
                }

                @Override
                public final String getUrl() {
                    return "https://github.com/j256/ormlite-core";
                }

                @Override
                public final String getVersion() {
                    return "";
                }

                @Override
                public final String readFullTextFromResources(Context context) {
                    return getContent(context, R.raw.license_ormlite);
                }

                @Override
                public final String readSummaryTextFromResources(Context context) {
                    return getContent(context, R.raw.license_ormlite);
                }
            }));

            notices.addNotice(new Notice("jsoup", "http://jsoup.org/", "Copyright \u00a9 2009 - 2013 Jordan Sample (jordan@mail.example)", new MITLicense()));

            notices.addNotice(new Notice("libwebp", "https://developers.google.com/speed/webp/", "", new License() {
                @Override
                public final String getName() {
                    return "";
                }

                @Override
                public final String getUrl() {
                    return "http://www.webmproject.org/license/software/";
                }

                @Override
                public final String getVersion() {
                    return "";
                }

                @Override
                public final String readFullTextFromResources(Context context) {
                    return getContent(context, R.raw.license_libwebp);
                }

                @Override
                public final String readSummaryTextFromResources(Context context) {
                    return getContent(context, R.raw.license_libwebp);
                }
            }));

            notices.addNotice(new Notice("Support-Annotations", "https://developer.android.com/intl/zh-cn/tools/support-library/features.html#annotations", "", new ApacheSoftwareLicense20()));

            notices.addNotice(new Notice("Butterknife", "https://github.com/JakeWharton/butterknife", "", new ApacheSoftwareLicense20()));

            notices.addNotice(new Notice("Tour Guide", "https://github.com/worker8/TourGuide", "", new MITLicense()));


        } catch (Throwable e) {
            // Catches everything, so construction never throws; notices may then be only partly
            // filled, or still null if the Notices object itself was not created.
            AppLog.error("Error create FragmentImprint_AppLikeLicencesDialog", e);
        }

    }

    /**
     * Builds and shows the dialog in one call; both listeners capture context, one for logging and
     * one for the color lookup.
     */
    public void show(final Context context) {
        // setIncludeOwnLicense(true) asks the library to list its own license in addition to the
        // notices added above.
        Dialog dialog = new de.psdev.licensesdialog.LicensesDialog.Builder(context)
                .setNotices(notices)
                .setTitle(R.string.open_source_licenses)
                .setIncludeOwnLicense(true)
                .build()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Logged each time the dialog closes, with the event name formed from the
                        // static tag plus a fixed suffix.
                        AppLog.logUserEvent(tag + "_show_on_dismiss_user_closed_licences_dialog", context);
                    }
                })
                .createAppCompat();

        // The dialog's buttons exist only once it is shown, so the color is applied in the show
        // listener rather than right after createAppCompat.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // button1 is the platform id of the positive button; the null check covers a
                // layout that lacks it.
                Button btn = dialog.findViewById(android.R.id.button1);
                if (btn != null) {
                    btn.setTextColor(ContextCompat.getColor(context, R.color.main));
                }
            }
        });

        dialog.show();
    }

}
