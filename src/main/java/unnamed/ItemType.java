package unnamed;

/**
 * A kind of item option, as sent in the item data (GameConfig.itemTypes). The label is a pattern
 * such as "Sát thương +#" where WeaponItem puts the option's value in place of '#'.
 */
public final class ItemType {
	public int index;
	/**
	 * Kept as sent; WeaponItem does the '#' substitution.
	 */
	public String label;
}
