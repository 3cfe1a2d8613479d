/*
 * Inflates and binds the payout "none" layout through the inherited bindLayout helper. The return
 * value is marked nullable.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import de.miralor.applike.R;

public final class NullableLayoutFragment extends ButterKnifeFragment {

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return bindLayout(inflater, container, R.layout.main_activity_payout_none_fragment);
    }
}
