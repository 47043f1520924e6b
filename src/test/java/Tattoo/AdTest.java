/*
 * Tests run in name order on one emulator booted in English. The a_ test drives the real flow from
 * camera back through the ad screen, while the others build AdManager objects directly against ad
 * services chosen through the HTTP proxy properties. They check what is tapped or keyed, the URLs
 * the app hands to the phone, captured from the emulator's messages, and the paths the stub
 * services were asked for. The requested and asked vectors, the proxy settings and the booted app
 * carry over from test to test.
 */
package Tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The banner ad between screens, then the rules it rests on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest {

    static final int FIRE = -5, RIGHT_SOFT = -7;
    static final String OFFER = "http://example.com/offer";
    /** The URLs the app asked the phone to handle, in order. */
    static final Vector<String> requested = new Vector<String>();
    /** The paths that the other ad services were asked for. */
    static final Vector<String> asked = new Vector<String>();

    @BeforeClass
    public static void boot() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // Keeps the last space-separated word of each message, where the URL stands.
                requested.add(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        Phone.bootInEnglish(OFFER, true);
    }

    /** Goes to the viewfinder and back, until the ad screen comes between. */
    static void backFromCameraToAd() throws Exception {
        // The ad screen comes on only some returns, so the round trip repeats up to 100 times; the
        // sleep lets the app pick its next screen before the check.
        for (int i = 0; i < 100 && !(Phone.current() instanceof AdScreen); i++) {
            Phone.waitFor(MainMenu.class);
            Phone.key(FIRE);
            Phone.waitFor(CameraCanvas.class);
            Phone.command("Back");
            Thread.sleep(50);
        }
        Phone.waitFor(AdScreen.class);
    }

    static void waitForBanner(AdManager manager) throws InterruptedException {
        // Polls for up to 500 × 20 ms, ten seconds, then fails if no banner is ready.
        for (int i = 0; i < 500 && !manager.isBannerReady(); i++) {
            Thread.sleep(20);
        }
        assertTrue(manager.isBannerReady());
    }

    /**
     * Points the app's HTTP at ad services that answer with no Content-Length: Vserv moves its ad
     * request to /moved, which answers vservReply, or refuses it (404) when that is null; M2M
     * answers with a banner of those bytes; /track breaks off. Each path asked goes to asked.
     */
    static void useOtherAdServices(final String vservReply, final byte[] banner) throws Exception {
        // Port 0 takes any free port; with the proxy properties set below, every app request,
        // whatever host its URL names, reaches this handler with its path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                asked.add(path);
                byte[] body = null;
                if (path.equals("/delivery/adapi.php") && vservReply != null) {
                    exchange.getResponseHeaders().add("Location", "http://a.vserv.mobi/moved");
                    // A length of -1 sends the redirect with no body.
                    exchange.sendResponseHeaders(302, -1);
                } else if (path.equals("/moved")) {
                    body = vservReply.getBytes("UTF-8");
                } else if (path.startsWith("/simpleM2M/")) {
                    body = ("<tns:Response Error=\"OK\"><tns:Client Id=\"7\"/><tns:URL>" + OFFER
                            + "</tns:URL><tns:Image>http://m2m1.inner-active.com/banner.png</tns:Image>"
                            + "</tns:Response>").getBytes("UTF-8");
                } else if (path.equals("/banner.png")) {
                    body = banner;
                } else if (path.equals("/track")) {
                    // The exception escapes without a response, so the app's fetch of /track
                    // fails.
                    throw new IOException("tracking breaks off");
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                if (body != null) {
                    // A length of 0 makes the server send the body chunked, with no Content-Length
                    // header.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static String storedClientId(String store) throws Exception {
        // false needs the store to exist already; the stored client id is read back from record 1.
        RecordStore records = RecordStore.openRecordStore(store, false);
        String id = new String(records.getRecord(1));
        records.closeRecordStore();
        return id;
    }

    @Test
    public void a_adScreenComesOnTheWayBackAndEndsOnTheMainMenu() throws Exception {
        backFromCameraToAd();
        // The Vserv banner, centred at y 180.
        assertEquals(0xFFD700, Phone.pixel(120, 190));
        // The bottom-right corner leaves the ad for the main menu.
        Phone.tap(230, 310);
        Phone.waitFor(MainMenu.class);

        backFromCameraToAd();
        Phone.key(RIGHT_SOFT);
        Phone.waitFor(MainMenu.class);
        // Neither the corner tap nor the right soft key handed any URL to the phone.
        assertTrue(requested.isEmpty());

        backFromCameraToAd();
        // The bottom-left corner opens the offer, which reaches the phone within two seconds.
        Phone.tap(10, 310);
        Phone.waitFor(MainMenu.class);
        for (int i = 0; i < 100 && requested.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(OFFER, requested.get(0));
        // After the request the app stays on the main menu.
        Phone.settle();
        assertTrue(Phone.current() instanceof MainMenu);
    }

    @Test
    public void b_withNoVservAdTheM2MBannerComesAndItsClientIdIsSentBack() throws Exception {
        // Only M2M answers; the query string checks that the action URL is passed on whole.
        Phone.useAdServices(OFFER + "?a=1&b=2", false);
        // Each test uses its own app name, which also names the record store holding the client
        // id, so no id carries over.
        AdManager manager = new AdManager(Phone.midlet, "VS", "M2M_APP", 636, 240, 320);
        manager.downloadAd();
        waitForBanner(manager);
        assertNotNull(manager.getBanner());
        // The first answer issued 1001, and the manager stored it.
        assertEquals("1001", storedClientId("M2M_APP"));
        requested.clear();
        assertTrue(manager.performClick());
        for (int i = 0; i < 100 && requested.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(OFFER + "?a=1&b=2", requested.get(0));

        // The service would issue 1002 to a request that did not send 1001 back.
        AdManager next = new AdManager(Phone.midlet, "VS", "M2M_APP", 636, 240, 320);
        next.downloadAd();
        waitForBanner(next);
        // Still 1001, so the stored id was sent back with the second request.
        assertEquals("1001", storedClientId("M2M_APP"));
    }

    @Test
    public void c_clickActsOnTheReadyBannerOnly() throws Exception {
        // Never downloaded, so it is not ready and a click is refused.
        AdManager none = new AdManager(Phone.midlet, "VS", "NONE_APP", 636, 240, 320);
        assertFalse(none.isBannerReady());
        assertFalse(none.performClick());

        Phone.useAdServices("sms:5550100?body=hello", true);
        AdManager manager = new AdManager(Phone.midlet, "VS", "SMS_APP", 636, 240, 320);
        manager.downloadAd();
        waitForBanner(manager);
        requested.clear();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The SMS action prints its message instead of handing a URL to the phone; the finally
        // restores System.out even when the click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(manager.performClick());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("SMS to 5550100: hello"));
        // A short wait shows that no URL reaches the phone after the SMS.
        Thread.sleep(200);
        assertTrue(requested.isEmpty());
    }

    @Test
    public void d_vservAdComesThroughARedirectAndABrokenTrackingFetchDoesNotFailIt() throws Exception {
        // The reply names a banner and a tracking URL on a.vserv.mobi, both answered here through
        // the proxy.
        useOtherAdServices("image\nhttp://a.vserv.mobi/banner.png\n" + OFFER
                + "\n\n\n\n\nhttp://a.vserv.mobi/track\n", Files.readAllBytes(Paths.get("stubs/adbanner.png")));
        AdManager manager = new AdManager(Phone.midlet, "VS", "TRACK_APP", 636, 240, 320);
        manager.downloadAd();
        waitForBanner(manager);
        for (int i = 0; i < 100 && !asked.contains("/track"); i++) {
            Thread.sleep(20);
        }
        // The extra wait gives any M2M fallback request time to arrive before the check that none
        // came.
        Thread.sleep(300);
        assertTrue(asked.toString(), asked.contains("/moved"));
        assertFalse(asked.toString(), asked.contains("/simpleM2M/clientRequestAd"));
        assertTrue(manager.isBannerReady());
    }

    @Test
    public void e_refusedVservFallsBackToM2MWithoutContentLengthAndABrokenBannerIsNotReady() throws Exception {
        // With null the Vserv request is refused, so the banner must come from M2M, served without
        // Content-Length.
        useOtherAdServices(null, Files.readAllBytes(Paths.get("stubs/adbanner.png")));
        AdManager manager = new AdManager(Phone.midlet, "VS", "NOLENGTH_APP", 636, 240, 320);
        manager.downloadAd();
        waitForBanner(manager);
        assertNotNull(manager.getBanner());

        // Bytes that are not a picture: the download ends but no banner can be made from them.
        useOtherAdServices(null, "no picture".getBytes("UTF-8"));
        AdManager broken = new AdManager(Phone.midlet, "VS", "BROKEN_APP", 636, 240, 320);
        broken.downloadAd();
        // Waits for the downloaded bytes instead of readiness, which never comes here.
        for (int i = 0; i < 500 && broken.getBannerData() == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertNotNull(broken.getBannerData());
        assertFalse(broken.isBannerReady());
    }
}
