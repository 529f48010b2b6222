/*
 * Stand-in for the vendor's servers, which can't be had here: the data pack server, the version
 * check, the tracking notifications, the licence validation, the ad/tracking pings and the GLive
 * pages. It listens on the loopback address, port 80; the code's vendor host names reach it through
 * stubs/vendor/hosts (java -Djdk.net.hosts.file=stubs/vendor/hosts). It works its answers out from
 * what it is sent and from the settings below, which tests may change; every request is recorded.
 * Paths are resolved from the project directory (the working directory, or -Dvendor.base).
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

public class VendorServer {
    public static final Path BASE = Path.of(System.getProperty("vendor.base", "."));
    /** Version offered by the version check, with downloadUrl; null answers "Error: No live release". */
    public static volatile String version;
    public static volatile String downloadUrl;
    /** Name (as listed in installer_res) of a pack file served changed, so that its CRC check fails. */
    public static volatile String changedFile;
    /** When not 0, every tracking notification answers FAILURE|failureCode. */
    public static volatile int failureCode;
    /** Wait before the version check and the tracking notifications are answered. */
    public static volatile long delayMs;
    /** When false, the version check and the tracking notifications are closed without an answer. */
    public static volatile boolean answer;
    /** Every request received, as "METHOD host/path?query body" (body only when there is one). */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    static {
        reset();
    }

    /** Restores the default settings and forgets the recorded requests. */
    public static void reset() {
        version = null;
        downloadUrl = "http://dl.vendor.example/SCHP/update.apk";
        changedFile = null;
        failureCode = 0;
        delayMs = 0;
        answer = true;
        requests.clear();
    }

    /** Starts serving; a second call, or a port already served by another copy of this class, is a no-op. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (BindException e) {
            System.err.println("VendorServer: port 80 already served: " + e.getMessage());
            return;
        }
        server.createContext("/", VendorServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                + (body.isEmpty() ? "" : " " + body));
        try {
            byte[] reply = "OK".getBytes(StandardCharsets.UTF_8);
            if (path.endsWith(".pak")) {
                reply = pack(path.endsWith("atc.pak") ? "installer_res_atc" : "installer_res");
            } else if (path.endsWith("/validate_key.php")) {
                reply = "REFUSED".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/update_check.php") || path.contains("/tryandbuy/notifications")) {
                Thread.sleep(delayMs);
                if (!answer)
                    return;
                String text;
                if (path.endsWith("/update_check.php"))
                    text = version == null ? "Error: No live release"
                            : "VERSION_AVAILABLE: " + version + " DOWNLOAD_URL: " + downloadUrl;
                else if (failureCode != 0)
                    text = "FAILURE|" + failureCode;
                else
                    text = hasParams(Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + body,
                            "game", "action", "d") ? "SUCCESS" : "FAILURE|100001";
                reply = text.getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        } catch (Exception e) {
            System.err.println("VendorServer: " + path + ": " + e);
            if (ex.getResponseCode() == -1)
                ex.sendResponseHeaders(404, -1);
        } finally {
            ex.close();
        }
    }

    /** True when each name is given a non-empty value in the form (or query) text. */
    private static boolean hasParams(String form, String... names) {
        Set<String> given = new HashSet<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1)
                given.add(pair.substring(0, eq));
        }
        return given.containsAll(List.of(names));
    }

    /** zlib of the listed files, in list order ("names#entersizes#entercrcs" in res/raw/<list>). */
    private static byte[] pack(String list) throws IOException {
        String names = Files.readString(BASE.resolve("src/main/res/raw/" + list)).split("#enter")[0];
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (OutputStream out = new DeflaterOutputStream(packed)) {
            for (String name : names.split(",")) {
                byte[] data = Files.readAllBytes(BASE.resolve("stubs/vendor/pack/" + name));
                if (name.equals(changedFile) && data.length > 0)
                    data[0] ^= 0xFF;
                out.write(data);
            }
        }
        return packed.toByteArray();
    }
}
