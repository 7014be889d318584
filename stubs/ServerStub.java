/*
 * Stand-in for the app's server, which is not part of this project: a small JDK-only HTTP server on
 * loopback that serves the three apis the app calls, with form parameters in and JSON out.
 *
 *   java stubs/ServerStub.java PORT GROUP_ID...
 *
 * PORT 0 takes a free port. It prints the URL to store as the app's server URL (RestConfigs).
 * The groups it was started with can be joined, and the join is recorded; /group/get returns a group
 * with member status ACTIVE once joined. Logon by token is a sign-in service, so it gets a plain
 * stand-in: a fresh token for any non-empty token, an error for an empty one.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServerStub {
    /** GroupMemberStatus.ACTIVE's code. */
    private static final int ACTIVE = 1;

    private static final Set<Long> groups = ConcurrentHashMap.newKeySet();
    private static final Set<Long> joined = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            groups.add(Long.parseLong(args[i]));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/user/logonByToken", exchange -> {
            String token = form(exchange).getOrDefault("loginToken", "");
            reply(exchange, token.isEmpty() ? error(401, "invalid login token")
                    : ok("\"" + UUID.randomUUID() + "\""));
        });
        server.createContext("/group/requestToJoinGroupByQRCode", exchange -> {
            Long id = knownGroup(form(exchange));
            if (id != null) {
                joined.add(id);
            }
            reply(exchange, id == null ? error(404, "group not found") : ok("\"joined\""));
        });
        server.createContext("/group/get", exchange -> {
            Long id = knownGroup(form(exchange));
            reply(exchange, id == null ? error(404, "group not found")
                    : ok("{\"id\":" + id + (joined.contains(id) ? ",\"memberStatus\":" + ACTIVE : "") + "}"));
        });
        server.start();
        System.out.println("http://localhost:" + server.getAddress().getPort());
    }

    private static Long knownGroup(Map<String, String> form) {
        try {
            Long id = Long.valueOf(form.get("groupId"));
            return groups.contains(id) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String ok(String response) {
        return "{\"errorCode\":200,\"response\":" + response + "}";
    }

    private static String error(int code, String description) {
        return "{\"errorCode\":" + code + ",\"errorDescription\":\"" + description + "\"}";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
