package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Full-screen splash: one picture from /images/ centred on a plain background colour.
 */
public class SplashCanvas extends Canvas {

    private Image image;
    private int backgroundColour;

    public SplashCanvas(String imageName, int backgroundColour) throws IOException, MediaException {
        // Set before the first paint, so the picture is centred on the full screen.
        setFullScreenMode(true);
        this.backgroundColour = backgroundColour;
        // imageName is relative to /images/ in the jar; a missing file throws IOException.
        image = Image.createImage("/images/" + imageName);
    }

    /**
     * Paints the splash at once, so it shows while the caller's thread sleeps.
     */
    public void run() {
        repaint();
        // Blocks until paint has run; without it the paint could wait until the sleep ends.
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.setColor(backgroundColour);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
