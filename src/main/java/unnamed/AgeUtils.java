/*
 * Checks whether an age falls within the registration's range of 14 to 90 years.
 */
package unnamed;

/**
 * Age rules of the registration.
 */
public final class AgeUtils {
    /**
     * Same bounds as RegisterEmailActivity.MIN_AGE and MAX_AGE.
     */
    private static final int MIN_AGE = 14;
    private static final int MAX_AGE = 90;

    private AgeUtils() {
    }

    /**
     * @return true when the age lies within the allowed bounds, both included
     */
    public static boolean isAgeAppropriate(int age) {
        // Both ends are included, so 14 and 90 pass while 13 and 91 fail.
        return age >= MIN_AGE && age <= MAX_AGE;
    }
}
