/*
 * Shows the detail screen for one game, looked up by the id in the fragment arguments. The screen
 * holds the name, coin total, a level-progress teaser and bar, the difficulty label, the last-use
 * date, a sorted wallet list and a row of factor images. onCreateView loads the game from the
 * database and builds the layout once. onResume reloads the game, refreshes the details and wallet
 * list, sets the play controls for the install state, and registers a local receiver; that
 * receiver repeats the refresh on "updateGameList" until onPause unregisters it. The play controls
 * launch the installed app or open an install dialog, and the hide button opens a dialog whose
 * result is handled in onActivityResult.
 */
package de.miralor.applike.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.CustomGridView;
import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.adapters.GameFragment_WalletAdapter;
import de.miralor.applike.broadcastreceivers.AlarmManager_Toast;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.WalletEntity;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.GameFragment_HideDialog;
import de.miralor.applike.dialogfragments.GameFragment_InstallDialog;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.ButterKnifeFragment;
import unnamed.CoinUtils;
import unnamed.DateUtils;
import unnamed.FeatureFlags;
import unnamed.ImageLoader;
import unnamed.NavItem;
import unnamed.AppLog;
import unnamed.NotificationHelper;
import unnamed.NullActivityException;

public class Super_MainActivity_GameFragment extends ButterKnifeFragment {

	/**
	 * Callers put the game id in the arguments under this key. If the key is absent, onCreateView
	 * reads -1.
	 */
	public static final String KEY_ID_OF_GAME = "id_of_game";
	private int gameId;
	private GameEntity game;
	/**
	 * Static, so every instance shares it, and each onCreateView with arguments refills it.
	 * updateGameDetails indexes into it, so it must be loaded before that method runs.
	 */
	private static String[] difficultyLabels;
	/**
	 * Starts false. Only onExpandWalletList flips it, choosing the list visibility and the
	 * expander icon.
	 */
	private boolean walletExpanded;
	/**
	 * Created lazily on the first install click, then reused for every later one.
	 */
	private GameFragment_InstallDialog installDialog;

	@BindView(R.id.game_feature_image)
	ImageView gameFeatureImage;
	@BindView(R.id.game_icon_image)
	ImageView gameIconImage;
	@BindView(R.id.wallet_list)
	CustomGridView walletList;
	@BindView(R.id.wallet_expander)
	ImageView walletExpander;
	@BindView(R.id.name)
	TextView nameView;
	@BindView(R.id.difficulty)
	TextView difficulty;
	@BindView(R.id.last_used)
	TextView lastUsed;
	@BindView(R.id.units_sum)
	TextView unitsSum;
	@BindView(R.id.teaser_text)
	TextView teaserText;
	@BindView(R.id.game_fab)
	Button gameFab;
	@BindView(R.id.scrollview)
	ScrollView scrollView;
	@BindView(R.id.last_used_rel)
	RelativeLayout last_used_layout;
	@BindView(R.id.factor_image_layout)
	LinearLayout factorImagesLayout;
	@BindView(R.id.level_progress)
	ProgressBar levelProgressView;
	@BindView(R.id.play_button)
	Button playButton;
	/**
	 * Zero-based index into difficultyLabels. onCreateView clamps it to the array range, and
	 * updateGameDetails uses it for non-boosted games.
	 */
	private int factorIndex;

	/**
	 * Sorts the list from getWalletEntries in place and returns that same list, by ascending
	 * creation date; entries with equal creation dates are ordered by ascending level.
	 */
	private List<WalletEntity> sortWalletEntries(GameEntity game){
		List<WalletEntity> walletEntries = game.getWalletEntries();
		Collections.sort(walletEntries, new Comparator<WalletEntity>() {
			@Override
			public int compare(WalletEntity lhs, WalletEntity rhs) {
				// If two entries share a creation date, the lower level comes first; for example,
				// levels 3 and 1 with equal dates end up ordered 1, 3.
				if(lhs.getCreated().equals(rhs.getCreated())){
					return Integer.compare(lhs.getLevel(), rhs.getLevel());
				}else{
					return lhs.getCreated().compareTo(rhs.getCreated());
				}
			}
		});
		return walletEntries;
	}

