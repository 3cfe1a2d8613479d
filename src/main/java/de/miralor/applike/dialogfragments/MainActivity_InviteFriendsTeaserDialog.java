/*
 * Shows a dialog that promotes inviting friends. It fills in the user's recruitment coins and
 * percentage, and shows at most one messaging-app share row, chosen by the user's country and
 * which apps are installed. Once the layout has a size, it fires a single confetti burst.
 * onCreateView reads the bound fields right after bindLayout, so they must already be set by then.
 * Each share row passes a package name to InviteSharing, while the main button goes to the user
 * screen and closes the dialog; window size, animation and dimming are applied in onStart.
 */
package de.miralor.applike.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;

import unnamed.AffiliateStats;
import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.ButterKnifeDialogFragment;
import unnamed.InviteSharing;
import unnamed.NavItem;
import unnamed.NullActivityException;
import unnamed.PackageUtils;
import unnamed.ParticleSystem;

public class MainActivity_InviteFriendsTeaserDialog extends ButterKnifeDialogFragment
{
    /**
     * These fields are set by the binding class and nulled by its unbind, so they are usable only
     * between those two calls.
     */
    @BindView(R.id.invite_button)
    Button inviteButton;
    @BindView(R.id.kakao_share)
    LinearLayout kakaoButton;
    @BindView(R.id.line_share)
    LinearLayout lineButton;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.tv_earned_coins)
    TextView coinText;
    @BindView(R.id.tv_percentage)
    TextView percentageText;
    @BindView(R.id.whatsapp_share)
    LinearLayout whatsappButton;

    @OnClick(R.id.invite_button)
    public void inviteDefault()
    {
        // Everything, including dismiss, is inside one try, so a failure is logged instead of
        // crashing the click. If displayView throws, dismiss is skipped and the dialog stays open.
        try
        {
            AppLog.logUserEvent("invite_friends_teaser_dialog_confirm_button_clicked", getContext());
            AppLog.userEventToFirebase("invite_friends_teaser_dialogconfirmed", getContext());
            MainActivity activity = (MainActivity) getActivity();
            // With no attached activity the navigation is skipped and logged, but the dialog is
            // still dismissed.
            if (activity != null)
                activity.displayView(NavItem.USER, null);
            else
                AppLog.error("AppLikeActivityNullException", new NullActivityException(), getContext());
            dismiss();
        } catch (Throwable e)
        {
            AppLog.error("Error clicking Button ", e, getContext());
        }
    }

    @OnClick(R.id.kakao_share)
    public void inviteOverKakao()
    {
        AppLog.logUserEvent("invite_friends_teaser_dialog_on_click_invite_button_kakao", getContext());
        AppLog.userEventToFirebase("invite_kakao", getContext());
        // Unlike inviteDefault, the share handlers neither catch exceptions nor dismiss the
        // dialog, so it stays open after a share request.
        InviteSharing.createInviteRequest(getContext(), "com.kakao.talk");
    }

    @OnClick(R.id.line_share)
    public void inviteOverLine()
    {
        AppLog.logUserEvent("invite_friends_teaser_dialog_on_click_invite_button_line", getContext());
        AppLog.userEventToFirebase("invite_line", getContext());
        InviteSharing.createInviteRequest(getContext(), "jp.naver.line.android");
    }

    @OnClick(R.id.whatsapp_share)
    public void inviteOverWhatsapp()
    {
        AppLog.logUserEvent("invite_friends_teaser_dialog_on_click_invite_button_whatsapp", getContext());
        AppLog.userEventToFirebase("invite_whatsapp", getContext());
        InviteSharing.createInviteRequest(getContext(), "com.whatsapp");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = bindLayout(inflater, container, R.layout.dialog_invite_friends_teaser);
        // Posted to the view's queue so it runs after layout, when relativeLayout has its measured
        // width and height. Read directly here, both would still be 0 and the confetti area would
        // be empty.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int width = relativeLayout.getWidth();
                    int height = relativeLayout.getHeight();

                    // The confetti is drawn inside relativeLayout over its full measured size. The
                    // calls below set scale, speed, acceleration, rotation and fade before oneShot
                    // emits the burst.
                    ParticleSystem particleSystem = new ParticleSystem(getActivity(), relativeLayout, width, height, R.drawable.confetti, 200, 5000, 500);
                    particleSystem.setScaleRange(0.25f, 0.75f);
                    particleSystem.setSpeedRange(0.1f, 0.9f, 90, 90);
                    particleSystem.setAcceleration(0.0001f, 0.0001f, 90, 90);
                    particleSystem.setRotationSpeedRange(90, 180);
                    particleSystem.setFadeOut(200, new AccelerateInterpolator());
                    particleSystem.oneShot(17);
                } catch (Throwable e)
                {
                    // Failures are only logged, so an animation problem does not stop the dialog
                    // from showing.
                    AppLog.wtf("Exception during setParticleExplosion in InviteFriendsTeaserDialog", e, getContext());
                }
            }
        });
        try
        {
            // requestFeature must run before the dialog's content is set, which is why the title
            // bar is removed while the view is still being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Example: if the stats return 150 and 10, the labels read "150 mCoins" and "10%".
            String coins = AffiliateStats.getAffiliateCoinsRecruitment(getContext(), "0") + " mCoins";
            String percentage = AffiliateStats.getAffiliatePercentageUser(getContext(), "0") + "%";

            coinText.setText(coins);
            percentageText.setText(percentage);

            String country = AndroidBackend.getInstance(getContext()).getAndroidUser().getUserCountry();

            // The country match ignores case and also needs the app installed. A JP user without
            // that app falls through to the last branch, which checks for the third app instead.
            if ("JP".equalsIgnoreCase(country) && PackageUtils.isAppInstalled("jp.naver.line.android", getContext()))
            {
                lineButton.setVisibility(View.VISIBLE);
                kakaoButton.setVisibility(View.GONE);
                whatsappButton.setVisibility(View.GONE);
            } else if ("KR".equalsIgnoreCase(country) && PackageUtils.isAppInstalled("com.kakao.talk", getContext()))
            {
                lineButton.setVisibility(View.GONE);
                kakaoButton.setVisibility(View.VISIBLE);
                whatsappButton.setVisibility(View.GONE);
            } else
            {
                // Each branch sets all three rows explicitly, so at most one share row is visible
                // whatever the layout's defaults are.
                if (PackageUtils.isAppInstalled("com.whatsapp", getContext()))
                {
                    lineButton.setVisibility(View.GONE);
                    kakaoButton.setVisibility(View.GONE);
                    whatsappButton.setVisibility(View.VISIBLE);
                } else
                {
                    lineButton.setVisibility(View.GONE);
                    kakaoButton.setVisibility(View.GONE);
                    whatsappButton.setVisibility(View.GONE);
                    // With no share row shown, the main button is restyled with white text on the
                    // coin button background so it stands out as the only action.
                    inviteButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white_pure));
                    inviteButton.setBackgroundResource(R.drawable.mcoins_button_style);
                }
            }
        } catch (Throwable e)
        {
            AppLog.wtf("Fatal error: could not create view for InviteFriendsTeaserDialog: ", e, getContext());
        }
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            AppLog.logUserEvent("invite_friends_teaser_dialog_on_start_user_sees_invite_friends_teaser_dialog", getContext());
            // Window settings go in onStart, after super has shown the dialog, because layout
            // values set on the window earlier are replaced when the dialog is shown.
            if (getDialog().getWindow() != null)
            {
                // Full screen width, with height fitted to the content.
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Throwable e)
        {
            AppLog.error("Error on start Dialog", e, getContext());
        }
    }
}
