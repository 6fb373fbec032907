package unnamed;

/**
 * Vertical rope whose visible part runs from limit down to pos at column x.
 */
public final class Track {
    public int x;
    public int limit;
    public int pos;

    // the owning vehicle and the fourth argument are not stored
    public Track(Vehicle veh, int x, int limit, int unusedX, int pos) {
        this.x = x;
        this.limit = limit;
        this.pos = pos;
    }
}
