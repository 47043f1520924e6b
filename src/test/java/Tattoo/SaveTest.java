package Tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving the tattooed photo, and the BMP rule it rests on.
 */
public class SaveTest {

    static final int FIRE = -5;

    @BeforeClass
    public static void boot() throws Exception {
        // Null: no ad service answers, so no ad screen comes between.
        Phone.bootInEnglish(null, false);
    }

    @Test
    public void saveWritesThePhotoWithItsTattooAtTwiceTheSize() throws Exception {
        Phone.takePhoto();
        // Bottom left on the photo, under Tattoo, opens the type menu.
        Phone.tap(10, 310);
        Phone.waitFor(TattooTypeMenu.class);
        // Fire chooses the first type.
        Phone.key(FIRE);
        DisplayImageUI view = Phone.waitFor(DisplayImageUI.class);

        // The save command's corner, bottom left.
        Phone.tap(10, 310);
        // After a save the message holds the new file's URL.
        assertTrue(view.message, view.message.startsWith("file:///"));
        // The "saved" picture shows in the middle, over the tattoo.
        assertTrue((Phone.pixel(120, 160) >> 8 & 0xFF) > 0x80);
        // The emulator's file root is storage, so the URL's path is relative to it.
        File saved = new File(Phone.storage, view.message.substring("file:///".length()));
        BufferedImage picture = ImageIO.read(saved);
        // Twice 160x120, the photo's size on screen.
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        // The photo's colour in the corner, where no tattoo lies.
        assertEquals(0xD2B48C, picture.getRGB(10, 10) & 0xFFFFFF);
        // The tattoo stood at x 70, y 110 over the photo at x 40, y 100: at 60, 20 twice the size.
        assertEquals(0x450000, picture.getRGB(150, 100) & 0xFFFFFF);

        // The left soft key, under Save, saves too, to a new file.
        String first = view.message;
        // -6 is the left soft key.
        Phone.key(-6);
        assertTrue(!first.equals(view.message) && new File(Phone.storage,
                view.message.substring("file:///".length())).isFile());

        // No ticker before the failure; the message shows its text if there is one.
        assertNull(view.getTicker() == null ? null : view.getTicker().getString(), view.getTicker());
        // A folder that does not exist makes the save fail; cleared at once so later saves use the
        // default.
        System.setProperty("fileconn.dir.photos", "file:///nowhere/");
        Phone.tap(10, 310);
        System.clearProperty("fileconn.dir.photos");
        // The failure shows on a ticker and the view stays.
        assertNotNull(view.getTicker());
        assertTrue(view == Phone.current());

        // The right soft key, under Back, goes back; on a new photo the left one, under Tattoo,
        // opens the type menu.
        Phone.key(-7);
        // -7 is the right soft key, under Back.
        Phone.waitFor(MainMenu.class);
        Phone.takePhoto();
        Phone.key(-6);
        Phone.waitFor(TattooTypeMenu.class);
    }

    @Test
    public void bmpRowsRunBottomUpInBlueGreenRedWithPadding() throws Exception {
        // 3 pixels make 9 bytes a row, padded to 12.
        int[] pixels = {0x112233, 0x445566, 0x778899, 0xAABBCC, 0xDDEEFF, 0x010203};
        byte[] bmp = ImageSaver.toBMP(Image.createRGBImage(pixels, 3, 2, false));
        assertEquals(54 + 2 * 12, bmp.length);
        assertEquals(0xCC, bmp[54] & 0xFF);
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bmp));
        for (int i = 0; i < pixels.length; i++) {
            assertEquals(pixels[i], picture.getRGB(i % 3, i / 3) & 0xFFFFFF);
        }
    }
}
