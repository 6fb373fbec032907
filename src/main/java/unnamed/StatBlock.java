package unnamed;

/**
 * A row of the board list (message -28): a board, a group header (room -1) or a group's create
 * row (boardNumber -1). Its strings start empty rather than null.
 */
public final class StatBlock {

	public String label;
	/** Players seated over seats, as text. */
	public String description;
	public byte mapId;
	/** The group it is listed under, which also picks its icon. */
	public byte group;
	public byte room;
	public byte boardNumber;
	public int bet;

	public StatBlock() {
		label = "";
		description = "";
	}
}
