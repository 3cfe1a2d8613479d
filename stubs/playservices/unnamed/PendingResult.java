package unnamed;

/**
 * Stand-in for Play services' PendingResult: a result that an API call delivers later.
 */
public interface PendingResult<R> {
}
