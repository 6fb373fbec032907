package unnamed;

public final class WeaponItem {
    public int value;
    public ItemType type;
    public int delta;
    public boolean equipped = false;

    public WeaponItem() {
    }

    /**
     * The value becomes the number shown in the label; type must be a valid index into
     * GameConfig.itemTypes.
     */
    public WeaponItem(byte type, int value) {
        this.value = value;
        this.type = GameConfig.itemTypes[type];
    }

    public final String getLabel() {
        // Every "#" in the template is replaced with the value, e.g. "Gun +#" with 3 gives "Gun
        // +3".
        return TextUtil.replaceAll(this.type.label, "#", new StringBuffer().append(this.value).toString());
    }

    public final String getName() {
        // Removes the "+#" suffix to give the bare name.
        return TextUtil.replaceAll(this.type.label, "+#", "");
    }
}
