/*
 * Fetches a banner ad for the MIDlet, first from the Vserv library and then, if that request
 * fails, from an HTTP ad service whose XML reply gives a click URL and an image URL. downloadAd
 * clears both ready flags and asks a new VservAd; the library answers through vservAdReceived or
 * vservAdFailed, and the failure callback starts a thread that runs downloadIABanner. That path
 * polls for XML until an OK code arrives, saves the returned client id in a record store named
 * after the app id, unescapes the URLs and loads the image. Callers poll isBannerReady and
 * getBanner, and performClick acts on whichever source set its flag.
 */
package Tattoo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import pelvoRo.VservAd;
import pelvoRo.VservAdListener;
import pelvoRo.VservManager;

public class AdManager implements VservAdListener
{
    public final int STATUS_OK = 0;
    public final int STATUS_NO_CONNECTION = 1;
    public final int STATUS_THREAD_FAIL = 2;
    /**
     * Set to STATUS_NO_CONNECTION when the fallback download throws, and to STATUS_THREAD_FAIL
     * when its thread cannot be started; nothing here sets it back to STATUS_OK.
     */
    int status = STATUS_OK;
    private int width;
    private int height;
    private byte[] imageData;
    /**
     * In the shown setters these two flags are never true together: each source sets its own flag
     * and clears the other, and downloadAd clears both.
     */
    private boolean IAbannerReady = false;
    private boolean VSbannerReady = false;
    private String destinationURL;
    private String cid;
    private String contentName;
    private int portal;
    private String request;
    /**
     * Holds the image from whichever source succeeded last; getBanner returns it.
     */
    private Image bannerImage;
    private String returnCode;
    private HttpConnection connection;
    private int distChannel;
    private String XMLResponse;
    private InputStream iStream = null;
    private StringBuffer buffer;
    private MIDlet midlet;
    private VservAd vservAd;
    private VservManager vservManager;

    /**
     * VSappID only goes into the Vserv config table, while IAappID becomes contentName, which
     * serves both as the aid request parameter and as the record store name for the client id.
     */
    public AdManager(MIDlet mid, String VSappID, String IAappID, int distributionChannel, int w, int h)
    {
        midlet = mid;
        contentName = IAappID;
        width = w;
        height = h;
        distChannel = distributionChannel;
        System.out.println("AdManager Constructor");

        Hashtable vservConfigTable = new Hashtable();
        vservConfigTable.put("appId", VSappID);
        vservManager = new VservManager(midlet, vservConfigTable);
    }

    public boolean isBannerReady()
    {
        return IAbannerReady || VSbannerReady;
    }

    /**
     * Checks the Vserv branch first, then the HTTP branch; because the flags are exclusive, at
     * most one branch runs. Returns true only when the Vserv ad has an action or platformRequest
     * does not throw.
     */
    public boolean performClick()
    {
        boolean retCode = false;
        if (VSbannerReady)
        {
            if (vservAd.hasAction)
            {
                System.out.println("VServ Click");
                vservAd.handleAdAction();
                retCode = true;
            }
            else
            {
                retCode = false;
            }
        }
        if (IAbannerReady)
        {
            try
            {
                System.out.println("IA click");
                midlet.platformRequest(destinationURL);
                retCode = true;
            }
            catch (ConnectionNotFoundException ex)
            {
                ex.printStackTrace();
                retCode = false;
            }
        }
        return retCode;
    }

    public Image getBanner()
    {
        return bannerImage;
    }

