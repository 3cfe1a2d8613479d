/*
 * Configuration flag holding a named Integer value, adding nothing to ConfigFlag.
 */
package unnamed;

final class IntegerFlag extends ConfigFlag<Integer> {
  IntegerFlag(String name, Integer value) {
    super(name, value);
  }
}
