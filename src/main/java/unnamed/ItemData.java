package unnamed;

/**
 * One mission of the mission list (message -23): what it asks, how far the player is and what it
 * pays.
 */
public final class ItemData {

	public int id;
	public String name;
	public String reward;
	/** How much of count, the amount asked, is done. */
	public int progress;
	public int count;
	public int level;
}
