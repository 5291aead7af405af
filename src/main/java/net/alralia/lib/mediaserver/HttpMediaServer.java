/*
 * Serves local files over HTTP to other devices. start binds the listening socket and starts an
 * accept thread, which hands each connection to a new thread running serve. serve reads the
 * request and resolves the path through IHttpFile, then either writes an error head or lets
 * sendFile write the head and the bytes. stop closes the listening socket, which ends the accept
 * loop, while connections already running finish on their own. All threads are daemons.
 */
package net.alralia.lib.mediaserver;

import com.lge.lgsmartshare.utils.Trace;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP/1.1 server for media files: it answers GET (and HEAD) with the file an IHttpFile maps
 * the request path to (a media file, or else a thumbnail), honours a single byte range
 * ("Range: bytes=first-last", "first-" or "-suffix") with 206, and answers 404 when nothing is
 * mapped. Each connection is served by its own thread and closed after one answer.
 */
public class HttpMediaServer {

    /**
     * Maps a request path, e.g. "/image-item-42", to a local file.
     */
    public interface IHttpFile {
        /**
         * The media file of the path, or null.
         */
        LocalFileInfo getFileInfoByUrl(String path);

        /**
         * The local path of the path's thumbnail, or null.
         */
        String getThumbnail(String path);
    }

    /**
     * Filled by the IHttpFile; the MIME type goes out as Content-Type unchanged, and a null one
     * leaves that header out.
     */
    public static class LocalFileInfo {
        private String mPath;
        private String mMimeType;

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public void setMimeType(String mimeType) {
            mMimeType = mimeType;
        }
    }

    /**
     * Both numbers may be empty, and matches() needs the whole value, so a list such as
     * "bytes=0-1,5-6" doesn't match and the full file goes out with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final int BUFFER_SIZE = 64 * 1024;

    private final String mHost;
    private final int mPort;
    private final IHttpFile mHttpFile;
    /**
     * Guarded by the synchronized start and stop; the accept thread uses its own final copy, so
     * stop clearing the field doesn't touch it.
     */
    private ServerSocket mServerSocket;

    public HttpMediaServer(String host, int port, IHttpFile httpFile) {
        mHost = host;
        mPort = port;
        mHttpFile = httpFile;
    }

    public synchronized void start() throws IOException {
        final ServerSocket serverSocket = new ServerSocket();
        // Must come before bind to take effect; it lets the port be bound again soon after stop,
        // even while old connections linger.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(mHost, mPort));
        mServerSocket = serverSocket;

        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until a client connects; once stop closes the socket, accept
                        // throws and the loop ends.
                        final Socket socket = serverSocket.accept();
                        Thread connectionThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "HttpMediaServer connection");
                        connectionThread.setDaemon(true);
                        connectionThread.start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "HttpMediaServer " + mHost + ":" + mPort);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized void stop() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                // already closed
            }
            mServerSocket = null;
        }
    }

    private void serve(Socket socket) {
        try {
            // Buffered because readLine pulls one byte per read call.
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();

            // Split on single spaces, e.g. "GET /image-item-42 HTTP/1.1" gives method, path and
            // version; an empty first line gives one element and so a 400.
            String[] requestLine = readLine(in).split(" ");
            String range = null;
            String header;
            // Headers are read up to the blank line or end of stream; the name is matched
            // case-insensitively, and a later Range header replaces an earlier one.
            while ((header = readLine(in)).length() > 0) {
                if (header.toLowerCase(Locale.US).startsWith("range:")) {
                    range = header.substring("range:".length()).trim();
                }
            }

            if (requestLine.length < 2) {
                writeHead(out, "400 Bad Request", null, 0, null);
                return;
            }
            String method = requestLine[0];
            String path = requestLine[1];
            // The query string is dropped before mapping, e.g. "/image-item-42?x=1" becomes
            // "/image-item-42".
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            Trace.Debug("HttpMediaServer :: " + method + " " + path + " " + range);

            String filePath = null;
            String mimeType = null;
            // A media mapping wins, and the thumbnail is asked for only when there is none; its
            // type is guessed from the file name, with image/jpeg as the fallback.
            LocalFileInfo fileInfo = mHttpFile.getFileInfoByUrl(path);
            if (fileInfo != null) {
                filePath = fileInfo.getPath();
                mimeType = fileInfo.getMimeType();
            } else {
                filePath = mHttpFile.getThumbnail(path);
                if (filePath != null) {
                    mimeType = URLConnection.guessContentTypeFromName(filePath);
                    if (mimeType == null) {
                        mimeType = "image/jpeg";
                    }
                }
            }

            File file = (filePath != null) ? new File(filePath) : null;
            // A mapped path that doesn't exist or is a directory also gets 404.
            if (file == null || !file.isFile()) {
                writeHead(out, "404 Not Found", null, 0, null);
            } else {
                // HEAD gets the same head without a body; every other method is answered like GET.
                sendFile(out, file, mimeType, range, !method.equals("HEAD"));
            }
        } catch (IOException e) {
            Trace.Error("HttpMediaServer :: " + e.toString());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private void sendFile(OutputStream out, File file, String mimeType, String range, boolean withBody)
            throws IOException {
        long length = file.length();
        long first = 0;
        long last = length - 1;
        String status = "200 OK";
        String contentRange = null;

        Matcher matcher = (range != null) ? RANGE.matcher(range) : null;
        // Traced for a 1000-byte file: "bytes=100-" sends 100 to 999 with "bytes 100-999/1000",
        // "bytes=-200" sends 800 to 999, "bytes=900-5000" is clipped to 999, and "bytes=1000-" or
        // "bytes=500-100" gets 416.
        if (matcher != null && matcher.matches()) {
            if (matcher.group(1).length() > 0) {
                first = Long.parseLong(matcher.group(1));
                if (matcher.group(2).length() > 0) {
                    last = Math.min(Long.parseLong(matcher.group(2)), length - 1);
                }
            } else if (matcher.group(2).length() > 0) {
                // A suffix longer than the file starts at 0; "-0" makes first equal to the length
                // and so gives 416.
                first = Math.max(length - Long.parseLong(matcher.group(2)), 0);
            }
            if (first >= length || first > last) {
                writeHead(out, "416 Requested Range Not Satisfiable", null, 0, "bytes */" + length);
                return;
            }
            status = "206 Partial Content";
            contentRange = "bytes " + first + "-" + last + "/" + length;
        }

        // The range is inclusive, so 100 to 999 is 900 bytes; without a range it is the file
        // length, which is 0 for an empty file.
        long count = last - first + 1;
        writeHead(out, status, mimeType, count, contentRange);
        if (!withBody) {
            return;
        }
        // RandomAccessFile lets the copy start at first without reading the bytes before it.
        RandomAccessFile input = new RandomAccessFile(file, "r");
        try {
            input.seek(first);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (count > 0) {
                // The min keeps each read within both the buffer and the bytes still owed, so the
                // int cast never truncates.
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
            out.flush();
        } finally {
            input.close();
        }
    }

    private void writeHead(OutputStream out, String status, String mimeType, long contentLength,
            String contentRange) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append("\r\n");
        if (mimeType != null) {
            head.append("Content-Type: ").append(mimeType).append("\r\n");
        }
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        // Content-Length is always written, 0 for the error answers; Connection: close matches the
        // socket being closed after one answer.
        head.append("Content-Length: ").append(contentLength).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * One header line without its line end; "" at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads up to LF and drops every CR, so both CRLF and a bare LF end a line; each byte
        // becomes one ISO-8859-1 character.
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
