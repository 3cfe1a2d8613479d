package unnamed;

/**
 * Notified after a payout runs, and when the help center should open.
 */
public interface PayoutCallback {
    void onPayoutExecuted(final boolean notifyForPayment, boolean displayInfo);

    void onDisplayHelpCenter();
}
