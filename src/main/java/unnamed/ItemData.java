package unnamed;

/**
 * Plain record of one item's fields; it holds no logic.
 */
public final class ItemData {

	public int id;
	public String name;
	public String text;
	public int level;
	public int count;
	public int extra;
}
