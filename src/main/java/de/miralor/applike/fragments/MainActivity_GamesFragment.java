package de.miralor.applike.fragments;

/**
 * The games tab: the list of partner games with its forecast, info and affiliate cards, all built
 * by {@link Super_MainActivity_GamesFragment}.
 */
public class MainActivity_GamesFragment extends Super_MainActivity_GamesFragment {
}
