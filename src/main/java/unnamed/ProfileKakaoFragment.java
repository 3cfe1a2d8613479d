package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.fragments.profile.MainActivity_ProfileFragment;
import de.miralor.applike.R;

/**
 * KaKao User profile fragment.
 */
public final class ProfileKakaoFragment extends MainActivity_ProfileFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The general profile layout is still inflated and returned, so the screen is shown even
        // though the error is logged.
        View view = bindLayout(inflater, container, R.layout.main_activity_profile_fragment);

        // Kakao login is not supported, so this is reported as an error
        AppLog.error("App tried to display MainActivity_ProfileKakaoFragment but Kakao login is not supported!", getContext());

        return view;
    }
}
