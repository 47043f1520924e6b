package Tattoo;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for Vserv's start and end ad manager, an ad service that can't be had here. It shows
 * no ad and hands straight back to the MIDlet, as the real one does once its ad is done.
 */
public class VservManager {

    private TattooMidlet midlet;

    public VservManager(MIDlet midlet, Hashtable configHashTable) {
        this.midlet = (TattooMidlet) midlet;
    }

    /**
     * Hands over to the app: its set-up, then startApp again, which now starts the main app.
     */
    public void showAtStart() {
        midlet.constructorMainApp();
        midlet.startApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
