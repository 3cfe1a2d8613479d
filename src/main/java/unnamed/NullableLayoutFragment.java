package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullableLayoutFragment extends ButterKnifeFragment {

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is referenced by a raw resource id, which must match the generated R value.
        View view = bindLayout(inflater, container, 2131427421);

        return view;
    }
}
