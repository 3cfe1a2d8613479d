/*
 * Builds the invite screen: a description of the referral rewards with bold parts, one share
 * button for each supported messaging app that is installed, and a grid of other apps that accept
 * plain-text shares. The grid comes from a package manager query, filtered by
 * InviteSharing.isAllowed, sorted with the default SMS app first and then by InviteSharing order,
 * and cut to nine entries. Each button or grid cell passes its target package name to
 * InviteSharing.createInviteRequest. updateShareButtons decides which buttons and whether the grid
 * are shown, and it runs on creation and on every resume.
 */
package de.miralor.applike.fragments.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.adapters.MainActivity_InviteFriendsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ButterKnifeFragment;
import unnamed.DateUtils;
import unnamed.InviteSharing;
import unnamed.AffiliateStats;
import unnamed.PackageUtils;
import unnamed.RecyclerItemClickListener;
import unnamed.AppLog;
import unnamed.InstalledApp;

public class MainActivity_UserInviteFragment extends ButterKnifeFragment{

    @BindView(R.id.profile_invite_layout_invite_units_description)
    TextView description;

    @BindView(R.id.profile_invite_layout_whatsapp_button)
    Button whatsappButton;

    @BindView(R.id.profile_invite_layout_kakao_button)
    Button kakaoButton;

    @BindView(R.id.profile_invite_layout_line_button)
    Button lineButton;

    @BindView(R.id.profile_invite_layout_apps_button)
    Button moreButton;

    @BindView(R.id.more_apps_list)
    RecyclerView moreAppsList;


    /**
     * Each invite handler logs the tap and passes the target app's package name; any error is
     * caught and logged so a tap cannot crash the screen.
     */
    @OnClick(R.id.profile_invite_layout_kakao_button)
    public void inviteOverKakao() {
        try {
            AppLog.logUserEvent("profile_invite_fragment_on_click_invite_button_kakao", getContext());
            InviteSharing.createInviteRequest(getContext(), "com.kakao.talk");
        } catch (Throwable e) {
            AppLog.error("Error clicking kakao button", e, getContext());
        }
    }

    @OnClick(R.id.profile_invite_layout_line_button)
    public void inviteOverLine() {
        try {
            AppLog.logUserEvent("profile_invite_fragment_on_click_invite_button_line", getContext());
            InviteSharing.createInviteRequest(getContext(), "jp.naver.line.android");
        } catch (Throwable e) {
            AppLog.error("Error clicking line button", e, getContext());
        }
    }

    /**
     * Unlike the other two buttons, this tap also sends an analytics event.
     */
    @OnClick(R.id.profile_invite_layout_whatsapp_button)
    public void inviteOverWhatsapp() {
        try {
            AppLog.logUserEvent("profile_invite_fragment_on_click_invite_button_whatsapp", getContext());
            AppLog.userEventToFirebase("invite_whatsapp", getContext());
            InviteSharing.createInviteRequest(getContext(), "com.whatsapp");
        } catch (Throwable e) {
            AppLog.error("Error clicking whatsapp button", e, getContext());
        }
    }

