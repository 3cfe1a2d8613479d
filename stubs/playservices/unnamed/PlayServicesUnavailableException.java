package unnamed;

/**
 * Stand-in for Play services' GooglePlayServicesNotAvailableException (renamed in this tree).
 */
public class PlayServicesUnavailableException extends Exception {
    public PlayServicesUnavailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
