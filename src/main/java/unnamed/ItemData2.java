package unnamed;

/**
 * A clan member as the member records (-105, -106, -107) give him; getLabel names only roles 0
 * and 2.
 */
public final class ItemData2
{
    public String name;
    /** The day he joined, as text. */
    public String joinedDate;
    public static String getLabel(final int role) {
        if (role == 0) {
            return Strings.leaderRoleName();
        }
        if (role == 2) {
            return Strings.memberRoleName();
        }
        // Any other role gets an empty label.
        return "";
    }
    
    /** Part ids of his head, leg and body. */
    public short head;
    public short leg;
    public short body;
    public int playerId;
    public String description;
    public byte role;
    public int points;
}
