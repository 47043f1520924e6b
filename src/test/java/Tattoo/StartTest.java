package Tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start, the language menu, the main menu and Quit, in that order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    static final int UP = -1, DOWN = -2, FIRE = -5;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot("http://example.com/offer", true);
    }

    @Test
    public void a_startShowsTwoSplashScreensThenTheLanguageMenu() {
        // Phone.shown lists each distinct screen once, so three entries mean two splashes, then
        // the menu.
        assertEquals(3, Phone.shown.size());
        assertTrue(Phone.shown.get(0) instanceof SplashCanvas);
        assertTrue(Phone.shown.get(1) instanceof SplashCanvas);
        assertTrue(Phone.shown.get(2) instanceof LangMenu);
    }

    @Test
    public void b_languageMenuChoosesByKeysAndTaps() throws Exception {
        // UP from item 1 wraps to the last, the two DOWN presses go to item 1 and then item 2,
        // whose Back label is Retour.
        Phone.key(UP);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.waitFor(MainMenu.class);
        assertEquals("Retour", Phone.midlet.backCommand.getLabel());

        String[] backs = {"Back", "Retour", "Indietro", "Atras", "Zur\u00fcck"};
        for (int lang = 1; lang <= 5; lang++) {
            // A new menu each pass; setMidelet loads its images before it is shown.
            LangMenu menu = new LangMenu();
            menu.setMidelet(Phone.midlet);
            Phone.display().setCurrent(menu);
            Phone.waitFor(LangMenu.class);
            // A tap on the title chooses no language.
            Phone.tap(120, 10);
            // The same menu still shows, so the tap chose nothing.
            assertTrue(menu == Phone.current());
            // The items are 50 apart from y 40 on a 240x320 screen.
            Phone.tap(120, 40 + 50 * lang - 25);
            Phone.waitFor(MainMenu.class);
            // midlet.language is 0-based, one below the item number.
            assertEquals(lang - 1, Phone.midlet.language);
            assertEquals(backs[lang - 1], Phone.midlet.backCommand.getLabel());
        }
    }

    @Test
    public void c_mainMenuWrapsAndShowsInstructionsAndAbout() throws Exception {
        MainMenu menu = Phone.waitFor(MainMenu.class);
        Phone.key(UP);
        // UP from item 1 wraps to 4, the last of the main menu's items.
        assertEquals(4, menu.selection);
        Phone.key(DOWN);
        assertEquals(1, menu.selection);
        // Item 2 opens two instruction pages, and a third FIRE returns to the menu.
        Phone.key(DOWN);
        Phone.key(FIRE);
        assertEquals(menu.STATUS_INSTRUCTIONS1, menu.status);
        Phone.key(FIRE);
        assertEquals(menu.STATUS_INSTRUCTIONS2, menu.status);
        Phone.key(FIRE);
        assertEquals(menu.STATUS_MENU, menu.status);

        // Items are 50 apart from y 72: About is the third.
        Phone.tap(120, 200);
        assertEquals(3, menu.selection);
        assertEquals(menu.STATUS_ABOUT, menu.status);
        // A second tap on About leaves it.
        Phone.tap(120, 200);
        assertEquals(menu.STATUS_MENU, menu.status);
        // y 150 lies in the second item's band, 122 to 172, opening the instructions.
        Phone.tap(120, 150);
        assertEquals(menu.STATUS_INSTRUCTIONS1, menu.status);
        Phone.tap(120, 150);
        Phone.tap(120, 150);
        assertEquals(menu.STATUS_MENU, menu.status);
        // A tap on the title, outside the items, opens none.
        Phone.tap(120, 10);
        assertEquals(menu.STATUS_MENU, menu.status);
        assertTrue(menu == Phone.current());
    }

    @Test
    public void d_quitEndsTheMidlet() throws Exception {
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        // y 250 lies in the fourth item's band, 222 to 272.
        Phone.display().pointerPressed(120, 250);
        Phone.display().pointerReleased(120, 250);
        // Waits up to two seconds for the emulator to drop the midlet's context.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Phone.midlet) != null; i++) {
            Thread.sleep(20);
        }
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
