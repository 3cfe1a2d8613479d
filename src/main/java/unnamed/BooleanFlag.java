/*
 * Configuration flag holding a named Boolean value, adding nothing to ConfigFlag.
 */
package unnamed;

final class BooleanFlag extends ConfigFlag<Boolean> {
  BooleanFlag(String name, Boolean value) {
    super(name, value);
  }
}