    /**
     * The tapped Button is passed in by the binding; the grid flips between GONE and VISIBLE and
     * the label follows it.
     */
    @OnClick(R.id.profile_invite_layout_apps_button)
    public void showMore(Button button) {
        try {
            AppLog.logUserEvent("profile_invite_fragment_more_button_clicked", getContext());
            // Toggle the list of more apps
            if (moreAppsList.getVisibility() == View.GONE) {
                moreAppsList.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.invite_screen_button_less_apps));
            } else {
                moreAppsList.setVisibility(View.GONE);
                button.setText(getString(R.string.invite_screen_button_more_apps));
            }
        } catch (Throwable e) {
            AppLog.error("Error clicking more button", e, getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = bindLayout(inflater, container, R.layout.fragment_profile_invite_layout);

        try {
            // The three values fill the description format in order: recruitment coins, user
            // percentage, then friend-of-friend percentage.
            String recruitment = AffiliateStats.getAffiliateCoinsRecruitment(getContext(), "0");
            String friends = AffiliateStats.getAffiliatePercentageUser(getContext(), "0");
            String friendsFriends = AffiliateStats.getAffiliatePercentageFriend(getContext(), "0");

            String fullText = getString(R.string.fragment_profile_friends_invite_description, recruitment, friends, friendsFriends);
            // Only the first two substituted parts are bolded, the coins text and the user
            // percentage with its % sign; the third value stays unstyled.
            String[] formattedDescriptions = new String[]{
                    recruitment + " " + getString(R.string.coins),
                    friends + "%" };
            int[] styles = new int[] { Typeface.BOLD, Typeface.BOLD };

            DateUtils.formatTextWithStyleSpan(description, fullText, formattedDescriptions, styles);

            // get more apps to invite through other app functionality
            List<ResolveInfo> activities = queryShareActivities();

            // build the list with apps that can be shared with and add the app icons
            final List<InstalledApp> apps = buildShareAppList(activities);

            // The grid has 3 columns by default and 2 on screens smaller than normal or at high
            // density or lower; e.g. a normal screen at 320 dpi keeps 3, while the same screen at
            // 240 dpi gets 2.
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            int screenSize = getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            int spans = 3;
            if (screenSize < Configuration.SCREENLAYOUT_SIZE_NORMAL || densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                spans = 2;
            }
            moreAppsList.setLayoutManager(new GridLayoutManager(getActivity(), spans));
            moreAppsList.setNestedScrollingEnabled(false);
            moreAppsList.setHasFixedSize(false);

            // The touch position indexes the apps list; the size check skips a position past its
            // end.
            moreAppsList.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            AppLog.logUserEvent("profile_invite_fragment_recycler_view_on_item_touch", getActivity());
                            if (apps.size() > position) {
                                String packageName = apps.get(position).getAppString();
                                InviteSharing.createInviteRequest(
                                        MainActivity_UserInviteFragment.this.getContext(), packageName);
                            }
                        }
                    })
            );

            // The adapter and the click handler share the same apps list, so a position refers to
            // the same entry in both.
            MainActivity_InviteFriendsAdapter adapter = new MainActivity_InviteFriendsAdapter(getActivity(), apps);

            moreAppsList.setAdapter(adapter);

            // Runs last, so button and grid visibility override whatever the layout declared.
            updateShareButtons();
        }catch(Throwable e){
            AppLog.wtf("Fatal error: could not create view for MainActivity_UserInviteFragment: ", e, getActivity());
        }
        return view;
    }

    /**
     * A dedicated button shows for each of three messaging apps that is installed. If at least one
     * shows, the grid starts collapsed behind the toggle; otherwise the grid shows directly and
     * the toggle is hidden. E.g. with only one of them installed: one button, the toggle, and a
     * collapsed grid.
     */
    private void updateShareButtons(){

        // show invite buttons if installed
        boolean atLeastOne = false;
        if(PackageUtils.isAppInstalled("com.whatsapp", getContext())) {
            atLeastOne = true;
            whatsappButton.setVisibility(View.VISIBLE);
        }else whatsappButton.setVisibility(View.GONE);

        if(PackageUtils.isAppInstalled("com.kakao.talk", getContext())) {
            atLeastOne = true;
            kakaoButton.setVisibility(View.VISIBLE);
        }else kakaoButton.setVisibility(View.GONE);

        if(PackageUtils.isAppInstalled("jp.naver.line.android", getContext())) {
            atLeastOne = true;
            lineButton.setVisibility(View.VISIBLE);
        }else lineButton.setVisibility(View.GONE);

        if(atLeastOne){
            moreButton.setVisibility(View.VISIBLE);
            // Resetting the label keeps it matching the collapsed grid after each resume.
            moreButton.setText(getString(R.string.invite_screen_button_more_apps));
            moreAppsList.setVisibility(View.GONE);
        }else{
            moreButton.setVisibility(View.GONE);
            moreAppsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rechecks the installed apps each time the screen returns, so apps installed or removed
     * meanwhile are reflected.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            updateShareButtons();
        }catch(Exception e){
            AppLog.error("Error while trying to update featured apps in onResume: " + e.getMessage(), e, getContext());
        }
    }


    // build a list of the installed apps that can handle the share intent
    private List<InstalledApp> buildShareAppList(@Nullable List<ResolveInfo> resolveInfos) {

        // build new List
        List<InstalledApp> addApps = new ArrayList<>();

        // A null query result yields an empty list; a failure midway returns whatever was
        // collected so far, possibly unsorted or untrimmed.
        try {
            if (resolveInfos != null) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // skip apps that are not allowed
                    if (InviteSharing.isAllowed(resolveInfo.activityInfo.applicationInfo.processName)) {
                        InstalledApp newApp = new InstalledApp(resolveInfo.activityInfo.applicationInfo.processName);

                        newApp.setAppIcon(resolveInfo.loadIcon(getActivity().getPackageManager()));

                        // get activity name
                        String appName = resolveInfo.loadLabel(getActivity().getPackageManager()).toString();
                        newApp.setAppName(appName);
                        addApps.add(newApp);
                    }
                }
            }

            // Looking up the default SMS app needs API 19; on older versions this is null and the
            // order comes from InviteSharing alone.
            final String defaultSms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Telephony.Sms.getDefaultSmsPackage(getContext()) : null;

            // The default SMS app sorts before all others; the remaining pairs follow ascending
            // InviteSharing.getOrderIndex, and ties keep their query order because
            // Collections.sort is stable.
            Collections.sort(addApps, new Comparator<InstalledApp>() {
                @Override
                public int compare(InstalledApp lhs, InstalledApp rhs) {
                    if(defaultSms != null) {
                        // sort the default sms app to the top
                        if (lhs.getAppString().equals(defaultSms)) {
                            return rhs.getAppString().equals(defaultSms) ? 0 : -1;
                        } else if (rhs.getAppString().equals(defaultSms)) {
                            return 1;
                        }
                    }

                    if(InviteSharing.getOrderIndex(lhs.getAppString()) < InviteSharing.getOrderIndex(rhs.getAppString())) return -1;
                    else if(InviteSharing.getOrderIndex(lhs.getAppString()) > InviteSharing.getOrderIndex(rhs.getAppString())) return 1;
                    else return 0;
                }
            });

            for(int i = 0; i < addApps.size(); i++){
                AppLog.verbose(addApps.get(i).getAppString());
            }

            // Trims to the first nine only after sorting, so the preferred apps survive the cut;
            // subList is a view over the sorted list.
            final int MAX_APPS_TO_SHOW = 9;
            if(addApps.size() > MAX_APPS_TO_SHOW)
                addApps = addApps.subList(0, MAX_APPS_TO_SHOW);
        }catch (Throwable e){
            AppLog.error("Error getting installed apps, that are able to do the share intent", e, getContext());
        }
        return addApps;
    }

    /**
     * Finds activities that accept an ACTION_SEND of text/plain and carry the default category, so
     * they can be started by an implicit intent; returns null on failure, which buildShareAppList
     * accepts.
     */
    private List<ResolveInfo> queryShareActivities(){
        List<ResolveInfo> activities = null;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Extras play no part in intent resolution; only the action and type decide which
            // activities match.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");

            // get list of apps to share with
            PackageManager packageManager = getActivity().getPackageManager();
            activities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }catch(Throwable e){
            AppLog.error("Error loading apps from the package manager, that are able to do the share intent", e, getContext());
        }
        return activities;
    }
}
