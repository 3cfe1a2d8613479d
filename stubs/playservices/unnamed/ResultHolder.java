package unnamed;

/**
 * Stand-in for Play services' BaseImplementation.ResultHolder: receives the result of a call.
 */
public interface ResultHolder<R> {
    void setResult(R result);
}
