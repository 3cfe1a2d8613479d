/*
 * Runs a two-step rating prompt. When the view is created, the show-rating preference is cleared
 * at once. A negative answer goes to the contact screen with a message. A positive answer first
 * reshapes the dialog, and a second tap on the same view opens a rating link. hasRated is written
 * through persistRatedState, which stores whatever value the field holds at that moment.
 */
package de.miralor.applike.dialogfragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;

import unnamed.AffiliateStats;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.ButterKnifeDialogFragment;
import unnamed.NavItem;

public class MainActivity_RatingDialog extends ButterKnifeDialogFragment {
  @BindView(R.id.tv_rating_description)
  TextView description;
  @BindView(R.id.tv_rating_negative_answer)
  TextView negative;
  /**
   * Starts false and becomes true on either answer.
   */
  private boolean hasRated;

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = bindLayout(inflater, container, R.layout.dialog_rating);
    try {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      // Cleared as soon as the view is created, before the user answers, so the stored flag is off
      // whatever the user does next.
      AppPreferences.setShowRating(getActivity(), false);
      getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          persistRatedState();
          dialog.dismiss();
        }
      });
    } catch (Throwable e) {
      AppLog.wtf("Fatal error: could not create view for MainActivity_RatingDialog: ", e, getContext());
    }
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    try {
      // Window setup runs only when a dialog exists; the calls below set full width, height fitted
      // to content, and the entry animation.
      if (getDialog() != null) {
        AppLog.logUserEvent("rating_dialog_on_start_user_sees_rating_dialog", getContext());
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationUp);
      }
    } catch (Throwable e) {
      AppLog.error("Error starting Dialog ", e, getContext());
    }
  }

  @OnClick(R.id.tv_rating_negative_answer)
  public void rateNegative() {
    try {
      AppLog.logUserEvent("rating_dialog_rate_negativ_user_rate_negativ", getContext());
      // negative feedback.
      Bundle bundle = new Bundle();
      // The contact screen receives this text under the display_text key, the only data passed
      // with the navigation.
      bundle.putString("display_text", getString(R.string.developer_will_improve_the_app));
      ((MainActivity) getActivity()).displayView(NavItem.CONTACT, bundle);
      // The flag is set and stored before dismissing, so the recorded answer does not depend on
      // how the dialog closes.
      hasRated = true;
      persistRatedState();
      getDialog().dismiss();
    } catch (Throwable e) {
      AppLog.error("Error clicking Button ", e, getContext());
    }
  }

  @OnClick(R.id.tv_positive_rating)
  public void ratePositive(final View view) {
    try {
      AppLog.logUserEvent("rating_dialog_rate_positiv_user_rate_positive", getContext());
      // The first tap turns the dialog into its second step: the negative option disappears, and
      // the description and this view's text change.
      negative.setVisibility(View.GONE);
      description.setText(getString(R.string.rating_time_to_name_mCoin));
      ((TextView) view).setText(getString(R.string.go_to_play_store));


      // Replaces the debounced listener set by the binding class, so the next tap on this same
      // view opens the rating link instead of running ratePositive again.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String ratingLink = AffiliateStats.getRatingLink(getContext());
          if (ratingLink == null || ratingLink.isEmpty() || ratingLink.equals("0")) {
            ratingLink = "market://details?id=" + getActivity().getPackageName();
          }
          AppLog.cinfo("Rating link: " + ratingLink, getContext());
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingLink));
          startActivity(browserIntent);
          getDialog().dismiss();
        }
      });

      // The positive answer is recorded on the first tap, even if the user never opens the link.
      hasRated = true;
      persistRatedState();
    } catch (Throwable e) {
      AppLog.error("Error clicking Button ", e, getContext());
    }
  }

  private void persistRatedState() {
    AppPreferences.setUserHasRated(getActivity(), hasRated);
  }
}
