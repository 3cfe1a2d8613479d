/*
 * Picks a profile screen for the current user's login method and places it inside this fragment.
 * onCreateView inflates the container, reads the user from the AndroidBackend singleton, and
 * passes the matching fragment to showProfileFragment. That method swaps it into R.id.content
 * through the child fragment manager. Any throwable raised while choosing is reported through
 * AppLog.wtf, and the empty container is still returned.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.fragments.profile.MainActivity_ProfileEmailFragment;
import de.miralor.applike.fragments.profile.MainActivity_ProfileFacebookFragment;
import de.miralor.applike.fragments.profile.MainActivity_ProfileGoogleFragment;
import de.miralor.applike.R;

/**
 * Upper class for selecting a profile class to display.
 */
public final class ProfileContainerFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_activity_profile_container_fragment, container, false);
        try {
            // The activity is passed to the backend singleton, so this runs only while the
            // fragment is attached.
            final AndroidUser user = AndroidBackend.getInstance(getActivity()).getAndroidUser();
            if (user.getLoginMethod() == AndroidUser.LoginMethod.EMAIL) {
                showProfileFragment(new MainActivity_ProfileEmailFragment());
            } else if (user.getLoginMethod() == AndroidUser.LoginMethod.FACEBOOK) {
                showProfileFragment(new MainActivity_ProfileFacebookFragment());
            } else if (user.getLoginMethod() == AndroidUser.LoginMethod.GOOGLE) {
                showProfileFragment(new MainActivity_ProfileGoogleFragment());
            } else if (user.getLoginMethod() == AndroidUser.LoginMethod.KAKAO) {
                showProfileFragment(new ProfileKakaoFragment());
            } else if (user.getLoginMethod() == AndroidUser.LoginMethod.LINE) {
                // If the login method matches none of the five branches, nothing is added and the
                // container stays empty.
                showProfileFragment(new ProfileLineFragment());
            }
        } catch (Throwable t) {
            // Catching Throwable keeps a failure from crashing the screen. The view is returned
            // anyway, without a profile fragment.
            AppLog.wtf("Fatal error: could not create view for MainActivity_UserProfileFragment: ",
                    t, getActivity());
        }
        return view;
    }

    private void showProfileFragment(Fragment fragment) {
        // The child manager ties the nested fragment to this fragment's lifecycle rather than the
        // activity's.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Arguments are explicitly cleared, so every profile fragment starts with none.
        fragment.setArguments(null);
        // replace removes any fragment already in R.id.content, so recreating the view does not
        // stack profile screens.
        transaction.replace(R.id.content, fragment);
        // commit only schedules the transaction: the child fragment appears after onCreateView
        // returns, not right away.
        transaction.commit();
    }

}
