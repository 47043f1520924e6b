package Tattoo;

import javax.microedition.lcdui.Image;

/**
 * Scales pictures by nearest neighbour, keeping their alpha.
 */
public class ImageResizer {

    /**
     * Returns a copy of source that is width pixels wide, its height in proportion. An image has
     * at least one pixel each way, so a width below 1 gives a 1-pixel-wide copy.
     */
    public Image ResizeImage(Image source, int width) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int newWidth = Math.max(1, width);
        // Integer division keeps the proportion: a 640x480 source at width 240 gives 480 * 240 /
        // 640 = 180 rows. The floor of 1 keeps a very wide source from giving no rows.
        int newHeight = Math.max(1, sourceHeight * newWidth / sourceWidth);

        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            int sourceRow = (y * sourceHeight / newHeight) * sourceWidth;
            for (int x = 0; x < newWidth; x++) {
                // x < newWidth keeps x * sourceWidth / newWidth below sourceWidth, so the index
                // stays in the source row.
                pixels[y * newWidth + x] = sourcePixels[sourceRow + x * sourceWidth / newWidth];
            }
        }
        return Image.createRGBImage(pixels, newWidth, newHeight, true);
    }
}
