package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the forum server, which can't be had here: a small working one on the JDK's HTTP
 * server, on loopback. Its config flags and members come from forum.properties beside it; it keeps
 * sessions for real. Under its path /forum:
 * GET config: the config flags; POST signin (form userName, password): a new session (JSON
 * "session" and cookie sid) for a member whose password matches, else 401; GET user: the member of
 * the session's cookie, else 401; POST signout: ends that session, else 401; GET avatar.png.
 * By hand: java -cp target/test-classes forumstub.ForumServer 8089
 */
public final class ForumServer {
    private static final String[] FLAGS = {"guestMemberList", "signUpEnabled", "guestAccess", "restricted",
            "messageEnabled", "conversationEnabled"};

    private final Properties data = new Properties();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        try (InputStream in = ForumServer.class.getResourceAsStream("forum.properties")) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forum/config", this::config);
        server.createContext("/forum/signin", this::signIn);
        server.createContext("/forum/user", this::user);
        server.createContext("/forum/signout", this::signOut);
        server.createContext("/forum/avatar.png", this::avatar);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Forum stand-in at " + server.url());
    }

    /** The forum's URL, as a forum module's URL in the app data. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forum";
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{");
        for (String flag : FLAGS) {
            json.append(json.length() > 1 ? "," : "").append(quote(flag)).append(':').append(quote(data.getProperty(flag)));
        }
        send(exchange, 200, json.append('}').toString());
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String userName = form.get("userName");
        String[] member = member(userName);
        if (member == null || !member[1].equals(form.get("password"))) {
            send(exchange, 401, "{\"error\":\"Wrong user name or password\"}");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, userName);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session + "; Path=/forum; HttpOnly");
        send(exchange, 200, "{\"session\":" + quote(session) + "}");
    }

    private void user(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        String userName = session == null ? null : sessions.get(session);
        if (userName == null) {
            send(exchange, 401, "{\"error\":\"No member\"}");
            return;
        }
        String avatarUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/forum/avatar.png";
        send(exchange, 200, "{\"userId\":" + member(userName)[0] + ",\"userName\":" + quote(userName)
                + ",\"avatarUrl\":" + quote(avatarUrl) + "}");
    }

    private void signOut(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        if (session == null || sessions.remove(session) == null) {
            send(exchange, 401, "{\"error\":\"No session\"}");
            return;
        }
        send(exchange, 200, "{}");
    }

    private void avatar(HttpExchange exchange) throws IOException {
        try (InputStream in = ForumServer.class.getResourceAsStream("avatar.png")) {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            send(exchange, 200, in.readAllBytes());
        }
    }

    /** The member's id and password, or null for none. */
    private String[] member(String userName) {
        String member = userName == null ? null : data.getProperty("member." + userName);
        return member == null ? null : member.split(",", 2);
    }

    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().startsWith("sid="))
                    return cookie.trim().substring(4);
            }
        }
        return null;
    }

    private static String quote(String value) {
        return value == null ? "null" : '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
