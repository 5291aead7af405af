/*
 * Stand-in for the cloud server the bundled cloud SDK (com.lge.lgcloud.sdk) talks to. A plain
 * HTTP server on 127.0.0.1 that answers in the XML the SDK's response classes read: a root
 * <response status="1" ...> ("1" is success; otherwise message= tells why), its fields as root
 * attributes, name/value pairs as <item name="..." value="..."/> children.
 *
 *   POST /1/datetime/   the server date (the SDK signs each request with it; not checked here)
 *   POST /1/upgrade/    the newest app version and its store URL, as given at start
 *   POST /1/<account command>/   sign-up, look-ups, login (a new session key per login) and the
 *                       calls of a signed-in member; extend_premium/ is always refused (unpaid)
 *   POST /1/poster/, initiate_multipart_upload/, list_parts/, upload_part_sign/,
 *        complete_multipart_upload_sign/, loaded/, getter/   storage, whose transfers go to
 *   POST /storage/upload, /storage/part, /storage/complete (multipart forms) and
 *   GET  /storage/file?path=...   the stored file.
 * Uploaded files are kept in memory while the server runs. Plain JDK only, so it also runs as
 * `java stubs/standin/CloudServer.java [version] [storeUrl] [port]`
 * (defaults 1.0.0, market://details?id=com.lge.lgsmartshare, 18080).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    private static final String HOST = "127.0.0.1";

    private static class User {
        String login;
        String password; // SHA-512 hex, as the SDK sends it at login
        String email;
        String emailId;
        String country;
        String phoneNumber;
        String memberNumber;
        long joinDate = System.currentTimeMillis() / 1000;
        String encoding = "";
        int cloudTermsAgreed;
        boolean accountTermsAgreed;
    }

    private static class Upload {
        String path;
        TreeMap<Integer, byte[]> parts = new TreeMap<Integer, byte[]>();
    }

    /** One reply: root attributes and item children. */
    private static class Reply {
        private final StringBuilder attributes = new StringBuilder();
        private final StringBuilder items = new StringBuilder();

        Reply(String status) {
            attr("status", status);
        }

        Reply attr(String name, Object value) {
            if (value != null) {
                attributes.append(' ').append(name).append("=\"").append(escape(value)).append('"');
            }
            return this;
        }

        Reply item(String name, Object value) {
            items.append("<item name=\"").append(escape(name)).append("\" value=\"")
                    .append(escape(value)).append("\"/>");
            return this;
        }

        @Override
        public String toString() {
            return "<?xml version='1.0' encoding='utf-8'?><response" + attributes + ">" + items
                    + "</response>";
        }

        private static String escape(Object value) {
            return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final String mVersion;
    private final String mStoreUrl;
    private final Map<String, User> mUsers = new HashMap<String, User>();
    private final Map<String, String> mSessions = new HashMap<String, String>(); // key -> login
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final Map<String, byte[]> mPendingFiles = new HashMap<String, byte[]>();
    private final Map<String, Upload> mUploads = new HashMap<String, Upload>();
    private int mMemberCount;

    private CloudServer(int port, String version, String storeUrl) throws IOException {
        mVersion = version;
        mStoreUrl = storeUrl;
        mServer = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        mBaseUrl = "http://" + HOST + ":" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** Starts the server; port 0 takes a free one (see getApiUrl). */
    public static CloudServer start(int port, String version, String storeUrl) throws IOException {
        return new CloudServer(port, version, storeUrl);
    }

    public static void main(String[] args) throws IOException {
        String version = args.length > 0 ? args[0] : "1.0.0";
        String storeUrl = args.length > 1 ? args[1] : "market://details?id=com.lge.lgsmartshare";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 18080;
        CloudServer server = start(port, version, storeUrl);
        System.out.println("Cloud stand-in at " + server.getApiUrl() + " (newest version "
                + version + ", store " + storeUrl + ")");
    }

    /** The URL the SDK's HostUrl setting points at, e.g. http://127.0.0.1:18080/1/. */
    public String getApiUrl() {
        return mBaseUrl + "/1/";
    }

    /** A file as stored after its upload was confirmed with loaded/, or null. */
    public synchronized byte[] getStoredFile(String path) {
        return mFiles.get(path);
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("/storage/file")) {
                byte[] file;
                synchronized (this) {
                    file = mFiles.get(query(exchange.getRequestURI().getRawQuery()).get("path"));
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            String reply;
            synchronized (this) {
                if (path.startsWith("/1/")) {
                    reply = command(path.substring(3), query(new String(body,
                            StandardCharsets.UTF_8))).toString();
                } else if (path.startsWith("/storage/")) {
                    reply = transfer(path.substring(9), multipart(body,
                            exchange.getRequestHeaders().getFirst("Content-Type"))).toString();
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                send(exchange, 404, new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static Reply ok() {
        return new Reply("1");
    }

    private static Reply fail(String message) {
        return new Reply("0").attr("message", message);
    }

    private Reply command(String command, Map<String, String> p) {
        User user = null;
        if (needsSession(command)) {
            user = mUsers.get(mSessions.get(p.get("session_key")));
            if (user == null) {
                return fail("Session expired");
            }
        }
        switch (command) {
            case "datetime/":
                return ok().item("date",
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            case "upgrade/":
                return ok().attr("version", mVersion).attr("url", mStoreUrl);

            // sign-up and look-ups
            case "add_user/":
            case "service_join/":
            case "service_join_tv/": {
                if (p.get("login") == null || p.get("password") == null) {
                    return fail("Login and password are required");
                }
                if (findUser(p.get("login"), null) != null) {
                    return fail("Login already exists");
                }
                User added = new User();
                added.login = p.get("login");
                // add_user/ and service_join/ send the password as typed, service_join_tv/ hashed
                added.password = command.equals("service_join_tv/") ? p.get("password")
                        : sha512(p.get("password"));
                added.email = p.get("email");
                added.emailId = p.get("email");
                added.country = p.get("country_code");
                added.phoneNumber = p.get("phone_number");
                added.memberNumber = String.format("%08d", ++mMemberCount);
                added.cloudTermsAgreed = p.get("lgCloudTermsAgreed") == null ? 0
                        : Integer.parseInt(p.get("lgCloudTermsAgreed"));
                added.accountTermsAgreed = p.get("clsBaseForJoin") != null;
                mUsers.put(added.login, added);
                return ok();
            }
            case "check_duplicate_email/":
                return byEmail(p.get("email")) == null ? ok() : fail("Email already exists");
            case "check_duplicate_login/":
                return findUser(p.get("login"), null) == null
                        && findUser(p.get("emailID"), null) == null ? ok()
                                : fail("Login already exists");
            case "confirm_email/":
            case "change_password_mail/":
                return found(findUser(p.get("login"), null));
            case "remind_id/":
            case "remind_emailID/":
                return found(byEmail(p.get("email")));
            case "remind_password/": {
                User found = findUser(p.get("login"), null);
                return found(found != null && p.get("email") != null
                        && p.get("email").equals(found.email) ? found : null);
            }
            case "send_auth_mail/":
                return found(findUser(p.get("emailID"), null));
            case "changeToEmailID/": {
                User found = findUser(p.get("login"), p.get("password"));
                if (found != null) {
                    found.emailId = p.get("emailID");
                    found.email = p.get("email") != null ? p.get("email") : found.email;
                }
                return found(found);
            }
            case "update_EmailID/": {
                User found = findUser(p.get("emailID"), p.get("password"));
                if (found != null) {
                    found.emailId = p.get("toEmailID");
                }
                return found(found);
            }
            case "login/": {
                User found = findUser(p.get("login"), p.get("password"));
                if (found == null) {
                    return fail("Invalid login or password");
                }
                String sessionKey = UUID.randomUUID().toString();
                mSessions.put(sessionKey, found.login);
                return ok().attr("session_key", sessionKey).attr("country", found.country)
                        .attr("mbr_num", found.memberNumber).attr("email", found.email)
                        .attr("service_name", "LGCloud").attr("service_url", mBaseUrl)
                        .attr("join_date", found.joinDate)
                        .attr("lg_cloud_terms_agreed", found.cloudTermsAgreed)
                        .attr("cls_agr_yn", found.accountTermsAgreed ? "Y" : "N");
            }

            // calls of a signed-in member
            case "logout/":
                mSessions.remove(p.get("session_key"));
                return ok();
            case "renew/":
                return ok();
            case "delete_user/":
                mUsers.remove(user.login);
                mSessions.values().removeIf(user.login::equals);
                return ok();
            case "change_password/":
                if (!user.password.equals(p.get("old_password")) || p.get("new_password") == null) {
                    return fail("Invalid password");
                }
                user.password = sha512(p.get("new_password"));
                return ok();
            case "get_profile/":
                return ok().attr("login", user.login).attr("email", user.email)
                        .attr("emailID", user.emailId).attr("country", user.country)
                        .attr("phone_number", user.phoneNumber);
            case "get_user_encoding/":
            case "set_user_encoding/":
                if (command.equals("set_user_encoding/")) {
                    user.encoding = p.get("enc") == null ? "" : p.get("enc");
                }
                return ok().attr("enc", user.encoding);
            case "get_user_limits/":
                return ok();
            case "list_user_services/":
                // written as the sign-in service writes it: a Python list of dicts
                return ok().attr("mbrSrvcList", "[{'srvcCode': u'LGCloud', 'mbrSrvcRegId': u'"
                        + user.memberNumber + "_LGCloud', 'mbrSrvcStatCode': 'E0106'},]");
            case "service_agree_lg_cloud_terms/":
                user.cloudTermsAgreed = 1;
                return ok();
            case "service_agree_ssp_terms/":
                user.accountTermsAgreed = true;
                return ok();
            case "extend_premium/":
                // no purchase is ever made here
                return fail("Not paid").attr("detail", "Premium extension refused: unpaid");

            // storage
            case "poster/":
            case "initiate_multipart_upload/": {
                if (mFiles.containsKey(p.get("path")) && !"true".equals(p.get("overwrite"))) {
                    return fail("File already exists");
                }
                if (command.equals("poster/")) {
                    return ok().attr("url", mBaseUrl + "/storage/upload").item("path", p.get("path"));
                }
                Upload upload = new Upload();
                upload.path = p.get("path");
                String uploadId = UUID.randomUUID().toString();
                mUploads.put(uploadId, upload);
                return ok().attr("upload_id", uploadId);
            }
            case "list_parts/":
                return found(mUploads.get(p.get("upload_id")));
            case "upload_part_sign/":
                return mUploads.containsKey(p.get("upload_id")) ? ok()
                        .attr("url", mBaseUrl + "/storage/part").item("upload_id", p.get("upload_id"))
                        .item("part_number", p.get("part_number")) : fail("No such upload");
            case "complete_multipart_upload_sign/":
                return mUploads.containsKey(p.get("upload_id")) ? ok()
                        .attr("url", mBaseUrl + "/storage/complete")
                        .item("upload_id", p.get("upload_id")) : fail("No such upload");
            case "loaded/": {
                byte[] file = mPendingFiles.remove(p.get("path"));
                if (file == null) {
                    return fail("No uploaded file");
                }
                mFiles.put(p.get("path"), file);
                return ok();
            }
            case "getter/":
                return mFiles.containsKey(p.get("path")) ? ok().attr("url", mBaseUrl
                        + "/storage/file?path=" + encode(p.get("path")))
                        : new Reply("2").attr("message", "File not found");
            default:
                return fail("Unknown command " + command);
        }
    }

    private static boolean needsSession(String command) {
        return Arrays.asList("change_password/", "delete_user/", "extend_premium/",
                "get_profile/", "get_user_encoding/", "set_user_encoding/", "get_user_limits/",
                "list_user_services/", "logout/", "renew/", "service_agree_lg_cloud_terms/",
                "service_agree_ssp_terms/", "poster/", "initiate_multipart_upload/",
                "list_parts/", "upload_part_sign/", "complete_multipart_upload_sign/", "loaded/",
                "getter/").contains(command);
    }

    /** The transfers the storage calls hand out URLs for. */
    private Reply transfer(String target, Map<String, byte[]> form) {
        switch (target) {
            case "upload":
                mPendingFiles.put(text(form.get("path")), form.get("file"));
                return ok();
            case "part": {
                Upload upload = mUploads.get(text(form.get("upload_id")));
                if (upload == null || form.get("file") == null) {
                    return fail("No such upload");
                }
                upload.parts.put(Integer.valueOf(text(form.get("part_number"))), form.get("file"));
                return ok();
            }
            case "complete": {
                Upload upload = mUploads.remove(text(form.get("upload_id")));
                if (upload == null) {
                    return fail("No such upload");
                }
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (byte[] part : upload.parts.values()) {
                    joined.write(part, 0, part.length);
                }
                mPendingFiles.put(upload.path, joined.toByteArray());
                return ok();
            }
            default:
                return null;
        }
    }

    /** A user whose login or email id is the given one; with a password, only if it matches. */
    private User findUser(String login, String password) {
        for (User user : mUsers.values()) {
            if (login != null && (login.equals(user.login) || login.equals(user.emailId))
                    && (password == null || password.equals(user.password))) {
                return user;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User user : mUsers.values()) {
            if (email != null && email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    private static Reply found(Object found) {
        return found != null ? ok() : fail("Not found");
    }

    private static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512")
                    .digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> params = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                String.valueOf(contentType));
        if (!boundaryMatcher.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0)
                + delimiter.length - 2;
        Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
        while (start > 0 && start + 1 < body.length && body[start] != '-') {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headerEnd + 4);
            if (headerEnd < 0 || end < 0) {
                break;
            }
            Matcher name = namePattern.matcher(new String(body, start, headerEnd - start,
                    StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, end));
            }
            start = end + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
