package javax.wireless.messaging;

/**
 * A text SMS, with the member the app calls.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
