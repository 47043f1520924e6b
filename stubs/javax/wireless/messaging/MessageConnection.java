package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The phone's SMS connection (a device), with the members the app calls. MicroEmulator has none;
 * org.microemu.cldc.sms.Connection is the stand-in behind "sms://".
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