	/**
	 * Needs game to be non-null and difficultyLabels to be loaded. It reads the current table
	 * entry twice, so that entry must exist too.
	 */
	private void updateGameDetails(){

		nameView.setText(game.getName());
		int coins = CoinUtils.getCoinsForGame(getActivity(), game);
		unitsSum.setText(DateUtils.formatUnits(coins));

		final int currentUnitsInLevel = game.getCurrentTableEntry().getUnits();
		final float playedSecondsInCurrentLevel = game.getPlayedSeconds();
		AppLog.verbose("playedSecondsInCurrentLevel: "+playedSecondsInCurrentLevel);

		float currentLevelTime = game.getCurrentTableEntry().getLevelTime();
		AppLog.verbose("currentLevelTime: "+currentLevelTime);
		// Defaults used when the level has no positive duration: the bar shows full and the
		// remaining time reads as zero.
		float levelProgress = 100;
		long remainingSeconds = 0;
		if (currentLevelTime > 0) {
			// Example: a level time of 600 with 150 played seconds gives 450 remaining seconds.
			// The long cast drops any fraction.
			remainingSeconds = (long) (currentLevelTime - playedSecondsInCurrentLevel);
			AppLog.verbose("remainingSeconds: "+remainingSeconds);
			// Continuing the example, 150/600 = 0.25, so the progress is 25.
			levelProgress = 100 * (playedSecondsInCurrentLevel / currentLevelTime);
			AppLog.verbose("levelProgress: "+levelProgress);
		}

		String units = DateUtils.formatUnits(currentUnitsInLevel);
		String time = DateUtils.formatSeconds(remainingSeconds);

		final String teaserArg = getString(R.string.game_list_teaser_units_in_time, time, units);
		// Bolds the time and units substrings inside the formatted teaser text.
		DateUtils.formatTextWithStyleSpan(teaserText, teaserArg, new String[]{time, units}, new int[]{Typeface.BOLD, Typeface.BOLD});

		// The int cast truncates, so 25.9 shows as 25.
		levelProgressView.setProgress((int) levelProgress);

		// Boosted games always show the last label, whatever factorIndex holds.
		if (game.isBoosted()) {
			difficulty.setText(difficultyLabels[difficultyLabels.length - 1]);
		} else {
			difficulty.setText(difficultyLabels[factorIndex]);
		}
		lastUsed.setText(DateUtils.formatToFeedDate(getActivity(), game.getLastUsageDate()));
	}

	/**
	 * Replaces game with a fresh database row. On an SQLException, or when there is no activity,
	 * the assignment is skipped and game keeps its earlier value. Callers check game for null
	 * before using it.
	 */
	private void loadGame(int gameId){
		if(getActivity() != null) {
			try {
				AppLog.debug("Update game with id " + gameId);
				game = DatabaseHelper.getHelper(getActivity()).getGameDao().queryForId(gameId);
			} catch (SQLException e) {
				AppLog.error("SQLException while updateGameFragment", e, getActivity());
			}
		}else{
			AppLog
					.error("AppLikeActivityNullException", new NullActivityException(),
							getActivity());
		}
	}

