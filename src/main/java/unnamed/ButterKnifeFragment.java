package unnamed;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base fragment class that handles the binding of ButterKnife.
 */

public class ButterKnifeFragment extends Fragment {
    /**
     * Null until bindLayout binds successfully.
     */
    Unbinder unbinder;

    /**
     * Create the UI view by inflating the specified layout and bind the properties using ButterKnife.
     */
    public View bindLayout(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @LayoutRes int fragmentResId) {
        View mainView = inflater.inflate(fragmentResId, container, false);
        try {
            // A binding failure is only logged, and the inflated view is still returned unbound.
            unbinder = ButterKnife.bind(this, mainView);
        } catch (Exception e) {
            AppLog.error("Error bindLayout ButterKnifeFragment", e, getContext());
        }
        return mainView;
    }

    /**
     * Determine whether the main UI is active and attached.
     */
    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and not being removed.
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null when bindLayout was never called or binding failed. The resulting
        // exception is caught and logged.
        try{
            unbinder.unbind();
        } catch (Exception e) {
            AppLog.error("Error onDestroy ButterKnifeFragment", e, getContext());
        }

    }
}
