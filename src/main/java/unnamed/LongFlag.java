/*
 * Configuration flag holding a named Long value, adding nothing to ConfigFlag.
 */
package unnamed;

final class LongFlag extends ConfigFlag<Long> {
  LongFlag(String name, Long value) {
    super(name, value);
  }
}
