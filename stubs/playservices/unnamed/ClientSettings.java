package unnamed;

/**
 * Stand-in for Play services' ClientSettings: account and scopes a client is built with (none are read here).
 */
public final class ClientSettings {
}
