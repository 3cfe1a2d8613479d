/*
 * Shows a loading layout and keeps a reference to its progress bar, which callers get through
 * getProgressBar. That reference is null until onCreateView has run. Only the debug log call sits
 * inside the try block. Inflation and the view lookup are outside it, so errors from them are not
 * caught there.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import de.miralor.applike.R;

/**
 * Fragment that shows a loading progress bar.
 */
public final class LoadingFragment extends Fragment {
    private ProgressBar progressBar;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_activity_loading_fragment, container, false);
        progressBar = view.findViewById(R.id.register_activity_loading_fragment_progress);
        try {
            AppLog.debug("Create loading fragment");
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for RegisterActivity_LoadingFragment: ", t, getContext());
        }
        return view;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }
}
