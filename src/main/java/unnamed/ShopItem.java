package unnamed;

/**
 * A chat or mail message: id -1 is a system line, -9999 the world-chat header row.
 */
public final class ShopItem {
	/**
	 * -1 and -9999 give the row its special kind (see above).
	 */
	public int id;
	/** The sender's name. */
	public String title;
	public String text;
}
