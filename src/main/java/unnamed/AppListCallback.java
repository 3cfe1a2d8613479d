/*
 * The caller implements this interface to be told when the installed-app upload has ended.
 */
package unnamed;

/**
 * Told when sending the installed app list is over, whether it succeeded or not.
 */
public interface AppListCallback {
    void onCallback();
}
