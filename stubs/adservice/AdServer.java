package adservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the two banner-ad services, which can't be had here: Vserv's ad API and
 * inner-active's M2M service. One HTTP server on 127.0.0.1 answers both; the app's own URLs reach
 * it through the JVM settings http.proxyHost and http.proxyPort.
 * <ul>
 * <li>a POST (Vserv): "image", the banner's URL and the action URL, one a line; or an empty body
 * when Vserv is off, so that the app falls back to M2M;</li>
 * <li>a GET of /simpleM2M/...: the M2M XML, with the client id sent as cid, or a new one for -1;</li>
 * <li>a GET of /banner.png: the banner picture.</li>
 * </ul>
 * main starts it with the system properties ads.banner (a picture file), ads.action (the ad's
 * action URL) and ads.vserv ("off" for no Vserv ad), then runs MicroEmulator with its arguments.
 */
public class AdServer implements HttpHandler {

    private final byte[] banner;
    private final String action;
    private final boolean vserv;
    private int lastClientId = 1000;

    private AdServer(byte[] banner, String action, boolean vserv) {
        this.banner = banner;
        this.action = action;
        this.vserv = vserv;
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and returns the port.
     */
    public static int start(byte[] banner, String action, boolean vserv) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new AdServer(banner, action, vserv));
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String host = "http://" + exchange.getRequestURI().getHost();
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = (vserv ? "image\n" + host + "/banner.png\n" + action : "").getBytes("UTF-8");
        } else if (path.startsWith("/simpleM2M/")) {
            String cid = parameter(query, "cid");
            if (cid == null || cid.equals("-1")) {
                cid = String.valueOf(++lastClientId);
            }
            body = ("<tns:Response Error=\"OK\"><tns:Client Id=\"" + cid + "\"/><tns:Ad>"
                    + "<tns:URL>" + action.replace("&", "&amp;") + "</tns:URL>"
                    + "<tns:Image>" + host + "/banner.png?cid=" + cid + "&amp;size=200x24</tns:Image>"
                    + "</tns:Ad></tns:Response>").getBytes("UTF-8");
        } else if (path.equals("/banner.png")) {
            body = banner;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i].startsWith(name + "=")) {
                    return pairs[i].substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        byte[] banner = Files.readAllBytes(new File(System.getProperty("ads.banner")).toPath());
        int port = start(banner, System.getProperty("ads.action"),
                !"off".equals(System.getProperty("ads.vserv")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("Ad services stand-in on 127.0.0.1:" + port);
        org.microemu.app.Main.main(args);
    }
}
