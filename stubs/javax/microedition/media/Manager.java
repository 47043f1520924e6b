package javax.microedition.media;

/**
 * Stand-in for the phone's media manager, ahead of MicroEmulator's (which answers null for every
 * locator). It has one device, the camera, behind "capture://video".
 */
public final class Manager {

    public static Player createPlayer(String locator) throws MediaException {
        if (!"capture://video".equals(locator)) {
            throw new MediaException("No player for " + locator);
        }
        return new CameraPlayer();
    }
}
