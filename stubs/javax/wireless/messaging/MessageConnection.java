/*
 * Stand-in for the Wireless Messaging API (JSR-120), which the host, MicroEmulator 2.0.4, lacks.
 * Only what SmsSender calls is here; it lets the client compile. Nothing implements it on the
 * host: Connector.open("sms://...") fails there, so SmsSender reports the send as failed.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection opened with Connector.open("sms://number") that sends messages. */
public interface MessageConnection extends Connection {

    /** The message type for text messages. */
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
