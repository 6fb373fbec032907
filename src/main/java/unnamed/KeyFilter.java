package unnamed;

/**
 * Accepts only the six key codes listed.
 */
public class KeyFilter {
    public static boolean isAllowedKey(byte k) {
        return (k == -90) || (k == -120) || (k == -31) || (k == -41)
                || (k == -60) || (k == -92);
    }
}
