/*
 * Configuration flag holding a named Float value, adding nothing to ConfigFlag.
 */
package unnamed;

final class FloatFlag extends ConfigFlag<Float> {
  FloatFlag(String name, Float value) {
    super(name, value);
  }
}
