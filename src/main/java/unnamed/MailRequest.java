package unnamed;

/**
 * An SMS the server asks the player to send: the text and the number to send it to.
 */
public final class MailRequest {
	/**
	 * data is the message text and target the number it is sent to.
	 */
	public String data;
	public String target;
}
