/*
 * Part of stubs/server, the stand-in for the app's backend: the OSS endpoint, on a port of its own.
 * The OSS SDK reads the ETag of an upload under the header name "ETag" spelt exactly so (or all in
 * lower case), while the JDK's HttpServer writes every header name as "Etag"; so the object store
 * answers here over HTTP/1.1 written by hand, one request per connection. The store itself is
 * StubServer.ossCall.
 */
package com.lanterel.mishufresh.stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

final class OssPort {
    private final StubServer srv;
    private final ExecutorService pool;
    private final ServerSocket socket = new ServerSocket();

    OssPort(StubServer srv, String host, int port, ExecutorService pool) throws IOException {
        this.srv = srv;
        this.pool = pool;
        socket.bind(new InetSocketAddress(host, port));
        pool.execute(this::acceptAll);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing a listening socket does not fail in a way that matters here
        }
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;                                 // stopped
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = line(in).split(" ");
            if (request.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String method = request[0];
            // "//<key>" for an endpoint given by IP address: one leading slash is kept
            String path = "/" + request[1].replaceFirst("[?#].*$", "").replaceFirst("^/+", "");
            StubServer.OssReply r = srv.ossCall(method, path, body(in, headers), headers.get("host"), headers.get("content-type"));
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(r.code).append(r.code == 200 ? " OK" : " Error").append("\r\n");
            head.append("Date: ").append(srv.httpDate()).append("\r\n");
            if (r.type != null) head.append("Content-Type: ").append(r.type).append("\r\n");
            for (Map.Entry<String, String> h : r.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            head.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(method)) out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away; nothing to answer
        }
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                copy(in, out, size);
                line(in);
            }
            while (!line(in).isEmpty()) {
                // trailers
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, out, Long.parseLong(headers.get("content-length")));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int k = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (k < 0) throw new IOException("body ended early");
            out.write(buf, 0, k);
            n -= k;
        }
    }

    /** One header line without its CR LF; "" at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) if (ch != '\r') b.write(ch);
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
