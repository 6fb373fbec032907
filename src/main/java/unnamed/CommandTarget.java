package unnamed;

/**
 * The board an invitation points at: room kind, board index and the text shown for it. Carried as
 * the data of the accept button (GameHandler action 1002).
 */
public final class CommandTarget {
    /**
     * Bytes, so kind and index each range from -128 to 127.
     */
    public byte kind;
    public byte index;
    public String text;
}
