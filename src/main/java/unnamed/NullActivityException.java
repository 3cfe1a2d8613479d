package unnamed;

/**
 * Logged when a fragment or dialog finds its activity already gone.
 */
public class NullActivityException extends Exception {
}
