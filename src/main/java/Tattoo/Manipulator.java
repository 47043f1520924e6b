package Tattoo;

import javax.microedition.lcdui.Image;

/**
 * Turns pictures about their centre, keeping their alpha.
 */
public class Manipulator {

    /**
     * Returns source turned by degrees, clockwise for a positive angle, on a transparent picture
     * just large enough to hold it. Each pixel takes the source pixel it came from.
     */
    public Image rotateImage(Image source, int degrees) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Any angle, negative or over 360, works through sin and cos.
        double angle = Math.toRadians(degrees);
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Rounded first, so that right angles give exact bounds despite the error in sin and cos.
        double absSin = Math.abs(Math.floor(sin * 1e9 + 0.5) / 1e9);
        double absCos = Math.abs(Math.floor(cos * 1e9 + 0.5) / 1e9);
        // The bounding box of the turned picture: 45 degrees on 10x10 gives ceil(10 * 0.7071 * 2)
        // = 15 each way; 90 degrees on 100x50 gives 50x100.
        int newWidth = (int) Math.ceil(width * absCos + height * absSin);
        int newHeight = (int) Math.ceil(width * absSin + height * absCos);

        int[] sourcePixels = new int[width * height];
        source.getRGB(sourcePixels, 0, width, 0, 0, width, height);
        // Starts all 0, fully transparent, so corners that no source pixel reaches stay clear.
        int[] pixels = new int[newWidth * newHeight];
        double centreX = width / 2.0;
        double centreY = height / 2.0;
        double newCentreX = newWidth / 2.0;
        double newCentreY = newHeight / 2.0;
        for (int y = 0; y < newHeight; y++) {
            // Samples pixel centres, so at 0 degrees each pixel maps onto itself.
            double dy = y + 0.5 - newCentreY;
            for (int x = 0; x < newWidth; x++) {
                double dx = x + 0.5 - newCentreX;
                // Turning back by the angle finds the source point; y grows downwards, so this
                // turns the picture clockwise on the screen.
                int sourceX = (int) Math.floor(dx * cos + dy * sin + centreX);
                int sourceY = (int) Math.floor(-dx * sin + dy * cos + centreY);
                if (sourceX >= 0 && sourceX < width && sourceY >= 0 && sourceY < height) {
                    pixels[y * newWidth + x] = sourcePixels[sourceY * width + sourceX];
                }
            }
        }
        return Image.createRGBImage(pixels, newWidth, newHeight, true);
    }
}
