/*
 * Shows the user's games as rows with an icon, a name, an animated level progress bar and a teaser
 * of remaining time and units. onBindViewHolder fills a row from the GameEntity at its position
 * and sets two touch listeners that capture that entity. The info icon launches an installed game
 * or opens a shared install dialog, and the content area opens the game screen in MainActivity.
 * Progress changes are animated by an Animator kept on the holder, which onViewRecycled cancels
 * and resets before reuse. updateList swaps the list and redraws all rows.
 */
package de.miralor.applike.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.broadcastreceivers.AlarmManager_Toast;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.dialogfragments.GameFragment_InstallDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavItem;
import unnamed.ButterKnifeViewHolder;
import unnamed.FeatureFlags;
import unnamed.DateUtils;
import unnamed.ImageLoader;
import unnamed.AppLog;
import unnamed.NotificationHelper;

public final class MainActivity_MyGamesAdapter extends RecyclerView.Adapter<MainActivity_MyGamesAdapter.ViewHolder> {

    private List<GameEntity> games = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * One dialog shared by all rows, created on the first tap on an uninstalled game and reused
     * after that.
     */
    private GameFragment_InstallDialog installDialog;

    public MainActivity_MyGamesAdapter(List<GameEntity> allGames, FragmentManager fragmentManager) {
        this.games = allGames;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return this.games.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row's context, captured by both touch listeners; the content listener casts it to
        // MainActivity, so the list must be shown in that activity.
        final Context context = holder.container.getContext();
        try {
            // Get the game
            final GameEntity gameEntry = this.games.get(position);
            // Read once at bind time; the content listener opens the game with this id.
            final int id = gameEntry.getId();
            /*
             * Setting the Image
             */
            try {
                ImageLoader.getHelper().loadImageAsync(context, gameEntry.getSmallImage(), holder.iconView);
            } catch(Exception ex) {
                // If an error occurred log it and continue
                AppLog.error("An error occurred while loading the image for the GameEntity. The default icon was set instead.", gameEntry.toString(), ex, context);
            }

            /*
             * Setting the Game TextView and TeaserText
             */
            holder.gameNameView.setText(gameEntry.getName());
            float progress = gameEntry.levelProgress();
            // A negative value is logged with the inputs behind it and clamped to 0, so the bar
            // never animates below empty.
            if (progress<0) {
                String levelTime = gameEntry.getCurrentTableEntry() != null ? String.valueOf(gameEntry.getCurrentTableEntry().getLevelTime()) : "null";
                AppLog.error(
                        "Negative level progress. Set progress to 0",
                        "playedSeconds: " + gameEntry.getPlayedSeconds() + " - currentLevelTime: " + levelTime,
                        null,
                        context
                );
                progress = 0;
            }
            // The bar shows more than the new value, which the code treats as a finished level:
            // the bar fills to 100 first, then a second step climbs from 0 to the new value.
            // Example: bar at 80 and progress 30.9 give 80 to 100 over 1500 ms, then 0 to 30 over
            // 450 ms, each after a 1000 ms delay.
            if (holder.levelProgressView.getProgress() > (int) progress) {
                final int nextProgress = (int) progress;
                holder.levelAnimator = ObjectAnimator.ofInt(
                        holder.levelProgressView, "progress", holder.levelProgressView.getProgress() != 100 ? holder.levelProgressView.getProgress() : 0, 100);
                holder.levelAnimator.setDuration(1500);
                holder.levelAnimator.setStartDelay(1000);
                holder.levelAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        try {
                            // The first step ended at 100, so this step starts from 0.
                            ObjectAnimator animator2 = ObjectAnimator.ofInt(
                                    holder.levelProgressView, "progress", holder.levelProgressView.getProgress() != 100 ? holder.levelProgressView.getProgress() : 0, nextProgress);
                            // Linear interpolation takes the same time all along, we set the duration depending on the progress
                            animator2.setDuration(1500 * nextProgress/100);
                            animator2.setStartDelay(1000);
                            // Stored like the first step, so recycling cancels this one as well.
                            holder.levelAnimator = animator2;
                            animator2.start();
                        } catch (Exception ex) {
                            AppLog.error("Error during animation of game progress: " + ex.getMessage(), ex, context);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                holder.levelAnimator.start();
            } else if (holder.levelProgressView.getProgress() < (int) progress) {
                holder.levelAnimator = ObjectAnimator.ofInt(
                        holder.levelProgressView, "progress", holder.levelProgressView.getProgress()==100 ? 0 : holder.levelProgressView.getProgress(), (int) progress);
                // Linear interpolation takes the same time all along, we set the duration depending on the progress
                holder.levelAnimator.setDuration((long) progress * 1500 / 100);
                holder.levelAnimator.setStartDelay(1000);
                holder.levelAnimator.start();
            }
            // Equal values start no animation. Because both animators wait 1000 ms, this check
            // still sees the old value; a bar at 100 jumps to 0 now, which is where those
            // animators begin.
            if (holder.levelProgressView.getProgress() == 100) {
                // Reset a full progress bar to 0
                holder.levelProgressView.setProgress(0);
            }
            // Without a current table entry, the units shown are those for 0.
            String units = DateUtils.formatUnits(gameEntry.getCurrentTableEntry() != null ? gameEntry.getCurrentTableEntry().getUnits() : 0);
            String remainingSeconds = DateUtils.formatSeconds(gameEntry.remainingSeconds());
            if (gameEntry.remainingSeconds()<0) {
                AppLog.error("Remaining seconds are negative", "Remaining: " + gameEntry.remainingSeconds() + " (" + gameEntry.getCurrentTableEntry().getLevelTime() + " - " + gameEntry.getPlayedSeconds() + ")", null, context);
            }
            // The resource string receives the remaining time and the units as its two arguments.
            String completeText = context.getString(R.string.game_list_teaser_units_in_time, remainingSeconds, units);
            // Each inserted string is paired with the style at the same index in textStyles, here
            // bold for both.
            String[] textList = {remainingSeconds, units};
            int[] textStyles = {Typeface.BOLD, Typeface.BOLD};
            DateUtils.formatTextWithStyleSpan(holder.teaserText, completeText, textList, textStyles);
            /*
             * Setting the info Icon and Container
             */
            holder.infoIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // getLeft and getTop shift the touch point from the touched view's own
                        // coordinates into its parent's, where the container's ripple hotspot is
                        // placed.
                        float x = event.getX() + view.getLeft();
                        float y = event.getY() + view.getTop();
                        holder.container.drawableHotspotChanged(x, y); // update rippled background
                    }
                    switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.container.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // With no break, ACTION_UP falls through to ACTION_CANCEL, so the pressed
                        // state is cleared after the launch or the dialog.
                        if (gameEntry.isInstalled(context)) {
                            // Cancel notification
                            NotificationHelper.cancelAppEngageNotification(context, gameEntry.getAppId());
                            // Launch the installed game
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(gameEntry.getAppId());
                            if (FeatureFlags.USE_JOB && gameEntry.getCurrentTableEntry() != null) {
                                // Schedule an alarm to display a toast for the user
                                int secondsToLevelUp = gameEntry.getCurrentTableEntry().getLevelTime()-gameEntry.getPlayedSeconds();
                                // The alarm is scheduled only on API 22 and later; on older
                                // versions the attempt is only logged.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    AlarmManager_Toast.scheduleExactAlarmForToast(context, secondsToLevelUp + 1);
                                } else {
                                    AppLog.error("Unsupported api version when trying to schedule alarm", context);
                                }
                            }
                            context.startActivity(launchIntent);
                        } else {
                            // Show the install dialog if the game is not installed
                            Bundle bundle = new Bundle();
                            bundle.putString("appId", gameEntry.getAppId());
                            bundle.putString("directLink", gameEntry.getDirectInstallLink());
                            bundle.putString("asyncLink", gameEntry.getAsyncInstallLink());
                            // The dialog is created once and reused; an open one is dismissed so
                            // it can be shown again with the tapped game's links.
                            if (installDialog == null) {
                                installDialog = new GameFragment_InstallDialog();
                            }
                            if (installDialog.isAdded()) {
                                installDialog.dismiss();
                            }
                            // Checked again so that the dialog is shown only if it is no longer
                            // attached after the dismiss above.
                            if (!installDialog.isAdded()) {
                                installDialog.setArguments(bundle);
                                installDialog.show(fragmentManager, "");
                            }
                        }

                    case MotionEvent.ACTION_CANCEL:
                        holder.container.setPressed(false);
                        break;
                    }
                    // Returning false also hands each event to the view's own touch handling.
                    // Later events of a gesture, ACTION_UP included, reach this listener only if
                    // that handling keeps the gesture, as a clickable view does.
                    return false;
                }
            });

            /*
             * Setting the Listener to perform action on click
             */
            holder.contentContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        float x = event.getX() + view.getLeft();
                        float y = event.getY() + view.getTop();
                        holder.container.drawableHotspotChanged(x, y); // update rippled background
                    }
                    switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.container.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        Bundle bundle = new Bundle();
                        // The game screen receives the id captured at bind time under the key
                        // id_of_game.
                        bundle.putInt("id_of_game", id);
                        ((MainActivity)context).displayView(NavItem.GAME, bundle);
                        ((MainActivity)context).getSupportActionBar().setHomeAsUpIndicator(0);

                    // ACTION_UP falls through here too, clearing the pressed state after
                    // navigation.
                    case MotionEvent.ACTION_CANCEL:
                        holder.container.setPressed(false);
                        break;
                    }
                    return false;
                }
            });

            // Set in both branches because holders are reused; a row that was once last would
            // otherwise keep its line hidden.
            if (position==this.games.size()-1) {
                // Last item, hide the bottom line
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any other failure leaves the row partly bound and is logged instead of thrown.
            AppLog.wtf("Fatal error: could not bind ViewHolder of MainActivity_MyGamesAdapter: ", ex, context);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            if (holder.levelAnimator != null && holder.levelAnimator.isStarted()) {
                // Stops the stored animator, also while it waits out its start delay, so it does not
                // keep writing a previous game's progress into a reused bar. Its listener goes
                // first, as a cancel also ends it, which would start the second step.
                holder.levelAnimator.removeAllListeners();
                holder.levelAnimator.cancel();
            }
            holder.levelProgressView.setProgress(0); // Reset progress that no old values are displayed for new items
        } catch (Exception ex) {
            // levelProgressView may be null here, so the context is taken only when it is bound.
            Context context = holder.levelProgressView != null ? holder.levelProgressView.getContext() : null;
            AppLog.error("Error while recycling view in MyGamesAdapter: " + ex.getMessage(), ex, context);
        }
    }

    // Update adapters list with new List
    public void updateList(List<GameEntity> data) {
        // The new list is kept by reference, and every row is redrawn because no finer change is
        // reported.
        this.games = data;
        notifyDataSetChanged();  // Notify adapter as list is updated
    }

    public static class ViewHolder extends ButterKnifeViewHolder {
        @BindView(R.id.list_item_icon) ImageView iconView;
        @BindView(R.id.container) RelativeLayout container;
        @BindView(R.id.level_progress_bar) ProgressBar levelProgressView;
        @BindView(R.id.game_name) TextView gameNameView;
        @BindView(R.id.my_game_teaser) TextView teaserText;
        /**
         * Not bound to a view: it holds this holder's latest progress animator, first or second
         * step, so onViewRecycled can stop it.
         */
        Animator levelAnimator;
        @BindView(R.id.info_icon) LinearLayout infoIcon;
        @BindView(R.id.content_container) LinearLayout contentContainer;
        @BindView(R.id.bottom_line) View bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
