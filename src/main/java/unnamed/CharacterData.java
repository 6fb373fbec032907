package unnamed;

public final class CharacterData {
    public String name;
    /**
     * -1 means no player id has been assigned yet.
     */
    public int playerId = -1;
    public byte kind;
    public short[][] inventory;

    public CharacterData() {
        // Inventory has 10 rows of 5 shorts, all zero at start.
        this.inventory = new short[10][5];
        new Profile();
    }
}
