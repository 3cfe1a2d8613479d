package unnamed;

import de.miralor.applike.fragments.Super_MainActivity_GameFragment;

/**
 * Game fragment.
 */
public final class MainActivityGameFragment extends Super_MainActivity_GameFragment {
}
