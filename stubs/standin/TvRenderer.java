/*
 * Stand-in for a TV on the local network (the app's TV share, remote control, NFC and Miracast
 * jobs need one). A plain UPnP media renderer on 127.0.0.1: it keeps the media URI, play state,
 * position, volume and mute it is told, fetches nothing, and records the apps it is asked to
 * start. Plain JDK only, so it also runs as `java stubs/standin/TvRenderer.java [port]`.
 *
 * It shows up as two root devices on one HTTP port, as such TVs do:
 *   /renderer.xml  a MediaRenderer (AVTransport, RenderingControl) whose description says webOS;
 *   /screen.xml    the second-screen device (urn:lge-com:service:webos-second-screen:1).
 * Both descriptions carry the header "Application-URL: http://127.0.0.1:<port>/apps/"; a POST to
 * /apps/<app id> starts (records) that app and answers 201. SSDP: it answers M-SEARCH on
 * 239.255.255.250:1900 over the loopback interface and announces itself there every 5 s.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every HTTP path goes through handle, which stamps the Application-URL header on each reply,
 * serves the two descriptions, records app launches, and dispatches SOAP actions by the SOAPACTION
 * suffix to avTransport or renderingControl under the object lock that the getters also take.
 * startSsdp must follow the HTTP start, because the SSDP replies carry base(), which reads the
 * bound port. Both SSDP threads share mSsdpSocket and exit once stop closes it.
 */
public class TvRenderer {
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String SECOND_SCREEN = "urn:lge-com:service:webos-second-screen:1";
    private static final String HOST = "127.0.0.1";
    private static final String SSDP_GROUP = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final long ANNOUNCE_INTERVAL = 5000;
    private static final String RENDERER_UDN = "uuid:7e1e0000-57a2-4d1e-a000-000000000001";
    private static final String SCREEN_UDN = "uuid:7e1e0000-57a2-4d1e-a000-000000000002";

    private final HttpServer mServer;
    private MulticastSocket mSsdpSocket;

    private String mMediaUri;
    private String mMediaMetaData;
    private String mState = "NO_MEDIA_PRESENT";
    /** Position at mSince; while PLAYING it runs on with the clock. */
    private long mPosition;
    private long mSince;
    private int mVolume = 20;
    private boolean mMute;
    private final List<String> mLaunchedApps = new ArrayList<>();

    private TvRenderer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts the TV on 127.0.0.1:port (0 picks a free port), with SSDP. */
    public static TvRenderer start(int port) throws IOException {
        TvRenderer tv = new TvRenderer(port);
        tv.mServer.start();
        tv.startSsdp();
        return tv;
    }

    public void stop() {
        mServer.stop(0);
        mSsdpSocket.close();
    }

    public static void main(String[] args) throws Exception {
        TvRenderer tv = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("TV stand-in renderer:      " + tv.getRendererUrl());
        System.out.println("TV stand-in second screen: " + tv.getSecondScreenUrl());
        Thread.currentThread().join();
    }

    public String getRendererUrl() {
        return base() + "/renderer.xml";
    }

    public String getSecondScreenUrl() {
        return base() + "/screen.xml";
    }

    public synchronized String getMediaUri() {
        return mMediaUri;
    }

    public synchronized String getMediaMetaData() {
        return mMediaMetaData;
    }

