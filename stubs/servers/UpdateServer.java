// Stand-in for the hot-update server behind Define.URL_CHECK (not to be had here). HTTPS;
// GET /api/v1/hot-update/get?platform=&nativeVersion=&jsVersion= answers {"jsVersion": V, "url": U}
// for the newest bundle it holds for that native version ({"jsVersion": 0, "url": ""} when it holds
// none); U serves that bundle as a zip of the folder it was given at start (index.android.bundle
// and an assets/ folder).
//
// java -cp target/classes servers.UpdateServer --port 8000 --keystore target/stub-keystore.jks \
//     --password changeit --bundle <nativeVersion> <jsVersion> <folder> [--bundle ...]
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    private final HttpsServer server;
    private final Map<String, TreeMap<Long, byte[]>> bundles = new HashMap<>();

    public UpdateServer(int port, String keystore, String password) throws Exception {
        server = StubHttp.httpsServer(port, keystore, password);
        server.createContext("/api/v1/hot-update/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String nativeVersion = StubHttp.params(exchange).get("nativeVersion");
                String json = "{\"jsVersion\": 0, \"url\": \"\"}";
                synchronized (bundles) {
                    TreeMap<Long, byte[]> held = bundles.get(nativeVersion);
                    if (held != null && !held.isEmpty()) {
                        long newest = held.lastKey();
                        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/bundles/"
                                + nativeVersion + "-" + newest + ".zip";
                        json = "{\"jsVersion\": " + newest + ", \"url\": " + StubHttp.quote(url) + "}";
                    }
                }
                StubHttp.reply(exchange, 200, json);
            }
        });
        server.createContext("/bundles/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/bundles/".length());
                byte[] zip = null;
                String[] parts = name.replace(".zip", "").split("-");
                synchronized (bundles) {
                    TreeMap<Long, byte[]> held = parts.length == 2 ? bundles.get(parts[0]) : null;
                    if (held != null && parts[1].matches("\\d+")) {
                        zip = held.get(Long.parseLong(parts[1]));
                    }
                }
                if (zip == null) {
                    StubHttp.reply(exchange, 404, "text/plain", "no such bundle".getBytes());
                } else {
                    StubHttp.reply(exchange, 200, "application/zip", zip);
                }
            }
        });
    }

    /** Holds the folder, zipped, as bundle jsVersion for nativeVersion. */
    public void addBundle(String nativeVersion, long jsVersion, File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        synchronized (bundles) {
            if (!bundles.containsKey(nativeVersion)) {
                bundles.put(nativeVersion, new TreeMap<Long, byte[]>());
            }
            bundles.get(nativeVersion).put(jsVersion, bytes.toByteArray());
        }
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(Integer.parseInt(StubHttp.option(args, "--port", "8000")),
                StubHttp.option(args, "--keystore", "target/stub-keystore.jks"),
                StubHttp.option(args, "--password", "changeit"));
        for (int i = 0; i + 3 < args.length; i++) {
            if (args[i].equals("--bundle")) {
                server.addBundle(args[i + 1], Long.parseLong(args[i + 2]), new File(args[i + 3]));
                System.out.println("holding bundle " + args[i + 2] + " for native " + args[i + 1] + " from " + args[i + 3]);
            }
        }
        server.start();
        System.out.println("update server on https port " + StubHttp.option(args, "--port", "8000"));
    }
}
