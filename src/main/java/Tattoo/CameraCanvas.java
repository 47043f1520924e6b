package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The viewfinder: the phone's camera shown as direct video on this canvas. The midlet adds the
 * Back and Capture commands.
 */
public class CameraCanvas extends Canvas {

    private TattooMidlet midlet;
    private Player player;
    private VideoControl videoControl;
    /**
     * The encoded picture of the last capture; the midlet reads it in notifyCaptured.
     */
    public byte[] capturedImg;

    public CameraCanvas(TattooMidlet midlet) throws IOException, MediaException {
        this.midlet = midlet;
        // The MMAPI locator for the phone's camera.
        player = Manager.createPlayer("capture://video");
        player.realize();
        videoControl = (VideoControl) player.getControl("VideoControl");
        // Must come after realize and before the other display calls; direct video draws onto this
        // canvas.
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        videoControl.setDisplayFullScreen(true);
        videoControl.setVisible(true);
        player.start();
    }

    /**
     * Takes the picture, frees the camera and hands the picture to the midlet.
     */
    public void capture() throws IOException {
        try {
            // A null encoding asks for the phone's default picture format.
            capturedImg = videoControl.getSnapshot(null);
        } catch (MediaException ex) {
            throw new IOException(ex.getMessage());
        }
        // The picture is already in capturedImg, so the camera is freed before the midlet moves
        // on.
        releasePlayer();
        midlet.notifyCaptured();
    }

    /**
     * Can be called more than once; later calls do nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Black fill under the video.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
