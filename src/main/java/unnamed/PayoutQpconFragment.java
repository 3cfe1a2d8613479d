/*
 * Binds the same cotoco layout as the cotoco fragment. It logs its own qpcon event name at error
 * level whenever the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import de.miralor.applike.R;

public final class PayoutQpconFragment extends ButterKnifeFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.main_activity_payout_cotoco_fragment);

        AppLog.error("payout_applike_qpcon_fragment_is_shown", getContext());

        return view;
    }
}
