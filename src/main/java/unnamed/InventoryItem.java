package unnamed;

/**
 * One item the player owns or a shop sells: its template, the options it carries and, for shop
 * items, the two prices. The bag lists unpack option 15 into a position, option 16 into sockets and
 * gems, and option 17 into the upgrade level.
 */
public final class InventoryItem {
	/**
	 * The template may be shared by many items, so changing it changes every item that points at
	 * it.
	 */
	public ItemTemplate template;
	public WeaponItem[] options;
	/** How many are stacked in this slot. */
	public int count;
	/** Durability, 100 when new. */
	public byte quality;
	/** The price in xu (currency 0) and its text. */
	public int goldPrice;
	public String goldText;
	/** The price in lượng (currency 1) and its text. */
	public int coinPrice;
	public String coinText;
	/** Icon ids, as strings, of the gems set in the item. */
	public FriendList gems;
	/** Number of gem sockets. */
	public int socketCount;
	public boolean hasLocation;
	public int row;
	public int col;
	/** Shown after the name as " +N". */
	public int upgradeLevel;
	/** For a backpack item: the slot in Player.cItems it was taken from. */
	public byte owner;
	/** Marks an item in use: in the backpack, or picked for crafting or a socket. */
	public boolean equipped;
	/** Where the item came from: its slot in Player.cItems, or the row of a menu choice. */
	public int index;
	public boolean tradeable;
	public boolean inlaid;
	public boolean forSale;
	public int priceN;
	public int priceG;

	/** Draws the item icon with sprite id at (x, y), its top-left corner. */
	public static void drawIcon(ScaledGraphics g, short id, int x, int y) {
		// Always passes 0, 0, true after the position and uses no item state, so it works for any
		// sprite id.
		ImageCache.drawSprite(g, id, x, y, 0, 0, true);
	}
}
