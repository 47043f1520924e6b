/*
 * Fetches one ad at a time over HTTP on its own worker thread and reports the outcome to a
 * listener that must implement VservAdListener. requestAd clears the last ad and raises a flag.
 * run sees the flag, posts the request to the static config URL, follows redirects and splits the
 * reply into lines stored in adFields. parseAd then picks the action and the ad type: a text ad is
 * reported at once, while an image ad raises a second flag so that run downloads the image before
 * reporting. Extra URLs named in the reply are requested with their responses ignored, and
 * handleAdAction later carries out the ad's call, SMS or link.
 */
package pelvoRo;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class VservAd implements Runnable {

    /**
     * True only when the action line of the last reply began with a prefix that parseAd
     * recognises.
     */
    public boolean hasAction = false;
    public static final String AD_TYPE_IMAGE = "image";
    public static final String AD_TYPE_TEXT = "text";
    private Image image;
    private Thread thread;
    private boolean running = false;
    private String adType;
    private String actionType;
    /**
     * Static, so a context value returned by one ad request is sent with every later ad request
     * from any instance.
     */
    private static String vservContext;
    /**
     * Reply lines in order: 0 the ad type, 1 the image URL (must be non-empty for either type), 2
     * the action target, 4 the text returned by getAd, 7 and 8 the extra URLs.
     */
    private String adFields[];
    private Object listener;
    /**
     * These volatile flags are the only hand-off between callers and the worker thread, which
     * polls them.
     */
    private volatile boolean adRequested = false;
    private volatile boolean imageRequested = false;
    static Hashtable configHashTable;
    

    /**
     * Starts the worker immediately; it does no fetching until requestAd sets adRequested.
     */
    public VservAd(Object listener) {
        this.listener = listener;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public String getAdType() {
        return adType;
    }    

    private void parseAd() {
        
        // Field 2 decides the action by its prefix; an unrecognised prefix leaves actionType null
        // and hasAction false. A reply with fewer than three lines throws out of range here, which
        // fetch catches and reports as a failure.
        if (adFields[2] != null && (adFields[2].trim().length() != 0)) {
            if (adFields[2].startsWith("http://")) {
                actionType = "wap";
            } else if (adFields[2].startsWith("tel:") || adFields[2].startsWith("wtai://wp/mc;")) {
                actionType = "voice call";
            } else if (adFields[2].startsWith("sms:") || adFields[2].startsWith("smsto:")) {
                actionType = "sms";
            }
            hasAction = actionType != null;
        }

        if (adFields[0] != null && (adFields[0].trim().length() != 0)) {
            if (adFields[0].equals(AD_TYPE_IMAGE)) {
                if ((adFields[1] != null) && (adFields[1].trim().length() != 0)) {
                    adType = AD_TYPE_IMAGE;                    
                    // The image is not fetched here: run checks this flag right after fetch
                    // returns, in the same loop pass, and downloads field 1.
                    imageRequested = true;
                }
            } else if (adFields[0].equals(AD_TYPE_TEXT)) {
                if ((adFields[1] != null) && (adFields[1].trim().length() != 0)) {
                    adType = AD_TYPE_TEXT;
                    // Extra URLs are fetched on this worker thread before the listener hears of
                    // the ad.
                    loadExtras();
                    ((VservAdListener) listener).vservAdReceived(this);                    
                }
            }
        }
        // Covers a missing or unknown type and an empty field 1.
        if (adType == null) {
            notifyFailed();
        }
    }

    public void requestAd() {
        // Clears the previous ad's state before raising adRequested, so the worker starts from a
        // cleared state.
        hasAction = false;
        adType = null;
        actionType = null;
        imageRequested = false;
        adRequested = true;
    }

    private void notifyFailed() {
        ((VservAdListener) listener).vservAdFailed(this);
    }

    /**
     * contentType 0 is the ad request, posted with the query string as its body; 1 downloads the
     * image; 2 only requests the URL and ignores the body, and its failures are not reported to
     * the listener.
     */
    private void fetch(String fetchUrl, int contentType) {

        HttpConnection con = null;
        InputStream is = null;
        OutputStream os = null;
        String devurl = "";
        String param = "";

        if (contentType == 0) {
            // Splits fetchUrl at its first '?': the path gets the app id as its query and the rest
            // becomes the POST body. Example: base?ua=x&sw=240 with appId 7 gives base?7 and body
            // ua=x&sw=240. These calls run before the try, so a URL without '?' throws out to run.
            devurl = fetchUrl.substring(0, fetchUrl.indexOf("?")) + "?" + VservManager.appId;
            param = fetchUrl.substring(fetchUrl.indexOf("?") + 1);
        }
        try {
            while (true) {
                if (contentType == 0) {
                    con = (HttpConnection) Connector.open(devurl, Connector.READ_WRITE);
                    
                } else {
                    con = (HttpConnection) Connector.open(fetchUrl, Connector.READ_WRITE);
                    
                }
                if (contentType == 0) {
                    if (vservContext != null && vservContext.trim().length() != 0) {
                        con.setRequestProperty("X-VSERV-CONTEXT", vservContext);
                    }
                    con.setRequestMethod(HttpConnection.POST);
                    con.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    con.setRequestProperty("Content-length", "" + param.getBytes().length);

                    os = con.openOutputStream();
                    os.write(param.getBytes());
                    os.flush();
                }
                int responseCode = con.getResponseCode();
                if (responseCode == HttpConnection.HTTP_TEMP_REDIRECT || responseCode == HttpConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpConnection.HTTP_MOVED_PERM) {
                    // A redirect replaces both URLs with the Location header and loops; for an ad
                    // request the same body is posted again to the new address.
                    fetchUrl = con.getHeaderField("location");
                    devurl = fetchUrl;
                    con.close();
                } else if (responseCode == HttpConnection.HTTP_OK) {
                    break;
                } else
                {
                    if (contentType != 2) {
                        // Any other status ends the fetch; for types 0 and 1 the listener is told
                        // the ad failed.
                        notifyFailed();
                    }
                    return;
                }
            }
            if (contentType != 2) {
                // The context header from an ad reply is kept for the next ad request.
                if (contentType == 0 && con.getHeaderField("X-VSERV-CONTEXT") != null) {
                    vservContext = con.getHeaderField("X-VSERV-CONTEXT");
                    
                }
                is = con.openInputStream();

                // getLength returns -1 when the server sends no length; the loop then reads until
                // end of stream. Otherwise it reads exactly that many bytes, and an early end
                // throws EOFException, which is reported as a failure. Example: a length of 2500
                // reads 1024, 1024, then 452.
                int totalLength = (int) con.getLength();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];

                int count = 0;

                while (totalLength < 0 || buffer.size() < totalLength) {
                    int want = chunk.length;
                    if (totalLength >= 0 && totalLength - buffer.size() < want) {
                        want = totalLength - buffer.size();
                    }
                    count = is.read(chunk, 0, want);
                    if (count == -1) {
                        if (totalLength >= 0) {
                            throw new EOFException();
                        }
                        break;
                    }
                    buffer.write(chunk, 0, count);
                }
                byte[] total = buffer.toByteArray();

                if (contentType == 0) {
                    String requestReply = new String(total);
                    
                    if (requestReply.trim().length() != 0) {
                        // Each reply line becomes one trimmed field, kept in order.
                        adFields = split(requestReply, "\n");
                        parseAd();
                    } else {
                        notifyFailed();
                    }
                } else if (contentType == 1) {
                    // A body that cannot be decoded as an image makes createImage throw, and the
                    // catch below reports the failure.
                    image = Image.createImage(total, 0, total.length);

                    loadExtras();
                    ((VservAdListener) listener).vservAdReceived(this);
                }                
            }
        } catch (Exception e) {
            
			if (contentType != 2) {
				notifyFailed();
			}

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (con != null) {
                    con.close();
                }
                // Requests a garbage collection after every fetch, including failed ones.
                System.gc();
            } catch (Exception e) {
                if (contentType != 2) {
                    notifyFailed();
                }
            }
        }
    }

    /**
     * Uses actionType and field 2 from the last reply. Any exception is swallowed, including the
     * one from a null actionType when hasAction is false, so the call then does nothing.
     */
    public void handleAdAction() {
        try {
            if (actionType.equals("voice call")) {
                if (adFields[2] == null || adFields[2].trim().length() == 0) {
                    return;
                }
                if (adFields[2].startsWith("tel:")) {
                    // For tel: the number is what follows the last ':'; for the other form it is
                    // what follows the last ';'.
                    dial(adFields[2].substring(adFields[2].lastIndexOf(':') + 1));
                } else if (adFields[2].startsWith("wtai://wp/mc;")) {
                    dial(adFields[2].substring(adFields[2].lastIndexOf(';') + 1));
                }
                else
                    return;
            } else if (actionType.equals("sms")) {
                if (adFields[2] == null || adFields[2].trim().length() == 0) {
                    return;
                } else {
                    // The message text is what follows the last '='; the number lies between the
                    // last ':' and the last '?'. Example: sms:12345?body=HI sends HI to 12345.
                    // Without a '?' the substring throws and nothing is sent.
                    sendSms(adFields[2].substring(adFields[2].lastIndexOf('=') + 1), adFields[2].substring(adFields[2].lastIndexOf(':') + 1, adFields[2].lastIndexOf('?')));
                }
            } else if (actionType.equals("wap")) {

                if (adFields[2] == null || adFields[2].trim().length() == 0) {
                    return;
                } else {
                    openUrl(adFields[2].trim());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits on a literal delimiter, trims each piece and keeps empty ones, so the result always
     * has at least one element. Example: a\n\nb gives a, an empty string, and b.
     */
    private static String[] split(String s, String delim) {
        Vector v = new Vector();
        String str = s;
        int nextPos = s.indexOf(delim);

        while (nextPos >= 0) {
            v.addElement(str.substring(0, nextPos));
            str = str.substring(nextPos + delim.length());
            nextPos = str.indexOf(delim);
        }
        v.addElement(str);

        String sArray[] = new String[v.size()];
        if (v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {
                sArray[i] = ((String) v.elementAt(i)).trim();
            }
        }
        return sArray;
    }

    /**
     * Field 7 is a single URL and field 8 a comma-separated list; each URL is requested with type
     * 2. A reply with fewer than nine lines throws out of range here, and the exception is
     * swallowed so the ad is still reported.
     */
    private void loadExtras() {
        try {
            if ((adFields[7] != null) && (adFields[7].trim().length() != 0)) {
                fetch(adFields[7].trim(), 2);
            }
            String urls[] = null;
            if ((adFields[8] != null) && (adFields[8].trim().length() != 0)) {
                urls = split(adFields[8].trim(), ",");
                if (urls != null) {
                    for (int i = 0; i < urls.length; i++) {
                        fetch(urls[i].trim(), 2);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * platformRequest returns true when the MIDlet must exit before the platform can place the
     * call. Only then is the display cleared and a manager from the Tattoo package built with this
     * config table and asked to showAtEnd.
     */
    private static void dial(String phoneNo) {
        try {
            if (VservManager.midlet.platformRequest("tel:" + phoneNo)) {
                Display.getDisplay(VservManager.midlet).setCurrent(null);
                configHashTable = new Hashtable();
                configHashTable.put("showAt", "both");
                configHashTable.put("appId_end","VSERV_APP_ID");
                configHashTable.put("viewMandatory_end", "true");
                Tattoo.VservManager vserv = new Tattoo.VservManager(VservManager.midlet, configHashTable);
                vserv.showAtEnd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same flow as dial, but hands the whole URL to the platform.
     */
    private static void openUrl(String onUrl) {
        try {
            if (VservManager.midlet.platformRequest(onUrl)) {
                Display.getDisplay(VservManager.midlet).setCurrent(null);
                configHashTable = new Hashtable();
                configHashTable.put("showAt", "both");
                configHashTable.put("appId_end","VSERV_APP_ID");
                configHashTable.put("viewMandatory_end", "true");
                Tattoo.VservManager vserv = new Tattoo.VservManager(VservManager.midlet, configHashTable);
                vserv.showAtEnd();
            }
        } catch (Exception e) {
        }
    }

    private static void sendSms(String sendMsg, String smsToNumber) {
        MessageConnection conn;
        TextMessage msg;
        String addr = "sms://" + smsToNumber;

        try {
            conn = (MessageConnection) Connector.open(addr);
            msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(sendMsg);
            conn.send(msg);
            conn.close();
        } catch (Exception e) {
        }
    }
   

    /**
     * Meant for use after vservAdReceived: it returns the Image for image ads and the trimmed
     * field 4 for text ads, and throws if no ad type is set.
     */
    public Object getAd() {
        if (getAdType().equals(VservAd.AD_TYPE_IMAGE)) {
            return image;
        } else {
            return adFields[4].trim();
        }
    }

    /**
     * Polls both flags without waiting. Each flag is cleared before its fetch, so a requestAd made
     * during a fetch is picked up on a later pass. An exception escaping fetch ends the loop and
     * is reported as a failure.
     */
    public void run() {
        try {
            while (running) {
                if (adRequested) {
                    
                    adRequested = false;
                    fetch(VservManager.configFileUrl, 0);
                    
                }
                if (imageRequested) {
                    
                    imageRequested = false;
                    fetch(adFields[1].trim(), 1);
                     
                }
            }
        } catch (Exception ex) {
			notifyFailed();
        }
    }
}
