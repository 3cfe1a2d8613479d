/*
 * Connects Super_MainActivity to its layout: the constructor finds each view and stores it on the
 * activity, and wires three click listeners to its handlers. Views bound for a click are also kept
 * in this object so unbind can remove their listeners. unbind must run at most once; it clears
 * every field set on the activity and then every listener set here.
 */
package de.miralor.applike.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Super_MainActivity_ViewBinding implements Unbinder {
  private Super_MainActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View unitsLayoutShortView;

  private View userImageView;

  private View headerCoinsView;

  @UiThread
  public Super_MainActivity_ViewBinding(Super_MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Super_MainActivity_ViewBinding(final Super_MainActivity target, View source) {
    this.target = target;

    View view;
    // Required views throw on a missing id or wrong type; the optional and plain lookups further
    // down may leave their field null.
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.frameContainer = Utils.findRequiredViewAsType(source, R.id.frame_container, "field 'frameContainer'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tallHeader = Utils.findRequiredViewAsType(source, R.id.tallHeader, "field 'tallHeader'", LinearLayout.class);
    target.appLikeUserLevel = Utils.findRequiredViewAsType(source, R.id.userLevelTitle, "field 'appLikeUserLevel'", TextView.class);
    target.currentUnitsView = Utils.findRequiredViewAsType(source, R.id.unitsInHeader, "field 'currentUnitsView'", TextView.class);
    target.shortHeader = Utils.findRequiredViewAsType(source, R.id.shortHeader, "field 'shortHeader'", LinearLayout.class);
    target.appLikeUserLevelShort = Utils.findRequiredViewAsType(source, R.id.userLevelTitleShort, "field 'appLikeUserLevelShort'", TextView.class);
    target.currentUnitsViewShort = Utils.findRequiredViewAsType(source, R.id.unitsInHeaderShort, "field 'currentUnitsViewShort'", TextView.class);
    // This view is both stored as a field and wired to onHeaderCoinsClicked, so the quoted text
    // names both.
    view = Utils.findRequiredView(source, R.id.unitslayoutShort, "field 'unitslayoutShort' and method 'onHeaderCoinsClicked'");
    target.unitslayoutShort = Utils.castView(view, R.id.unitslayoutShort, "field 'unitslayoutShort'", LinearLayout.class);
    unitsLayoutShortView = view;
    // The debouncing listener drops repeated taps arriving in quick succession before handing one
    // to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHeaderCoinsClicked();
      }
    });
    target.levelLayoutShort = Utils.findRequiredViewAsType(source, R.id.userLevellayoutShort, "field 'levelLayoutShort'", LinearLayout.class);
    // Optional, so a layout without tabs leaves tabLayout null instead of failing.
    target.tabLayout = Utils.findOptionalViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    // The three tour views use a plain lookup and stay null when the layout lacks them.
    target.tourHole1 = source.findViewById(R.id.tourHole1);
    target.tourHole2 = source.findViewById(R.id.tourHole2);
    target.tourHole3 = source.findViewById(R.id.tourHole3);
    target.viewPager = Utils.findOptionalViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    // The profile picture view is stored and its clicks go to onProfileImageClick.
    view = Utils.findRequiredView(source, R.id.imageViewUserProfilePicture, "method 'onProfileImageClick'");
    target.userImage = Utils.castView(view, R.id.imageViewUserProfilePicture, "field 'userImage'", ImageView.class);
    userImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onProfileImageClick();
      }
    });
    target.unitsProgress = Utils.findOptionalViewAsType(source, R.id.unitsProgress, "field 'unitsProgress'", ProgressBar.class);
    // The coins header area gets no field; taps on it call onHeaderCoinsClicked, the same handler
    // as the short units layout.
    view = Utils.findRequiredView(source, R.id.layoutheadercoins, "method 'onHeaderCoinsClicked'");
    headerCoinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHeaderCoinsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Super_MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail at the check above.
    this.target = null;

    target.navigationView = null;
    target.drawerLayout = null;
    target.frameContainer = null;
    target.toolbar = null;
    target.tallHeader = null;
    target.appLikeUserLevel = null;
    target.currentUnitsView = null;
    target.shortHeader = null;
    target.appLikeUserLevelShort = null;
    target.currentUnitsViewShort = null;
    target.unitslayoutShort = null;
    target.levelLayoutShort = null;
    target.tabLayout = null;
    target.tourHole1 = null;
    target.tourHole2 = null;
    target.tourHole3 = null;
    target.viewPager = null;
    target.userImage = null;
    target.unitsProgress = null;

    // Listeners are removed after the fields are cleared, so the views no longer hold callbacks
    // that refer to the activity.
    unitsLayoutShortView.setOnClickListener(null);
    unitsLayoutShortView = null;
    userImageView.setOnClickListener(null);
    userImageView = null;
    headerCoinsView.setOnClickListener(null);
    headerCoinsView = null;
  }
}
