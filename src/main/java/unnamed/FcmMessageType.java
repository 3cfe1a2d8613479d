/*
 * Maps the "type" string of an FCM data message to a constant, which the message handler switches
 * on. Each constant pairs its wire name with a showNotification flag. Lookup scans all constants,
 * and any unknown or missing name resolves to UNKNOWN rather than failing.
 */
package unnamed;

public enum FcmMessageType {
    AFFILIATE_AD("affiliate_ad", true),
    APP_UPDATE("app_update", true),
    LEVEL_PROGRESS_APP("level_progress_app", true),
    LEVEL_UP_APP("level_up_app", true),
    LEVEL_UP_USER("level_up_user", true),
    LOAD_DATA("load_data", false),
    NOTIFY("notify", true),
    PING("ping", false),
    SEND_ALL_DATA("send_all_data", false),
    SEND_APP_USAGE("send_app_usage", false),
    SEND_APPLIST("send_applist", false),
    SEND_GOOGLE_WALLET("send_google_wallet", false),
    SEND_LOGFILE("send_logfile", false),
    START_BONUS_RECEIVED("start_bonus_received", true),
    SURPRISE("surprise", true),
    TOASTIFY("toastify", true),
    UPDATE_CLICK("update_click", true),
    UPDATE_GAME_DATA("update_game_data", false),
    UPDATE_WALLET("update_wallet", false),
    USER_RATING("user_rating", true),
    UNKNOWN("unknown", false),;

    private String eventName;
    /**
     * Public and mutable, and set per constant in the constructor.
     */
    public boolean showNotification;

    FcmMessageType(String eventName, boolean showNotification) {
        this.eventName = eventName;
        this.showNotification = showNotification;
    }

    /**
     * Compares each stored event name with the argument, so a null or unmatched name, such as
     * "Notify" with a capital letter, returns UNKNOWN.
     */
    public static FcmMessageType fromName(String name) {
        for (FcmMessageType type : FcmMessageType.values()) {
            if (type.eventName.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
