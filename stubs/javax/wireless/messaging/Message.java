package javax.wireless.messaging;

/**
 * The phone's SMS message (a device's API, with no members called here); see MessageConnection.
 */
public interface Message {
}
