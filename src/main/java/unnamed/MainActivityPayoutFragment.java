/*
 * Reloads by asking the backend loader for payout types, passing this fragment along with the
 * request.
 */
package unnamed;

import de.miralor.applike.fragments.Super_MainActivity_PayoutFragment;

/**
 * Payout fragment.
 */
public final class MainActivityPayoutFragment extends Super_MainActivity_PayoutFragment {

    @Override
    public final void reloadData() {
        BackendLoader.getLoader().getPayoutTypes(getContext(), this);
    }

}
