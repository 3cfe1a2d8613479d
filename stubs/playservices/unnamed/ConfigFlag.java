package unnamed;

/**
 * Stand-in for Play services' Flag: a named configuration value with its default.
 */
public abstract class ConfigFlag<T> {
    private final String name;
    private final T defaultValue;

    protected ConfigFlag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
