package Tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The camera, the tattoo type and the editing of the tattoo, with no banner ad to come between;
 * then the scaling and turning rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TattooTest {

    static final int DOWN = -2, RIGHT = -4, FIRE = -5;
    static final int PHOTO = 0xD2B48C, TRIBAL1 = 0x450000, CELTIC1 = 0x004D00, CELTIC2 = 0x005E00;

    /**
     * The phone boots once for the whole class, so each test starts on the screen the one before
     * it left. The a_ to e_ prefixes fix that order.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootInEnglish(null, false);
    }

    @Test
    public void a_cameraCapturesIntoTheViewAndBackGoesToTheMenu() throws Exception {
        Phone.key(FIRE);
        Phone.waitFor(CameraCanvas.class);
        assertTrue(Phone.commands().contains("Back"));
        Phone.command("Back");
        Phone.waitFor(MainMenu.class);

        Phone.takePhoto();
        // The 320x240 photo, scaled to 160 wide, is centred: x 40 to 199, y 100 to 219.
        int[] screen = Phone.screen();
        // The screen array runs row by row, 240 pixels a row, so pixel (40, 100) is index 100 *
        // 240 + 40. The mask drops the alpha byte.
        assertEquals(PHOTO, screen[100 * 240 + 40] & 0xFFFFFF);
        assertEquals(PHOTO, screen[219 * 240 + 199] & 0xFFFFFF);
        // The pixel just left of the top corner and the one just below the bottom corner mark the
        // photo's edges.
        assertTrue(PHOTO != (screen[100 * 240 + 39] & 0xFFFFFF));
        assertTrue(PHOTO != (screen[220 * 240 + 199] & 0xFFFFFF));
    }

    @Test
    public void b_eachTattooTypePutsItsFirstTattooOnThePhoto() throws Exception {
        // The Tattoo command's corner, bottom left; the tattoo's middle is the screen's.
        Phone.tap(10, 310);
        Phone.waitFor(TattooTypeMenu.class);
        // A tap on the title, outside the three types, chooses none.
        Phone.tap(120, 10);
        assertTrue(Phone.current() instanceof TattooTypeMenu);
        Phone.key(FIRE);
        Phone.waitFor(DisplayImageUI.class);
        assertEquals(TRIBAL1, Phone.pixel(120, 160));
        // Save mode: the save command, the size slider above the photo and the switch button.
        assertEquals(0x3C8C3C, Phone.pixel(10, 300));
        assertEquals(0xFFFFFF, Phone.pixel(120, 90));

        // Each type starts at its first tattoo, even from the 12th of the 18 tribal ones.
        for (int i = 0; i < 11; i++) {
            Phone.key(FIRE);
        }
        int[] colours = {TRIBAL1, CELTIC1, 0x000044};
        for (int type = 1; type <= 3; type++) {
            Phone.midlet.commandAction(Phone.midlet.tattooCommand, Phone.current());
            Phone.waitFor(TattooTypeMenu.class);
            // Type n is n - 1 presses of DOWN below the first, which FIRE alone picks.
            for (int i = 1; i < type; i++) {
                Phone.key(DOWN);
            }
            Phone.key(FIRE);
            Phone.waitFor(DisplayImageUI.class);
            assertEquals(colours[type - 1], Phone.pixel(120, 160));
        }
    }

    @Test
    public void c_keysAndDragsEditTheTattoo() throws Exception {
        Phone.midlet.commandAction(Phone.midlet.tattooCommand, Phone.current());
        // One step down picks the second type, so the tattoo starts as CELTIC1, number 1.
        Phone.key(DOWN);
        Phone.key(FIRE);
        DisplayImageUI view = Phone.waitFor(DisplayImageUI.class);
        Phone.key('1');
        // Keys 1 and 3 turn by 4 a press: 0 to -4, then two presses of 3 to +4.
        assertEquals(-4, view.tattooAngle);
        Phone.key('3');
        Phone.key('3');
        assertEquals(4, view.tattooAngle);
        Phone.key('7');
        // Keys 7 and 9 shrink and grow by 3: 100 to 97, then two presses up to 103.
        assertEquals(97, view.tattooSize);
        Phone.key('9');
        Phone.key('9');
        assertEquals(103, view.tattooSize);
        int x = view.tattooX, y = view.tattooY;
        // Each arrow key moves the tattoo 2 pixels.
        Phone.key(RIGHT);
        Phone.key(DOWN);
        assertEquals(x + 2, view.tattooX);
        assertEquals(y + 2, view.tattooY);

        // Fire and the switch button step through the group's 10 tattoos and wrap after the last.
        Phone.key(FIRE);
        assertEquals(2, view.tattooNum);
        assertEquals(CELTIC2, Phone.pixel(view.tattooX + 50, view.tattooY + 50));
        // Eight taps on the switch button go from 2 to 10.
        for (int i = 0; i < 8; i++) {
            Phone.tap(120, 305);
        }
        assertEquals(10, view.tattooNum);
        // One tap past the 10th wraps to the 1st.
        Phone.tap(120, 305);
        assertEquals(1, view.tattooNum);

        // The drop point becomes the tattoo's middle across and 30 below its bottom. With size
        // 100, that is x 70 and y 120.
        Phone.drag(view.tattooX + 50, view.tattooY + 50, 120, 250);
        assertEquals(120 - view.tattooSize / 2, view.tattooX);
        assertEquals(250 - (view.tattooSize + 30), view.tattooY);

        // The sliders' tracks run from x 52 to 188, above and below the photo.
        Phone.drag(120, 90, 188, 90);
        // The top track's right end gives 200, and its middle, x 120, gives 100.
        assertEquals(200, view.tattooSize);
        Phone.drag(188, 90, 120, 90);
        assertEquals(100, view.tattooSize);
        Phone.drag(120, 230, 52, 230);
        // The bottom track's left end gives -180, and its middle gives 0.
        assertEquals(-180, view.tattooAngle);
        Phone.drag(52, 230, 120, 230);
        assertEquals(0, view.tattooAngle);
        // Slider drags stay in the view.
        assertTrue(view == Phone.current());
    }

    @Test
    public void d_resizingKeepsProportionsAndAlpha() {
        Image picture = Image.createRGBImage(marked(100, 50), 100, 50, true);
        Image half = new ImageResizer().ResizeImage(picture, 50);
        assertEquals(50, half.getWidth());
        assertEquals(25, half.getHeight());
        int[] pixels = new int[50 * 25];
        half.getRGB(pixels, 0, 50, 0, 0, 50, 25);
        // Pixel 0 lies in the red quarter. Pixel 49, top right, lies outside it, where an alpha of
        // 0 has to survive.
        assertEquals(0xFFFF0000, pixels[0]);
        assertEquals(0, pixels[49]);
    }

    @Test
    public void e_turningClockwiseSwapsSidesAndZeroKeepsThePicture() {
        Image picture = Image.createRGBImage(marked(100, 50), 100, 50, true);
        Image turned = new Manipulator().rotateImage(picture, 90);
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
        int[] pixels = new int[50 * 100];
        turned.getRGB(pixels, 0, 50, 0, 0, 50, 100);
        // The top-left corner turns to the top-right.
        assertEquals(0xFFFF0000, pixels[49]);
        // The top-left corner is transparent after the turn, since the red corner moved right.
        assertEquals(0, pixels[0]);

        Image same = new Manipulator().rotateImage(picture, 0);
        int[] samePixels = new int[100 * 50];
        same.getRGB(samePixels, 0, 100, 0, 0, 100, 50);
        assertEquals(100, same.getWidth());
        assertEquals(50, same.getHeight());
        // A turn of 0 gives back the same pixels, alpha included.
        assertTrue(java.util.Arrays.equals(marked(100, 50), samePixels));
    }

    /** A transparent picture whose top-left quarter is red. */
    static int[] marked(int width, int height) {
        // Java fills the array with zeros, so every pixel outside the quarter is 0, fully
        // transparent.
        int[] pixels = new int[width * height];
        // The halves round down: for 100 x 50 the red block is 50 x 25.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                pixels[y * width + x] = 0xFFFF0000;
            }
        }
        return pixels;
    }
}
