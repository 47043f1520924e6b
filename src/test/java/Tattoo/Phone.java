package Tattoo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

import adservice.AdServer;

/**
 * The phone the tests hold: TattooMidlet booted in MicroEmulator headless (240x320, with files),
 * the ad services stand-in behind the HTTP proxy settings, and the user's keys and taps.
 */
class Phone {

    static TattooMidlet midlet;
    /** The screens shown from the boot on, in order, each once. */
    static final Vector<Displayable> shown = new Vector<Displayable>();
    static File storage;

    /**
     * Boots the app and waits for the language menu. The ad stand-in answers with the action URL
     * (with no Vserv ad unless vserv), or no ad service answers when it is null.
     */
    static void boot(String adAction, boolean vserv) throws Exception {
        useAdServices(adAction, vserv);
        // The picture the emulated camera returns.
        System.setProperty("camera.picture", "stubs/camera.png");
        File home = Files.createTempDirectory("phone").toFile();
        // A new home each boot, so the emulator's files and record stores start empty.
        System.setProperty("user.home", home.getPath());
        storage = new File(home, ".microemulator/filesystem");
        // Records each new screen, even the short-lived splash screens; a screen shown for less
        // than 20 ms can be missed.
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    Displayable d = current();
                    if (d != null && !shown.contains(d)) {
                        shown.add(d);
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
            }
        };
        // Daemon, so it does not keep the JVM running after the tests.
        watcher.setDaemon(true);
        watcher.start();
        // The system class loader lets the cast below and the tests' field reads see the midlet's
        // classes. 240x320 is the size every tap and pixel assumes; the FileSystem impl provides
        // FileConnection.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "--impl", "org.microemu.cldc.file.FileSystem", "Tattoo.TattooMidlet"});
        midlet = (TattooMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor(LangMenu.class);
        // The watcher looks every 20 ms: wait until it has seen the language menu too.
        while (!shown.contains(current())) {
            Thread.sleep(20);
        }
    }

    /**
     * Points the app's HTTP at a new ad services stand-in answering with the action URL, or at a
     * closed port, which refuses every ad request, when it is null.
     */
    static void useAdServices(String adAction, boolean vserv) throws Exception {
        int port;
        if (adAction != null) {
            port = AdServer.start(Files.readAllBytes(Paths.get("stubs/adbanner.png")), adAction, vserv);
        } else {
            // Binds a free port, then closes it, so connections there are refused.
            ServerSocket closed = new ServerSocket(0);
            port = closed.getLocalPort();
            closed.close();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Boots the app as boot does and chooses English, the first language. */
    static void bootInEnglish(String adAction, boolean vserv) throws Exception {
        boot(adAction, vserv);
        // Fire chooses the item selected at start, 1, English.
        key(-5);
        waitFor(MainMenu.class);
    }

    /** From the main menu, starts the camera and takes a photo. */
    static DisplayImageUI takePhoto() throws Exception {
        key(-5);
        waitFor(CameraCanvas.class);
        command("Capture");
        return waitFor(DisplayImageUI.class);
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** Waits until the screen shown is of that type, and returns it. */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        // Up to 500 x 20 ms, 10 s.
        for (int i = 0; i < 500 && !type.isInstance(current()); i++) {
            Thread.sleep(20);
        }
        // Lets the events of the new screen run before the caller checks it.
        settle();
        if (!type.isInstance(current())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but " + current() + " shows");
        }
        return type.cast(current());
    }

    /** Waits until the events sent so far, and those they caused, have run. */
    static void settle() throws InterruptedException {
        // A serial call runs after the events queued before it; three rounds also reach events
        // queued by those events, two levels deep.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // Gives up after 10 s without failing.
            done.await(10, TimeUnit.SECONDS);
        }
    }

    static void key(int keyCode) throws InterruptedException {
        // Both press and release, since some screens act on the release.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    static void drag(int fromX, int fromY, int toX, int toY) throws InterruptedException {
        display().pointerPressed(fromX, fromY);
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        settle();
    }

    /** The screen shown, as the user sees it. */
    static int[] screen() {
        int[] pixels = new int[240 * 320];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** The colour of one pixel of the screen, without its alpha. */
    static int pixel(int x, int y) {
        // Drops alpha so checks compare 0xRRGGBB.
        return screen()[y * 240 + x] & 0xFFFFFF;
    }

    /** The label of each command of the screen shown. */
    static Vector<String> commands() {
        Vector<String> labels = new Vector<String>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    /** Chooses the command of the screen shown that has that label. */
    static void command(String label) throws InterruptedException {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                // As if the user chose the command; settle runs what it caused.
                display().commandAction(command, current());
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }
}
