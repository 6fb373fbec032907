/*
 * Stand-in for the Wireless Messaging API (JSR-120), which the host, MicroEmulator 2.0.4, lacks.
 * Only what SmsSender calls is here; it lets the client compile. At run time the host's Connector
 * has no sms protocol, so no message can be made or sent through it.
 */
package javax.wireless.messaging;

/** A message that a MessageConnection sends. */
public interface Message {
}
