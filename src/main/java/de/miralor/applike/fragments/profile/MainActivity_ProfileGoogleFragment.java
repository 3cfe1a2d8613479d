package de.miralor.applike.fragments.profile;

/**
 * Profile of a user logged in with Google: the shared profile screen.
 */
public class MainActivity_ProfileGoogleFragment extends MainActivity_ProfileFragment {
}
