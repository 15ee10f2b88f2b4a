// Stand-in for the multi-screen server behind the ping URL (not to be had here), on http and on
// https. It keeps one active session per client id and decides every answer from its own state:
// - a request whose signature (clientId$jwtToken$requestId$platform$session$SIGNATURE_SECRET) is
//   wrong, or a ping for a session another device has since replaced, is refused as a lock (http
//   401 with a message body; https ec 401 with "message");
// - a first ping (empty session) opens a new session that becomes the account's active one;
// - a ping for a session that was ended (by the end request or by /admin/end?clientId=) gets 402
//   (stop); one for a session it does not know, or that has not pinged for --expire seconds, 405
//   (reset) over https and 402 over http, whose client handles no reset;
// - action=end closes the session.
// Replies: http {screenSession, requestId, signature}; https {session, requestId, ec, interval,
// signature}, signed as PingClient checks them.
//
// java -cp target/classes servers.ScreenServer --http 8090 --https 4443 \
//     --keystore target/stub-keystore.jks --password changeit --interval 30 [--expire 90]
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScreenServer {
    static final String SECRET = "SIGNATURE_SECRET";

    private static final class Session {
        final String clientId;
        String state = "active";
        long lastPing = System.currentTimeMillis();

        Session(String clientId) {
            this.clientId = clientId;
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> activeSessions = new HashMap<>();
    private final List<String> answers = new ArrayList<>();
    private final int interval;
    private final long expireMillis;
    private final HttpServer http;
    private final HttpsServer https;

    public ScreenServer(int httpPort, int httpsPort, String keystore, String password, int interval, int expireSeconds)
            throws Exception {
        this.interval = interval;
        this.expireMillis = expireSeconds * 1000L;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        https = StubHttp.httpsServer(httpsPort, keystore, password);
        for (final HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    ping(exchange, server == https);
                }
            });
            server.createContext("/admin/end", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String clientId = StubHttp.params(exchange).get("clientId");
                    synchronized (sessions) {
                        String active = activeSessions.remove(clientId);
                        if (active != null) {
                            sessions.get(active).state = "ended";
                        }
                    }
                    StubHttp.reply(exchange, 200, "{}");
                }
            });
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    private void ping(HttpExchange exchange, boolean secure) throws IOException {
        Map<String, String> p = StubHttp.params(exchange);
        String clientId = p.getOrDefault("clientId", "");
        String session = p.getOrDefault("session", "");
        String requestId = p.getOrDefault("requestId", "");
        String expected = StubHttp.sha256(clientId + "$" + p.get("jwtToken") + "$" + requestId + "$"
                + p.get("platform") + "$" + session + "$" + SECRET);
        int code;
        String message;
        synchronized (sessions) {
            Session known = sessions.get(session);
            long now = System.currentTimeMillis();
            if (known != null && known.state.equals("active") && now - known.lastPing > expireMillis) {
                sessions.remove(session);
                activeSessions.remove(known.clientId);
                known = null;
            }
            if (!expected.equals(p.get("signature"))) {
                code = 401;
                message = "Invalid signature";
            } else if ("end".equals(p.get("action"))) {
                if (known != null && known.clientId.equals(clientId) && known.state.equals("active")) {
                    known.state = "ended";
                    activeSessions.remove(clientId);
                }
                code = 200;
                message = "";
            } else if (session.isEmpty()) {
                session = UUID.randomUUID().toString();
                String previous = activeSessions.put(clientId, session);
                if (previous != null) {
                    sessions.get(previous).state = "replaced";
                }
                sessions.put(session, new Session(clientId));
                code = 200;
                message = "";
            } else if (known == null) {
                code = secure ? 405 : 402;
                message = "Unknown session";
            } else if (known.state.equals("ended")) {
                code = 402;
                message = "Session ended";
            } else if (known.state.equals("replaced") || !known.clientId.equals(clientId)) {
                code = 401;
                message = "This account is being watched on another screen";
            } else {
                known.lastPing = now;
                code = 200;
                message = "";
            }
        }
        String answer = (secure ? "https " : "http ") + clientId + (p.containsKey("action") ? " " + p.get("action") : "")
                + " " + code + " " + session;
        synchronized (answers) {
            answers.add(answer);
        }
        System.out.println("screen server: " + answer);
        if (secure) {
            String signature = StubHttp.sha256(code + "$" + interval + "$" + session + "$" + requestId + "$" + SECRET);
            StubHttp.reply(exchange, 200, "{\"session\": " + StubHttp.quote(session) + ", \"requestId\": "
                    + StubHttp.quote(requestId) + ", \"ec\": " + code + ", \"interval\": " + interval
                    + ", \"message\": " + StubHttp.quote(message) + ", \"signature\": " + StubHttp.quote(signature) + "}");
        } else if (code == 200) {
            String signature = StubHttp.sha256(session + "$" + requestId + "$" + SECRET);
            StubHttp.reply(exchange, 200, "{\"screenSession\": " + StubHttp.quote(session) + ", \"requestId\": "
                    + StubHttp.quote(requestId) + ", \"signature\": " + StubHttp.quote(signature) + "}");
        } else {
            StubHttp.reply(exchange, code, "text/plain", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What it answered, in order: "http|https clientId [end] code session". */
    public List<String> getAnswers() {
        synchronized (answers) {
            return new ArrayList<>(answers);
        }
    }

    public void start() {
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int interval = Integer.parseInt(StubHttp.option(args, "--interval", "30"));
        ScreenServer server = new ScreenServer(Integer.parseInt(StubHttp.option(args, "--http", "8090")),
                Integer.parseInt(StubHttp.option(args, "--https", "4443")),
                StubHttp.option(args, "--keystore", "target/stub-keystore.jks"),
                StubHttp.option(args, "--password", "changeit"), interval,
                Integer.parseInt(StubHttp.option(args, "--expire", String.valueOf(3 * interval))));
        server.start();
        System.out.println("screen server on http port " + server.getHttpPort() + " and https port " + server.getHttpsPort());
    }
}
