package Tattoo;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

/**
 * Writes pictures to the phone's storage as 24-bit BMP files.
 */
public class ImageSaver {

    /**
     * Saves the picture as a new file in the photos folder (the first storage root where the phone
     * names none) and returns the file's URL.
     */
    public String saveImage(Image image) throws IOException {
        // The photos folder is a file URL ending in '/', so the file name follows it directly.
        String folder = System.getProperty("fileconn.dir.photos");
        if (folder == null) {
            // Root names end in '/', like the photos folder.
            folder = "file:///" + FileSystemRegistry.listRoots().nextElement();
        }
        FileConnection file = null;
        // Tries tattoo1.bmp, tattoo2.bmp and on until a name is free, so no file is ever
        // overwritten.
        for (int number = 1; file == null; number++) {
            file = (FileConnection) Connector.open(folder + "tattoo" + number + ".bmp");
            if (file.exists()) {
                file.close();
                file = null;
            }
        }
        try {
            file.create();
            OutputStream out = file.openOutputStream();
            out.write(toBMP(image));
            out.close();
            return file.getURL();
        } finally {
            // Closes the connection on success and on failure alike; the URL is read before this.
            file.close();
        }
    }

    /**
     * The BMP file of the picture: a 54-byte header, then the rows bottom up, each pixel as blue,
     * green and red, each row padded to a multiple of 4 bytes.
     */
    static byte[] toBMP(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Rounds 3 bytes a pixel up to a multiple of 4: a width of 3 gives 9 bytes, padded to 12.
        int rowSize = (width * 3 + 3) / 4 * 4;
        byte[] bmp = new byte[54 + rowSize * height];
        bmp[0] = 'B';
        bmp[1] = 'M';
        // File size at 2, pixel offset at 10, info header size at 14; the fields are
        // little-endian.
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, 54);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        // A positive height tells readers the rows run bottom up.
        putInt(bmp, 22, height);
        putInt(bmp, 26, 1 | 24 << 16); // one plane, 24 bits a pixel
        // Compression at 30 and the fields after 34 stay 0, which means uncompressed RGB.
        putInt(bmp, 34, rowSize * height);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(row, 0, width, 0, y, width, 1);
            // Row y of the picture goes to file row height - 1 - y: the top row is written last.
            int offset = 54 + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                // getRGB gives 0xAARRGGBB: the low byte is blue and alpha is dropped. Padding
                // bytes keep their 0 from the new array.
                bmp[offset++] = (byte) row[x];
                bmp[offset++] = (byte) (row[x] >> 8);
                bmp[offset++] = (byte) (row[x] >> 16);
            }
        }
        return bmp;
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Least significant byte first.
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
