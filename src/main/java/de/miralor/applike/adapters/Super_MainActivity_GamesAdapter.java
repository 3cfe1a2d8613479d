/*
 * Feeds a RecyclerView from a list of GameEntity. Three indices given by the caller mark special
 * cards, and every other index is a game. getItemViewType picks the card kind from those indices
 * first, then from whether the game has a video URL; both game kinds share GameHolder. At most one
 * video is tracked as active: starting a game video resets the previous one, while the info and
 * affiliate cards become active when bound. Callers steer that video through
 * getActiveVideoCardPosition, pauseActiveVideo and resetActiveVideo. updateList and clearList
 * reset the active video before swapping or emptying the data.
 */
package de.miralor.applike.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.dialogfragments.GameFragment_HideDialog;
import de.miralor.applike.dialogfragments.GameFragment_InstallDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

import unnamed.AppLog;
import unnamed.ForecastDates;
import unnamed.ImageLoader;
import unnamed.NavItem;
import unnamed.VideoPlayer;
import unnamed.VideoStorage;

/**
 * The games list: one card per game, a game with a video gets a card that plays it, and the
 * forecast, info and affiliate cards sit at their positions in the list (there the list holds an
 * empty GameEntity). Subclasses label the difficulty and fill the affiliate card.
 */
public abstract class Super_MainActivity_GamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both game kinds are public, and both inflate the same card layout; the video kind only gets
     * a working play overlay.
     */
    public static final int TYPE_GAME = 0;
    private static final int TYPE_FORECAST = 1;
    private static final int TYPE_INFO = 2;
    private static final int TYPE_AFFILIATE = 3;
    public static final int TYPE_GAME_VIDEO = 4;

    /**
     * The last label is reserved for boosted games; other games get the subclass's label.
     */
    protected final String[] difficultyLabels;
    private final Context context;
    private final FragmentManager fragmentManager;
    private List<GameEntity> games;
    /**
     * The special-card indices count within games. An index outside 0..size-1 never matches, so
     * that card does not appear.
     */
    private int forecastPosition;
    private int infoPosition;
    private int affiliatePosition;

    /**
     * The card whose video plays, NO_POSITION when none, with its player and card type.
     */
    private int activeVideoPosition = RecyclerView.NO_POSITION;
    private VideoPlayer activeVideo;
    private String activeVideoCardType = "";

    public Super_MainActivity_GamesAdapter(Context context, FragmentManager fragmentManager, List<GameEntity> games,
                                           int forecastPosition, int infoPosition, int affiliatePosition) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.difficultyLabels = context.getResources().getStringArray(R.array.difficulty_labels);
        this.games = games;
        this.forecastPosition = forecastPosition;
        this.infoPosition = infoPosition;
        this.affiliatePosition = affiliatePosition;
    }

    protected abstract String getDifficultyLabel(GameEntity item);

    protected abstract void bindAffiliateHolder(Context context, AffiliateHolder affiliateHolder);

    @Override
    public int getItemCount() {
        // The count includes the placeholder entries at the special-card indices.
        return games.size();
    }

    @Override
    public int getItemViewType(int position) {
        // If two indices coincide, forecast wins over info, and info wins over affiliate.
        if (position == forecastPosition) return TYPE_FORECAST;
        if (position == infoPosition) return TYPE_INFO;
        if (position == affiliatePosition) return TYPE_AFFILIATE;
        // A null or empty URL gives the plain game card.
        String videoUrl = games.get(position).getVideoUrl();
        return videoUrl != null && !videoUrl.isEmpty() ? TYPE_GAME_VIDEO : TYPE_GAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_FORECAST:
                return new CardHolder(inflater.inflate(R.layout.list_item_games_forecast, parent, false));
            case TYPE_INFO:
                return new CardHolder(inflater.inflate(R.layout.list_item_games_info, parent, false));
            case TYPE_AFFILIATE:
                return new AffiliateHolder(inflater.inflate(R.layout.list_item_games_affiliate, parent, false));
            // TYPE_GAME and TYPE_GAME_VIDEO both land here.
            default:
                return new GameHolder(inflater.inflate(R.layout.list_item_game, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A failing bind is logged instead of crashing the list, and the holder keeps whatever it
        // showed before.
        try {
            if (holder instanceof GameHolder) {
                bindGameHolder((GameHolder) holder, games.get(position), getItemViewType(position) == TYPE_GAME_VIDEO);
            } else if (holder instanceof AffiliateHolder) {
                // The subclass fills the card first, so its videoPlayer is already set when it is
                // recorded as active on the next line.
                bindAffiliateHolder(context, (AffiliateHolder) holder);
                // The affiliate video starts on bind, so it is the active one until another starts.
                setActiveVideo(position, ((AffiliateHolder) holder).videoPlayer, "affiliate_card");
            } else if (getItemViewType(position) == TYPE_FORECAST) {
                ((CardHolder) holder).text.setText(context.getString(R.string.games_forecast_text,
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(ForecastDates.calculateForecastDate(context))));
            } else {
                // Any remaining type is the info card.
                bindInfoHolder((CardHolder) holder, position);
            }
        } catch (Exception e) {
            AppLog.wtf("Fatal error: could not bind ViewHolder of GamesAdapter: ", e, context);
        }
    }

    private void bindGameHolder(final GameHolder holder, final GameEntity game, boolean hasVideo) {
        holder.name.setText(game.getName());
        holder.description.setText(game.getDescriptionShort());
        // A boosted game shows the reserved last label whatever its difficulty.
        holder.difficulty.setText(game.isBoosted() ? difficultyLabels[difficultyLabels.length - 1] : getDifficultyLabel(game));
        // Holders are recycled, so a card that played a video before shows the picture again until
        // play is tapped.
        holder.video.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        ImageLoader.getHelper().loadImageAsync(context, game.getBigImage(), holder.image);
        // The cast below requires the adapter's context to be MainActivity.
        holder.mainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("games_adapter_game_card_clicked_" + game.getAppId(), context);
                Bundle bundle = new Bundle();
                bundle.putInt("id_of_game", game.getId());
                ((MainActivity) context).displayView(NavItem.GAME, bundle);
            }
        });
        holder.install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("games_adapter_install_button_clicked_" + game.getAppId(), context);
                Bundle args = new Bundle();
                args.putString("appId", game.getAppId());
                args.putString("directLink", game.getDirectInstallLink());
                args.putString("asyncLink", game.getAsyncInstallLink());
                GameFragment_InstallDialog dialog = new GameFragment_InstallDialog();
                dialog.setArguments(args);
                dialog.show(fragmentManager, "");
            }
        });
        holder.hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("games_adapter_hide_button_clicked_" + game.getAppId(), context);
                Bundle args = new Bundle();
                args.putString("appId", game.getAppId());
                args.putBoolean("isSingleView", false);
                GameFragment_HideDialog dialog = new GameFragment_HideDialog();
                dialog.setArguments(args);
                dialog.show(fragmentManager, "");
            }
        });
        // Without a video the listener is removed, so a recycled holder cannot play a previous
        // game's video.
        holder.playVideo.setOnClickListener(!hasVideo ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("games_adapter_play_video_clicked_" + game.getAppId(), context);
                // The previous video is stopped first, so only one plays at a time.
                resetActiveVideo();
                holder.image.setVisibility(View.GONE);
                holder.video.setVisibility(View.VISIBLE);
                VideoPlayer player = new VideoPlayer(game.getVideoUrl(), game.getAppId(), holder.video, context, new VideoPlayer.CompletionListener() {
                    @Override
                    public void onCompletion() {
                        resetActiveVideo();
                    }
                });
                // The holder's position at tap time is used, because items may have moved since
                // binding.
                setActiveVideo(holder.getAdapterPosition(), player, "game_card_" + game.getAppId());
                player.play(holder.video);
            }
        });
        // Without a video the overlay lets a tap on the picture through to the card.
        holder.playVideo.setClickable(hasVideo);
    }

    /**
     * The info card plays the promotional video once when one is stored.
     */
    private void bindInfoHolder(CardHolder holder, int position) {
        holder.text.setText(R.string.games_info_text);
        // With no stored promotional video, the card shows only its text.
        File[] videos = VideoStorage.getVideos(context, VideoStorage.VideoFolder.PROMOTIONAL);
        if (videos != null && videos.length > 0) {
            holder.video.setVisibility(View.VISIBLE);
            VideoPlayer player = new VideoPlayer(context, videos[0], holder.video, false, null);
            setActiveVideo(position, player, "info_card");
            player.play(holder.video);
        }
    }

    /**
     * Only records the new player; stopping the one it replaces is left to the callers.
     */
    private void setActiveVideo(int position, VideoPlayer player, String cardType) {
        activeVideoPosition = position;
        activeVideo = player;
        activeVideoCardType = cardType;
    }

    public GameEntity getGameAtPosition(int position) {
        // Returns null for out-of-range positions and for the forecast, info and affiliate cards,
        // so callers only ever get real games.
        if (position < 0 || position >= games.size() || getItemViewType(position) == TYPE_FORECAST
                || getItemViewType(position) == TYPE_INFO || getItemViewType(position) == TYPE_AFFILIATE) {
            return null;
        }
        return games.get(position);
    }

    public void setImpressionLoggedForGame(int position) {
        // Has no range check, so the position must be a valid index into games.
        games.get(position).setImpressionLogged(true);
    }

    public void clearList() {
        resetActiveVideo();
        // clear empties the same List object that was passed in, so the caller's list is emptied
        // too.
        games.clear();
        notifyDataSetChanged();
    }

    public void updateList(List<GameEntity> games, int forecastPosition, int infoPosition, int affiliatePosition) {
        resetActiveVideo();
        // The new list is kept by reference, not copied.
        this.games = games;
        this.forecastPosition = forecastPosition;
        this.infoPosition = infoPosition;
        this.affiliatePosition = affiliatePosition;
        notifyDataSetChanged();
    }

    public int getActiveVideoCardPosition() {
        // NO_POSITION whenever no player is recorded.
        return activeVideo != null ? activeVideoPosition : RecyclerView.NO_POSITION;
    }

    /**
     * @return the type of the card whose video was paused, "" if none plays
     */
    public String pauseActiveVideo() {
        // Returns "" when nothing is active or the video is already paused. A paused player stays
        // the active one.
        if (activeVideo == null || !activeVideo.isPlaying()) return "";
        activeVideo.pause();
        return activeVideoCardType;
    }

    /**
     * Stops the active video; a later play sets it up again.
     *
     * @return the type of the card whose video was reset, "" if none was active
     */
    public String resetActiveVideo() {
        if (activeVideo == null) return "";
        activeVideo.reset();
        String cardType = activeVideoCardType;
        // Clears position, player and type together, so the active video is fully forgotten.
        setActiveVideo(RecyclerView.NO_POSITION, null, "");
        return cardType;
    }

    /**
     * Looks up its views once per holder, and binding reuses them. The same holder serves cards
     * with and without a video.
     */
    static class GameHolder extends RecyclerView.ViewHolder {
        final View mainCard;
        final View playVideo;
        final ImageView image;
        final TextureView video;
        final TextView name;
        final TextView difficulty;
        final TextView description;
        final Button install;
        final Button hide;

        GameHolder(View view) {
            super(view);
            mainCard = view.findViewById(R.id.listItemMainCard);
            // A view over the card picture that acts as the play button.
            playVideo = view.findViewById(R.id.playVideoDummybutton);
            image = view.findViewById(R.id.game_card_image);
            video = view.findViewById(R.id.game_card_video);
            name = view.findViewById(R.id.game_card_name);
            difficulty = view.findViewById(R.id.game_card_difficulty);
            description = view.findViewById(R.id.game_card_description);
            install = view.findViewById(R.id.game_card_install);
            hide = view.findViewById(R.id.game_card_hide);
        }
    }

    /**
     * The forecast and the info card: a text, and for the info card a video.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextureView video;

        CardHolder(View view) {
            super(view);
            text = view.findViewById(R.id.games_card_text);
            video = view.findViewById(R.id.games_card_video);
        }
    }

    /**
     * Public so that subclasses can fill it in bindAffiliateHolder. videoPlayer is not set in the
     * constructor; whatever it holds after binding becomes the active video.
     */
    public static class AffiliateHolder extends RecyclerView.ViewHolder {
        public final View affiliateCard;
        public final TextureView affiliateBackground;
        public final TextView coinsText;
        public final TextView percentageText;
        public VideoPlayer videoPlayer;

        AffiliateHolder(View view) {
            super(view);
            affiliateCard = view.findViewById(R.id.affiliate_card);
            affiliateBackground = view.findViewById(R.id.affiliate_background);
            coinsText = view.findViewById(R.id.affiliate_coins);
            percentageText = view.findViewById(R.id.affiliate_percentage);
        }
    }
}
