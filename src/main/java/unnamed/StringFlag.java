/*
 * Configuration flag holding a named String value, adding nothing to ConfigFlag.
 */
package unnamed;

final class StringFlag extends ConfigFlag<String> {
  StringFlag(String name, String value) {
    super(name, value);
  }
}
