package pelvoRo;

/**
 * Told by VservAd how its request ended; each call passes the VservAd itself.
 */
public interface VservAdListener {

    /**
     * The ad arrived; obj is the VservAd.
     */
    public void vservAdReceived(Object obj);

    /**
     * The request ended with no ad.
     */
    public void vservAdFailed(Object obj);
}
