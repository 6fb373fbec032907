package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the SMS the server asks for (a premium message the player has agreed to) through the
 * Wireless Messaging API. The send runs on its own thread, since it may block or ask the user for
 * permission. Any failure, such as a platform without the sms protocol, fires the failure button.
 */
public final class SmsSender implements Runnable {
	private final String data;
	private final String url;
	private final MenuButton onSent;
	private final MenuButton onFail;

	private SmsSender(String data, String url, MenuButton onSent, MenuButton onFail) {
		this.data = data;
		this.url = url;
		this.onSent = onSent;
		this.onFail = onFail;
	}

	/**
	 * Sends data as a text message to url ("sms://number"), then activates onSent if it went out
	 * and onFail otherwise.
	 */
	public static void send(String data, String url, MenuButton onSent, MenuButton onFail) {
		// Each call starts its own thread, and onSent or onFail is activated on that thread.
		new Thread(new SmsSender(data, url, onSent, onFail)).start();
	}

	public final void run() {
		boolean sent = false;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(url);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(data);
			connection.send(message);
			// Set only after send() has returned without an exception.
			sent = true;
		} catch (Throwable e) {
			// not sent: no sms protocol, no permission, or the network refused it
		} finally {
			// A failing close is ignored and does not change whether the message counts as sent.
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
		MenuButton button = sent ? onSent : onFail;
		// A null button means nothing happens for that outcome.
		if (button != null)
			button.activate();
	}
}
