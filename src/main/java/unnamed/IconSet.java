package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One entry of the icon list the server sends (message -103): an icon id (below 0 a colour
 * swatch), its label and the prices shown beside it. entries holds the list that
 * ColorSelectScreen shows.
 */
public final class IconSet {
	/**
	 * One shared static list. add never checks for duplicates, so call contains first to keep ids
	 * unique.
	 */
	public static FriendList entries = new FriendList("iconSet");
	/** Icons of the battle result panel, beside the gold and rank gains. */
	public static Image goldIcon = MainCanvas.loadImageFromBase("/imgMoney.png");
	/** The game has no art for it: a blank (transparent) 16x16 placeholder. */
	public static Image rankIcon = Image.createRGBImage(new int[16 * 16], 16, 16, true);

	public short iconId;
	public String label;
	/** Price in gold; 0 when it is not sold for gold. */
	public int count;
	/** Price in xu (money), shown when count is 0. */
	public int value;

	public static boolean contains(int id) {
		return find(id) != null;
	}

	public static void add(IconSet icon) {
		entries.addElement(icon);
	}

	/** The entry with this icon id, or null. */
	public static IconSet find(int id) {
		// Linear search; with duplicate ids the first one added wins.
		for (int i = 0; i < entries.size(); i++) {
			IconSet icon = (IconSet) entries.elementAt(i);
			if (icon.iconId == id)
				return icon;
		}
		return null;
	}
}
