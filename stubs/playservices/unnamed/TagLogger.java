package unnamed;

/**
 * Stand-in for Play services' GmsLogger: a logger for one tag (nothing here logs through it).
 */
public final class TagLogger {
    private final String tag;

    public TagLogger(String tag) {
        this.tag = tag;
    }
}
