/*
 * Builds the ad request URL in its constructor and publishes it, with the midlet and the app id,
 * through static fields that VservAd reads. An instance must therefore be created before the first
 * ad request. The URL combines a user agent formed from platform properties, the canvas size,
 * entries of the caller's config table, optional device properties and JAD properties.
 */
package pelvoRo;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class VservManager extends Canvas {
    /**
     * Replaced in the constructor by the caller's own table, which is then written to, so a
     * vservParam read from the JAD also appears in the caller's table.
     */
    private Hashtable configParams = new Hashtable();
    /**
     * Static and rewritten by each construction, so the most recently built instance decides where
     * ad requests go.
     */
    public static String configFileUrl = "";
    public static MIDlet midlet;
    private int width;
    private int height;
    /**
     * VservAd uses this as the query of the ad request path.
     */
    public static String appId = "";

    /**
     * Percent-encodes only the six characters listed and leaves all others, including '&', '=' and
     * '?', unchanged. Example: Abc 1/2 becomes Abc%201%2F2. Null input returns null, which string
     * concatenation then appends as the text null.
     */
    private static String encode(String encodingString) {
        if (encodingString == null) {
            return null;
        }

        StringBuffer sbEncodedString = new StringBuffer();

        for (int i = 0; i < encodingString.length(); i++) {
            char c = encodingString.charAt(i);

            switch (c) {
                case ':':
                    sbEncodedString.append("%3A");
                    break;
                case '/':
                    sbEncodedString.append("%2F");
                    break;
                case '<':
                    sbEncodedString.append("%3C");
                    break;
                case '>':
                    sbEncodedString.append("%3E");
                    break;
                case '-':
                    sbEncodedString.append("%2D");
                    break;
                case ' ':
                    sbEncodedString.append("%20");
                    break;
                default:
                    sbEncodedString.append(c);
                    break;
            }
        }
        return sbEncodedString.toString();
    }

    public VservManager(MIDlet midlet, Hashtable configHashTable) {
        // Assigns the static field, so it holds the midlet of the most recent instance.
        this.midlet = midlet;
        this.configParams = configHashTable;
        // The screen size is read only once, here.
        width = this.getWidth();
        height = this.getHeight();

        String profile = System.getProperty("microedition.profiles");
        String configuration = System.getProperty("microedition.configuration");
        String platform = System.getProperty("microedition.platform");
        String vserviceVersion = "0.1.2";
        //ua
        String userAgent = platform + " Profile/" + profile + " Configuration/" + configuration;
        configFileUrl = "http://a.vserv.mobi/delivery/adapi.php" + "?ua=" + encode(userAgent) + "&sw=" + width + "&sh=" + height
                + "&a=1&app=1" + "&vr=" + encode(vserviceVersion);

        // appId is added to the URL as zoneid and also stored for VservAd.
        if (this.configParams.containsKey("appId")) {
            configFileUrl += "&zoneid=" + encode(this.configParams.get("appId").toString().trim());
            this.setAppId(this.configParams.get("appId").toString().trim());
        }

        if (configParams.containsKey("categoryId")) {
            configFileUrl += "&zc=" + encode(this.configParams.get("categoryId").toString().trim());

        }
        if (System.getProperty("microedition.locale") != null) {
            configFileUrl += "&lc=" + encode(System.getProperty("microedition.locale"));

        }

        // vs3 is 1 when video/3gpp is among the encodings, 0 otherwise, and left out when the
        // property is missing.
        if (System.getProperty("video.encodings") != null) {
            if (System.getProperty("video.encodings").indexOf("video/3gpp") != -1) {
                configFileUrl += "&vs3=1";

            } else {
                configFileUrl += "&vs3=0";

            }
        }

        // A JAD value replaces any vservParam already in the table.
        if (this.midlet.getAppProperty("vservParam") != null) {
            configParams.put("vservParam", this.midlet.getAppProperty("vservParam").trim());
        }

        if (configParams.containsKey("vservParam")) {
            // Appended after '&' with no key; because encode leaves '&' and '=' unchanged, the
            // value can carry several key=value pairs.
            configFileUrl = configFileUrl + "&" + encode(this.configParams.get("vservParam").toString().trim());
        }

        if (configParams.containsKey("vservJarParam")) {
            configFileUrl = configFileUrl + "&" + encode(this.configParams.get("vservJarParam").toString().trim());
        }

        if (this.midlet.getAppProperty("MIDlet-Name") != null) {
            configFileUrl += "&mn=" + encode(midlet.getAppProperty("MIDlet-Name"));

        }

        if (System.getProperty("wireless.messaging.sms.smsc") != null) {
            configFileUrl += "&smsc=" + encode(System.getProperty("wireless.messaging.sms.smsc"));
        }
    }

    /**
     * Draws nothing; the class is used only to build the request URL.
     */
    public void paint(Graphics g) {
    }

    public void setAppId(String appIdValue) {
        appId = appIdValue;
    }
}
