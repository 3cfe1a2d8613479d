/*
 * Binds the cotoco payout layout, then sends an error-level log entry with the context each time
 * the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import de.miralor.applike.R;

public final class PayoutCotocoFragment extends ButterKnifeFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.main_activity_payout_cotoco_fragment);

        AppLog.error("payout_applike_cotoco_fragment_is_shown", getContext());

        return view;
    }
}