	/**
	 * A new adapter is set only when entries exist. With no entries, the previously set adapter
	 * stays in place.
	 */
	private void updateWalletList(){
		if(!game.getWalletEntries().isEmpty()) {
			GameFragment_WalletAdapter walletAdapter = new GameFragment_WalletAdapter(getActivity(), sortWalletEntries(game));
			walletList.setAdapter(walletAdapter);
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause, so it only refreshes the screen while
	 * the fragment is resumed.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.verbose("received intent");
			String message = intent.getStringExtra("message");
			// Only the "updateGameList" message triggers work; any other message is ignored.
			switch (message){
				case "updateGameList":
					loadGame(gameId);
					if(game != null) {
						updateGameDetails();
						updateWalletList();
					}
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any hide-dialog result other than a network error returns to the games list. Before
			// that, the shared forecastPosition is decremented when the result code is below it;
			// for example, 5 becomes 4 for a result of 2.
			if (requestCode == GameFragment_HideDialog.REQUEST_CODE && resultCode != GameFragment_HideDialog.RESULT_NETWORK_ERROR) {
				if (resultCode < MainActivity_GamesFragment.forecastPosition) {
					MainActivity_GamesFragment.forecastPosition--;
				}
				((MainActivity) getActivity()).displayView(NavItem.MY_GAMES, null);
			} else if (requestCode == GameFragment_HideDialog.REQUEST_CODE) {
				// On a network error, a one-button dialog is shown whose click only cancels it.
				final AppLikeDialog dialog = AppLikeDialog
						.getDialog("network_error_dialog", R.layout.network_error_dialog,
								getContext().getString(R.string.bottom_sheet_dialog_network_error_title),
								getContext().getString(R.string.bottom_sheet_dialog_network_error_content),
								getContext().getString(R.string.ok));
				dialog.setImage(R.drawable.ic_error_red_96dp);
				dialog.setCallback(new AppLikeDialog.Callback() {
					@Override
					public void onClick(int button) {
						dialog.getDialog().cancel();
					}
				});
				dialog.show(getChildFragmentManager(), "");
			}
		}catch (Throwable t){
			AppLog.error("error on activity result in game fragment",t);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is returned even if any setup below fails, because the catch only logs.
		final View view = bindLayout(inflater, container, R.layout.fragment_game);

		try {
			// Without arguments, nothing is loaded and the bound views keep their layout defaults.
			if (getArguments() != null) {
				gameId = getArguments().getInt(KEY_ID_OF_GAME, -1);

				//init layout
				Resources resources = getActivity().getResources();

				difficultyLabels = resources.getStringArray(R.array.difficulty_labels);

				// If no game comes back for the id, the calls that follow throw, and the catch
				// below logs the error.
				game = DatabaseHelper.getHelper(getContext()).getGameDao().queryForId(gameId);

				ImageLoader.getHelper().loadImageAsync(getActivity(), game.getBigImage(), gameFeatureImage);
				ImageLoader.getHelper().loadImageAsync(getActivity(), game.getSmallImage(), gameIconImage);

				updateGameDetails();

				// Unlike updateWalletList, this sets the adapter even when the entry list is
				// empty.
				GameFragment_WalletAdapter walletAdapter = new GameFragment_WalletAdapter(getActivity(), sortWalletEntries(game));
				walletList.setAdapter(walletAdapter);

				int factorImageSize = (int) resources.getDimension(R.dimen.game_factor_icon);
				int factorImageMargin = (int) resources.getDimension(R.dimen.small_spacing);
				LinearLayout.LayoutParams factorImageLayoutParams = new LinearLayout.LayoutParams(factorImageSize, factorImageSize);
				factorImageLayoutParams.setMargins(0, 0, factorImageMargin, 0);

				// fill game factor images layout
				factorIndex = game.getUnitsFactor() - 1;
				if (factorIndex < 0)
					factorIndex = 0;
				else if (factorIndex >= difficultyLabels.length)
					factorIndex = difficultyLabels.length - 1;
				// Adds one image per difficulty label. With 4 labels and factorIndex 1, images 0
				// and 1 are rhino and 2 and 3 are grey; a boosted game shows all rhino.
				for (int i = 0; i < difficultyLabels.length; i++) {
					ImageView factorImage = new ImageView(getActivity());
					// Each image gets a distinct id, offset by i from factor_image_rhino.
					factorImage.setId(R.id.factor_image_rhino + i);
					factorImage.setLayoutParams(factorImageLayoutParams);
					if (i > factorIndex && !game.isBoosted()) {
						factorImage.setBackgroundResource(R.drawable.factor_grey);
					} else {
						factorImage.setBackgroundResource(R.drawable.factor_rhino);
					}
					factorImagesLayout.addView(factorImage);
				}

				// Hides the last-used row and the expander for uninstalled games or an empty
				// wallet. onResume shows them again once the condition no longer holds.
				if(!game.isInstalled(getActivity()) || game.getWalletEntries().isEmpty()) {
					last_used_layout.setVisibility(View.GONE);
					walletExpander.setVisibility(View.GONE);
				}
				updateWalletList();
			}
		}catch (Throwable e){
			AppLog.wtf("Fatal error: could not create view for MainActivity_GameFragment: ", e, getActivity());
		}

		return view;
	}

	/**
	 * Toggles the wallet list between gone and visible and swaps the expander icon to match.
	 */
	@OnClick(R.id.wallet_expander)
	public void onExpandWalletList(){
		try {
			if (walletExpanded) {
				AppLog.logUserEvent("game_fragment_on_expand_wallet_list_close_wallet_list", getContext());
				walletList.setVisibility(View.GONE);
				walletExpander.setImageResource(R.drawable.ic_navigate_next_grey_600_24dp);
				walletExpanded = false;
			} else {
				AppLog.logUserEvent("game_fragment_on_expand_wallet_list_open_wallet_list", getContext());
				walletList.setVisibility(View.VISIBLE);
				walletExpander.setImageResource(R.drawable.ic_expand_more_grey_600_24dp);
				walletExpanded = true;
			}
		}catch (Throwable e) {
			AppLog.error("Error clicking Button ", e, getActivity());
		}
	}

	@OnClick(R.id.hide_button)
	public void onHideButtonClick(){
		try {
			AppLog.logUserEvent("game_fragment_on_hide_button_clicked", getContext());
			Bundle args = new Bundle();
			args.putString("appId", game.getAppId());
			args.putBoolean("isSingleView", true);
			GameFragment_HideDialog dialog = new GameFragment_HideDialog();
			dialog.setArguments(args);
			// Naming this fragment as target with REQUEST_CODE is what routes the dialog's result
			// back to onActivityResult.
			dialog.setTargetFragment(this,GameFragment_HideDialog.REQUEST_CODE);
			dialog.show(getFragmentManager(), "");
		}catch (Throwable e) {
			AppLog.error("Error clicking hide Button ", e, getActivity());
		}
	}

	@OnClick({R.id.game_fab, R.id.play_button})
	public void onInstallButtonClick(){

		try {
			// An installed app is launched; otherwise the install dialog is shown with the game's
			// links.
			if (game.isInstalled(getActivity())) {

				// open app
				AppLog.logUserEvent("game_fragment_on_install_button_clicked_starting_" + game.getAppId(), getContext());

				// Before launching, this cancels any engage notification and stores the new
				// last-usage date in the database.
				NotificationHelper.cancelAppEngageNotification(getContext(), game.getAppId());
				game.setLastUsageDate(new Date());
				DatabaseHelper.getHelper(getContext()).getGameDao().update(game);

				// If the package has no launch intent, this returns null, and startActivity below
				// throws into the catch.
				Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(game.getAppId());

				// Schedules a toast alarm for one second after the level's remaining time; for
				// example, 600 level seconds with 150 played gives 451.
				if(FeatureFlags.USE_JOB && game.getCurrentTableEntry() != null) {
					int timeInSeconds =
							game.getCurrentTableEntry().getLevelTime() - game.getPlayedSeconds();
					// Alarms are scheduled only from API 22 on; older versions just log an error.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
						AlarmManager_Toast.scheduleExactAlarmForToast(getContext(), timeInSeconds + 1);
					} else {
						AppLog
								.error("Unsupported api version when trying to schedule alarm",
										getContext());
					}
				}

				startActivity(launchIntent);

			} else {
				AppLog.logUserEvent("game_fragment_on_install_button_clicked_show_install_dialog_for_" + game.getAppId(), getContext());
				Bundle args = new Bundle();
				args.putString("appId", game.getAppId());
				args.putString("directLink", game.getDirectInstallLink());
				args.putString("asyncLink", game.getAsyncInstallLink());

				if(installDialog == null) installDialog = new GameFragment_InstallDialog();

				// A dialog that is still added is dismissed first, and then shown again with the
				// new arguments.
				if(installDialog.isAdded()){
					installDialog.dismiss();
				}

				if (installDialog != null && !installDialog.isAdded()) {
					installDialog.setArguments(args);
					installDialog.show(getChildFragmentManager(), "");
				}
			}
		}catch (Throwable e) {
			AppLog.error("Error clicking Button ", e, getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here keeps the receiver from firing while the fragment is paused.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Listens for local broadcasts with the action "my-event".
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("my-event"));

			// Reloading on every resume picks up changes made while paused, such as the last-usage
			// date written just before launching the app.
			loadGame(gameId);

			if (game != null){
				updateGameDetails();
				updateWalletList();
				// These branches only make views visible and never hide them. The hiding happens
				// once, in onCreateView.
				if(game.isInstalled(getActivity())) {
					last_used_layout.setVisibility(View.VISIBLE);
				}
				if (!game.getWalletEntries().isEmpty()) {
					walletExpander.setVisibility(View.VISIBLE);
				}
				if (game.isInstalled(getActivity())) {
					gameFab.setBackgroundResource(R.drawable.fab_start_game);
					playButton.setText(R.string.detail_game_start_button_label);
				} else {
					gameFab.setBackgroundResource(R.drawable.fab_download);
					playButton.setText(R.string.detail_game_download_button_label);
				}
			}else if (getActivity() != null && getActivity() instanceof MainActivity){
				if (isFragmentUIActive()){
					((MainActivity) getActivity()).displayView(NavItem.GAMES, null);
				}
			}
		}catch (Throwable e) {
			AppLog.error("Error onResume MainActivity_GameFragment ", e, getActivity());
		}

	}
}