    /** UPnP transport state: NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
    public synchronized String getState() {
        return mState;
    }

    public synchronized long getPosition() {
        return mState.equals("PLAYING") ? mPosition + System.currentTimeMillis() - mSince : mPosition;
    }

    public synchronized int getVolume() {
        return mVolume;
    }

    public synchronized boolean isMute() {
        return mMute;
    }

    public synchronized List<String> getLaunchedApps() {
        return new ArrayList<>(mLaunchedApps);
    }

    private String base() {
        return "http://" + HOST + ":" + mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Application-URL", base() + "/apps/");
        if (path.equals("/renderer.xml")) {
            reply(exchange, 200, "text/xml", rendererDescription());
        } else if (path.equals("/screen.xml")) {
            reply(exchange, 200, "text/xml", screenDescription());
        } else if (path.startsWith("/apps/") && exchange.getRequestMethod().equals("POST")) {
            synchronized (this) {
                // Any app id is recorded and answered with 201 here, whereas a DIAL server answers
                // 404 for an application it does not have.
                mLaunchedApps.add(path.substring("/apps/".length()));
            }
            exchange.getResponseHeaders().set("Location", base() + path + "/run");
            reply(exchange, 201, "text/plain", "");
        } else if (path.equals("/AVTransport/control") || path.equals("/RenderingControl/control")) {
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
            String action = soapAction == null ? "" : soapAction.replace("\"", "").replaceAll(".*#", "");
            String serviceType = path.startsWith("/AVTransport") ? AV_TRANSPORT : RENDERING_CONTROL;
            String answer;
            synchronized (this) {
                answer = path.startsWith("/AVTransport") ? avTransport(action, body) : renderingControl(action, body);
            }
            if (answer == null) {
                reply(exchange, 500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode>"
                        + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                        + "<errorCode>401</errorCode><errorDescription>Invalid Action</errorDescription></UPnPError>"
                        + "</detail></s:Fault>"));
            } else {
                reply(exchange, 200, "text/xml; charset=\"utf-8\"", envelope("<u:" + action + "Response xmlns:u=\""
                        + serviceType + "\">" + answer + "</u:" + action + "Response>"));
            }
        } else {
            // The SCPDURL and eventSubURL paths that the descriptions advertise, and every
            // /secondscreen path, end here with 404, whereas a real UPnP device serves its service
            // descriptions and accepts event subscriptions at those URLs.
            reply(exchange, 404, "text/plain", "");
        }
    }

    /** The answer's arguments, or null for an action it does not know. */
    private String avTransport(String action, String body) {
        switch (action) {
            case "SetAVTransportURI":
                mMediaUri = arg(body, "CurrentURI");
                mMediaMetaData = arg(body, "CurrentURIMetaData");
                setPosition(0);
                if (mState.equals("NO_MEDIA_PRESENT")) {
                    mState = "STOPPED";
                }
                return "";
            case "Play":
                setPosition(getPosition());
                // Play with no media set keeps NO_MEDIA_PRESENT and still answers success; a UPnP
                // AVTransport renderer rejects that transition with error 701 instead.
                mState = mMediaUri == null ? "NO_MEDIA_PRESENT" : "PLAYING";
                return "";
            case "Pause":
                setPosition(getPosition());
                mState = "PAUSED_PLAYBACK";
                return "";
            case "Stop":
                setPosition(0);
                mState = mMediaUri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
                return "";
            case "Seek":
                // InstanceID and Unit are ignored, and Target is always read as H:MM:SS; a UPnP
                // renderer checks the Unit and answers error 710 for a seek mode it does not
                // support.
                setPosition(millis(arg(body, "Target")));
                return "";
            case "GetPositionInfo":
                String time = time(getPosition());
                // TrackDuration is always NOT_IMPLEMENTED here, and the counters are fixed,
                // whereas a real renderer reports the length of the loaded media.
                return "<Track>1</Track><TrackDuration>NOT_IMPLEMENTED</TrackDuration><TrackMetaData>"
                        + escape(mMediaMetaData) + "</TrackMetaData><TrackURI>" + escape(mMediaUri)
                        + "</TrackURI><RelTime>" + time + "</RelTime><AbsTime>" + time
                        + "</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
            case "GetTransportInfo":
                return "<CurrentTransportState>" + mState + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            default:
                return null;
        }
    }

    private String renderingControl(String action, String body) {
        switch (action) {
            case "GetVolume":
                return "<CurrentVolume>" + mVolume + "</CurrentVolume>";
            case "SetVolume":
                mVolume = Integer.parseInt(arg(body, "DesiredVolume"));
                return "";
            case "GetMute":
                return "<CurrentMute>" + (mMute ? "1" : "0") + "</CurrentMute>";
            case "SetMute":
                String mute = arg(body, "DesiredMute");
                mMute = mute.equals("1") || mute.equalsIgnoreCase("true");
                return "";
            default:
                return null;
        }
    }

    private void setPosition(long position) {
        mPosition = position;
        mSince = System.currentTimeMillis();
    }

    private String rendererDescription() {
        return description("urn:schemas-upnp-org:device:MediaRenderer:1", RENDERER_UDN, "webOS TV renderer",
                service(AV_TRANSPORT, "urn:upnp-org:serviceId:AVTransport", "/AVTransport")
                        + service(RENDERING_CONTROL, "urn:upnp-org:serviceId:RenderingControl", "/RenderingControl"));
    }

