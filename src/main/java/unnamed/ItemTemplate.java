package unnamed;

/**
 * The fixed data of one kind of item, sent by the server in the item data (packet -32) and kept in
 * ItemTemplates under its id. Owned and shop items (InventoryItem) point at their template.
 */
public final class ItemTemplate {
	public short id;
	/** Category: 5 indents the name, 10 is a potion, 12 a gem, 14 and 15 go into sockets. */
	public byte type;
	public String name;
	public String description;
	/** The level needed to use the item. */
	public byte level;
	/** Sprite drawn for the item in lists. */
	public short iconId;
	/** Body part id the item puts on the character when worn (see Player.head...weapon). */
	public short skinId;

	/**
	 * The arguments follow the order of the item data: id, type, a byte the client does not use,
	 * name, description, required level, a byte the client does not use, icon, skin and a flag the
	 * client does not use.
	 */
	public ItemTemplate(short id, byte type, byte unused1, String name, String description, byte level,
			byte unused2, short iconId, short skinId, boolean unused3) {
		// The three unused arguments are dropped, but callers still pass all ten in the item-data
		// order.
		this.id = id;
		this.type = type;
		this.name = name;
		this.description = description;
		this.level = level;
		this.iconId = iconId;
		this.skinId = skinId;
	}
}
