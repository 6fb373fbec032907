package unnamed;

/**
 * A request the server asks the player to accept or refuse (packet -111): who sent it and the
 * value that goes back with the answer.
 */
public final class InviteData {
	/**
	 * Plain holder; nothing here checks either value.
	 */
	public int targetId;
	public int amount;
}
