package unnamed;

/**
 * The six message types whose body length comes as an int (4 bytes) instead of a short.
 */
public class KeyFilter {
    public static boolean hasIntLength(byte packetType) {
        return (packetType == -90) || (packetType == -120) || (packetType == -31) || (packetType == -41)
                || (packetType == -60) || (packetType == -92);
    }
}