    private String screenDescription() {
        return description("urn:lge-com:device:webos-second-screen:1", SCREEN_UDN, "webOS TV second screen",
                service(SECOND_SCREEN, "urn:lge-com:serviceId:webos-second-screen-3000-3001", "/secondscreen"));
    }

    private static String description(String deviceType, String udn, String modelDescription, String services) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + deviceType + "</deviceType>"
                + "<friendlyName>Stand-in TV</friendlyName><manufacturer>Stand-in</manufacturer>"
                + "<modelDescription>" + modelDescription + "</modelDescription>"
                + "<modelName>webOS TV stand-in</modelName><modelNumber>1</modelNumber>"
                + "<UDN>" + udn + "</UDN><serviceList>" + services + "</serviceList></device></root>";
    }

    private static String service(String type, String id, String path) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>" + id + "</serviceId>"
                + "<SCPDURL>" + path + "/scpd.xml</SCPDURL><controlURL>" + path + "/control</controlURL>"
                + "<eventSubURL>" + path + "/event</eventSubURL></service>";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    /** Unescaped text of the request argument named name, or null. */
    private static String arg(String body, String name) {
        Matcher matcher = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(body);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String time(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static long millis(String time) {
        String[] parts = time.split(":");
        return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* SSDP over the loopback interface */

    private void startSsdp() throws IOException {
        NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getByName(HOST));
        mSsdpSocket = new MulticastSocket(SSDP_PORT);
        mSsdpSocket.setNetworkInterface(loopback);
        mSsdpSocket.joinGroup(new InetSocketAddress(SSDP_GROUP, SSDP_PORT), loopback);
        Thread searches = new Thread(this::answerSearches, "TvRenderer-SSDP");
        searches.setDaemon(true);
        searches.start();
        Thread announces = new Thread(this::announce, "TvRenderer-NOTIFY");
        announces.setDaemon(true);
        announces.start();
    }

    /** Sends ssdp:alive for both root devices every ANNOUNCE_INTERVAL ms until stopped. */
    private void announce() {
        SocketAddress group = new InetSocketAddress(SSDP_GROUP, SSDP_PORT);
        String notify = "NOTIFY * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":" + SSDP_PORT + "\r\nNTS: ssdp:alive\r\n"
                + "NT: upnp:rootdevice\r\n";
        try {
            while (!mSsdpSocket.isClosed()) {
                send(notify + ssdpHeaders(getRendererUrl(), RENDERER_UDN, "upnp:rootdevice"), group);
                send(notify + ssdpHeaders(getSecondScreenUrl(), SCREEN_UDN, "upnp:rootdevice"), group);
                Thread.sleep(ANNOUNCE_INTERVAL);
            }
        } catch (IOException | InterruptedException e) {
            if (!mSsdpSocket.isClosed()) {
                e.printStackTrace();
            }
        }
    }

    /** Answers M-SEARCH for ssdp:all or upnp:rootdevice with both root devices. */
    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!mSsdpSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSsdpSocket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(message);
                if (message.startsWith("M-SEARCH") && st.find()
                        && (st.group(1).equals("ssdp:all") || st.group(1).equals("upnp:rootdevice"))) {
                    send("HTTP/1.1 200 OK\r\nEXT:\r\nST: upnp:rootdevice\r\n"
                            + ssdpHeaders(getRendererUrl(), RENDERER_UDN, "upnp:rootdevice"), packet.getSocketAddress());
                    send("HTTP/1.1 200 OK\r\nEXT:\r\nST: upnp:rootdevice\r\n"
                            + ssdpHeaders(getSecondScreenUrl(), SCREEN_UDN, "upnp:rootdevice"), packet.getSocketAddress());
                }
            } catch (IOException e) {
                if (!mSsdpSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String ssdpHeaders(String location, String udn, String type) {
        return "CACHE-CONTROL: max-age=1800\r\nLOCATION: " + location + "\r\nSERVER: Linux/1.0 UPnP/1.0 TvRenderer/1.0\r\n"
                + "USN: " + udn + "::" + type + "\r\n\r\n";
    }

    private void send(String message, SocketAddress to) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        mSsdpSocket.send(new DatagramPacket(bytes, bytes.length, to));
    }
}