    public byte[] getBannerData()
    {
        return imageData;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Returns at once; the ad arrives later through vservAdReceived or vservAdFailed.
     */
    public void downloadAd()
    {
        IAbannerReady = false;
        VSbannerReady = false;

        vservAd = new VservAd(this);
        System.out.println("VS - request ad");
        vservAd.requestAd();
    }

    /**
     * Blocks until a response whose code contains "OK". The initial "House Ad" value forces the
     * first request; a "House" code waits 15 seconds before retrying, and any other non-OK code
     * retries at once.
     */
    private void downloadXMLResponse() throws IOException, InterruptedException
    {
        buffer = new StringBuffer();
        returnCode = "House Ad";
        portal = distChannel;
        cid = getCID();
        request = buildM2MRequest();

        while (returnCode.indexOf("OK") == -1) //  if returnCode is not ok
        {
            // each retry parses only its own response
            buffer.setLength(0);
            connection = (HttpConnection) Connector.open(request);
            connection.setRequestProperty("User-Agent", "");
            System.out.println("openned conn");
            iStream = connection.openInputStream();
            System.out.println("openned input stream");
            int ch;
            // Content length is -1 when the server does not send it. In that case the response is
            // read to the end of the stream.
            long len = connection.getLength();
            int i;

            // Each byte read becomes one char in buffer, with no charset decoding.
            if (len != -1)
            {
                for (i = 0; i < len; i++)
                    if ((ch = iStream.read()) != -1)
                    {
                        buffer.append((char) ch);
                    }
            }
            else
            {
                while ((ch = iStream.read()) != -1)
                    buffer.append((char) ch);
            }
            System.out.println("after reading");

            XMLResponse = buffer.toString();
            connection.close();
            iStream.close();
            System.out.println("closed connection");

            // The +7 skips the six characters of Error= plus the opening quote, so a reply
            // containing Error="OK" yields codeIndex at the O and returnCode "OK".
            int codeIndex = XMLResponse.indexOf("Error=") + 7;
            String codeTail = XMLResponse.substring(codeIndex);
            returnCode = codeTail.substring(0, codeTail.indexOf("\""));
            System.out.println("Return code is: " + returnCode);
            if (returnCode.indexOf("House") != -1)
            {
                Thread.sleep(15000);
            }
        }
    }

    /**
     * Runs on the thread started by vservAdFailed, since it blocks on the network and may sleep
     * between retries.
     */
    final void downloadIABanner() throws IOException, InterruptedException
    {
        String urlStartCode = "<tns:URL>";
        String urlEndCode = "</tns:URL>";
        String imageStartCode = "<tns:Image>";
        String imageEndCode = "</tns:Image>";

        downloadXMLResponse();

        //get CID from XML response
        int cidIndex = XMLResponse.indexOf("Client Id=") + 11;
        String cidTail = XMLResponse.substring(cidIndex);
        String newCID = cidTail.substring(0, cidTail.indexOf("\""));
        // Stored so the next buildM2MRequest sends it as cid instead of the "-1" default.
        setCID(newCID);

        //get url and banner image from XML response
        if (returnCode.indexOf("OK") != -1 || returnCode.indexOf("House Ad") != -1)
        {
            int urlIndex = XMLResponse.indexOf(urlStartCode) + urlStartCode.length();
            int urlEndIndex = XMLResponse.indexOf(urlEndCode);
            destinationURL = XMLResponse.substring(urlIndex, urlEndIndex);
            int imageIndex = XMLResponse.indexOf(imageStartCode) + imageStartCode.length();
            int imageEndIndex = XMLResponse.indexOf(imageEndCode);
            String imageURL = XMLResponse.substring(imageIndex, imageEndIndex);

            // Strips every "amp;" so each escaped &amp; becomes a bare & in the query string. For
            // example, a=1&amp;b=2 becomes a=1&b=2.
            while (imageURL.indexOf("amp;") != -1)
            {
                String part1 = imageURL.substring(0, imageURL.indexOf("amp;"));
                String part2 = imageURL.substring(imageURL.indexOf("amp;") + 4);
                imageURL = part1 + part2;
            }
            while (destinationURL.indexOf("amp;") != -1)
            {
                String part1 = destinationURL.substring(0, destinationURL.indexOf("amp;"));
                String part2 = destinationURL.substring(destinationURL.indexOf("amp;") + 4);
                destinationURL = part1 + part2;
            }
            //download image
            bannerImage = getImage(imageURL);
            IAbannerReady = bannerImage != null;
            VSbannerReady = false;
        }
    }

    /**
     * Reads the whole stream into imageData and decodes it. Failing to open the stream throws to
     * the caller, but any exception after that is swallowed and yields null; the stream is closed
     * in either case.
     */
    private Image getImage(String url) throws IOException
    {
        InputStream iStrm = Connector.openInputStream(url);
        Image im = null;
        try
        {
            ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
            int ch;

            while ((ch = iStrm.read()) != -1)
            {
                bStrm.write(ch);
            }
            System.out.println("finished reading data");
            imageData = bStrm.toByteArray();
            System.out.println("created image data");
            im = Image.createImage(imageData, 0, imageData.length);
            System.out.println("created image");
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (iStrm != null)
            {
                iStrm.close();
            }
        }
        return im;
    }

    /**
     * Returns "-1" unless the store holds exactly one record or if any record store call throws.
     * Opening with true creates the store on first use.
     */
    private String getCID()
    {
        String readCID = "-1";
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(contentName, true);
            if (recordStore.getNumRecords() == 1)
            {
                byte[] recData = new byte[recordStore.getRecordSize(1)];
                int len = recordStore.getRecord(1, recData, 0);
                readCID = new String(recData, 0, len);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        return readCID;
    }

    /**
     * Overwrites record 1 when the store has exactly one record, otherwise appends a record;
     * errors are ignored.
     */
    private void setCID(String newCID)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(contentName, true);
            if (recordStore.getNumRecords() == 1)
            {
                recordStore.setRecord(1, newCID.getBytes(), 0, newCID.getBytes().length);
            }
            else
            {
                recordStore.addRecord(newCID.getBytes(), 0, newCID.getBytes().length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * With cid "-1", portal 5, height 50 and width 240 the query ends in &cid=-1&po=5&h=50&w=240.
     */
    private String buildM2MRequest()
    {
        String m2mRequest = "http://m2m1.inner-active.com/simpleM2M/clientRequestAd?";
        m2mRequest += "aid=" + contentName;
        m2mRequest += "&v=Sm2m-1.5.1"; // the version of your client
        m2mRequest += "&cid=" + cid; // the most recieved client id
        m2mRequest += "&po=" + portal; // distribution channel
        m2mRequest += "&h=" + height; // height of the ad requested
        m2mRequest += "&w=" + width; // width of the ad requested
        return m2mRequest;
    }

    /**
     * Callbacks for an older VservAd than the current one are ignored. A non-image ad leaves both
     * flags false and does not start the fallback.
     */
    public void vservAdReceived(Object obj)
    {
        System.out.println("VS ad recieved");
        if (obj == vservAd)
        {
            if (((VservAd) obj).getAdType().equals("image"))
            {
                bannerImage = (Image) ((VservAd) obj).getAd();
                VSbannerReady = true;
                IAbannerReady = false;
            }
        }
    }

    /**
     * Both flags are cleared before the thread starts, so isBannerReady stays false until the
     * image has loaded.
     */
    public void vservAdFailed(Object obj)
    {
        System.out.println("VS ad failed - go to IA");
        VSbannerReady = false;
        IAbannerReady = false;
        try
        {
            Thread downloadThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        downloadIABanner();
                    }
                    catch (Exception e)
                    {
                        status = STATUS_NO_CONNECTION;
                    }
                }
            };
            downloadThread.start();
        }
        catch (Exception e)
        {
            status = STATUS_THREAD_FAIL;
        }
    }
}
