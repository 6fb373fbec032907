package unnamed;

/**
 * A clan as the clan lists and the player's own clan show it.
 */
public final class Hero {
	/**
	 * Public fields with no checks. Only subtitle has a value before it is filled; the rest start
	 * null or zero.
	 */
	public int id;
	public String name;
	public String slogan;
	/** The first wrapped line of the slogan, for list rows. */
	public String subtitle = "";
	/** Sprite id of the clan icon; a negative value -n is the colour ColorSelectScreen.colorValues[n]. */
	public short iconId;
	/** Members now, and the most members the clan can have. */
	public int count;
	public int maxMembers;
	public int score;
	public int level;
	/** Progress towards the next level, in percent. */
	public byte levelProgress;
	/** The position in the top list. */
	public int topPosition;
	public String leader;
	public int joinedTime;
}
