/*
 * Fills in game-list rows for a parent adapter. It maps a game's units factor to a difficulty
 * label and sets up the affiliate card: coin and percentage text, a background video sized to 16:9
 * of the screen width, and a click that opens the user screen. The last bound holder is kept so
 * setHeight can resize it later.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.adapters.Super_MainActivity_GamesAdapter;
import de.miralor.applike.databaseutils.GameEntity;

import java.util.List;
import de.miralor.applike.R;

public final class GamesAdapter extends Super_MainActivity_GamesAdapter {

    private AffiliateHolder affiliateHolder;

    public GamesAdapter(Context context, FragmentManager fm, List<GameEntity> games, int forecastPosition, int infoPosition, int affiliatePosition) {
        super(context, fm, games, forecastPosition, infoPosition, affiliatePosition);
    }

    @Override
    protected final String getDifficultyLabel(GameEntity item) {
        // The units factor is 1-based: factor 1 reads difficultyLabels[0], and a factor of 0 or
        // one above the array length throws ArrayIndexOutOfBoundsException.
        return difficultyLabels[item.getUnitsFactor() - 1];
    }

    @Override
    protected final void bindAffiliateHolder(final Context context, AffiliateHolder affiliateHolder) {
        String coins = AffiliateStats.getAffiliateCoinsRecruitment(context, "0") + " " + context.getString(R.string.coins);
        String percentage = AffiliateStats.getAffiliatePercentageUser(context, "0") + "%";

        // Kept in a field so setHeight can reach the latest bound holder; each bind replaces it
        // and creates a new VideoPlayer.
        this.affiliateHolder = affiliateHolder;
        this.affiliateHolder.coinsText.setText(coins);
        this.affiliateHolder.percentageText.setText(percentage);


        this.affiliateHolder.videoPlayer = new VideoPlayer(context, R.raw.short_movie, this.affiliateHolder.affiliateBackground, true);

        // Height is width / 16 * 9 in integer steps: a 1080 px wide screen gives 1080 / 16 = 67,
        // then 603 px, slightly under an exact 16:9.
        this.affiliateHolder.affiliateBackground.getLayoutParams().height =
                ((context.getResources().getDisplayMetrics().widthPixels / 16) * 9);

        // A playback failure is only logged, so the click listener below is still attached.
        try {
            AppLog.debug("Play affiliate video");
            this.affiliateHolder.videoPlayer.play(this.affiliateHolder.affiliateBackground);
        } catch (Exception e) {
            AppLog.error("Error loading affiliate video", e, context);

        }

        this.affiliateHolder.affiliateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("games_adapter_user_on_click_clicked_affiliate_card", context);
                // The context must be a MainActivity or the cast throws ClassCastException; the
                // bundle carries displayTab = 1 to the user screen.
                Bundle bundle = new Bundle();
                bundle.putInt("displayTab", 1);
                ((MainActivity) context).displayView(NavItem.USER, bundle);
            }
        });
    }

    public final void setHeight(Context context) {
        // Does nothing until bindAffiliateHolder has run. After that, it swaps in FrameLayout
        // params of full screen width and the same 16:9 height rule.
        if (this.affiliateHolder != null) {
            this.affiliateHolder.affiliateBackground.setLayoutParams(new FrameLayout.LayoutParams(
                    context.getResources().getDisplayMetrics().widthPixels,
                    ((context.getResources().getDisplayMetrics().widthPixels / 16) * 9)));
        }
    }
}
