package unnamed;

public final class WeaponItem {
    public int index;
    public ItemType type;
    public int count;
    public boolean equipped = false;

    public WeaponItem() {
    }

    /**
     * The level becomes the number shown in the label; type must be a valid index into
     * GameConfig.itemTypes.
     */
    public WeaponItem(byte type, int level) {
        this.index = level;
        this.type = GameConfig.itemTypes[type];
    }

    public final String getLabel() {
        // Every "#" in the template is replaced with the level, e.g. "Gun +#" with 3 gives "Gun
        // +3".
        return TextUtil.replaceAll(this.type.label, "#", new StringBuffer().append(this.index).toString());
    }

    public final String getTag() {
        // Removes the "+#" suffix to give the bare name.
        return TextUtil.replaceAll(this.type.label, "+#", "");
    }
}
