/*
 * Stand-in for the Wireless Messaging API (JSR-120), which the host, MicroEmulator 2.0.4, lacks.
 * Only what SmsSender calls is here; it lets the client compile.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
