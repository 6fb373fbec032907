package unnamed;

/**
 * Vertical rope whose visible part runs from limit down to pos at column x.
 */
public final class Track {
    public int x;
    public int limit;
    public int pos;

    // the owning vehicle and the fourth argument are not stored
    public Track(Vehicle veh, int x, int limit, int pos, int posY) {
        this.x = x;
        this.limit = limit;
        this.pos = posY;
    }
}
