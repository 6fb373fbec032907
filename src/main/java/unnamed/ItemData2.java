package unnamed;

/**
 * Item record with display fields; getLabel names only kinds 0 and 2.
 */
public final class ItemData2
{
    public String title;
    public String hint;
    public static String getLabel(final int index) {
        if (index == 0) {
            return Strings.firstKindName();
        }
        if (index == 2) {
            return Strings.thirdKindName();
        }
        // Any other index gets an empty label.
        return "";
    }
    
    public short level;
    public short cost;
    public short rank;
    public int amount;
    public String description;
    public byte kind;
    public int iconId;
}
