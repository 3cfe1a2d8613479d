/*
 * Binds the cotoco payout layout through bindLayout and does nothing else: no logging and no extra
 * setup.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import de.miralor.applike.R;

public final class PlainLayoutFragment extends ButterKnifeFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return bindLayout(inflater, container, R.layout.main_activity_payout_cotoco_fragment);
    }
}
