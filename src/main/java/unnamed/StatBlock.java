package unnamed;

/**
 * Plain data holder; its strings start empty rather than null.
 */
public final class StatBlock {

	public String label;
	public String description;
	public byte slot;
	public byte rarity;
	public byte minLevel;
	public byte maxLevel;
	public int price;

	public StatBlock() {
		label = "";
		description = "";
	}
}
