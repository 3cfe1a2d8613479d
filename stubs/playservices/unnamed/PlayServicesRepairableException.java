package unnamed;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException (renamed in this tree).
 */
public class PlayServicesRepairableException extends Exception {
    public PlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
