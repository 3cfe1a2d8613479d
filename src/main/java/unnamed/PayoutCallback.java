/*
 * Callback for a payout's outcome and for requests to show help.
 */
package unnamed;

public interface PayoutCallback {
    void onPayoutExecuted(boolean success, boolean promoted);

    void onDisplayHelpCenter();
}
