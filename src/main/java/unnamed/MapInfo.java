/*
 * Holds one map's raw bytes plus its id, name, tile set and background id. The size in tiles is
 * derived from the first two unsigned shorts of the data.
 */
package unnamed;

public final class MapInfo {
    public String mapName;
    public byte[] data; // raw map data
    public short colorIndex;
    public short tileSet;
    public short[] slots;

    public int widthTiles;
    public int heightTiles;

    public byte mapId;

    public byte bgId;

    public MapInfo(byte[] data, byte mapId, String mapName, short tileSet, byte bgId) {
        slots = new short[5];
        this.data = data;
        this.mapId = mapId;
        this.bgId = bgId;
        this.tileSet = tileSet;
        this.mapName = mapName;
        // The pixel sizes are divided by 24 with truncation; for example, 480 gives 20 tiles and
        // 500 also gives 20.
        this.widthTiles = MathUtils.readUnsignedShort(0, data) / 24;
        this.heightTiles = MathUtils.readUnsignedShort(2, data) / 24;

        this.loadSlots();
    }

    private void loadSlots() {

        this.colorIndex = slots[4];

    }
}
