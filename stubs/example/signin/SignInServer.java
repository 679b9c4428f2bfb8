// Stands in for the Google sign-in page (https://accounts.google.com/o/oauth2/auth) and the user-info
// call (https://www.googleapis.com/oauth2/v1/userinfo) that security/SecFindPasswordActivity uses to
// recover a password. Loopback only; point the system properties lockscreen.signin.base and
// lockscreen.userinfo.base at base().
package example.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * /o/oauth2/auth: without an email, the sign-in form; with email=E posted (the account the user
 * signs in as), a token is issued for E and the answer redirects to redirect_uri#access_token=...
 * (implicit flow). /oauth2/v1/userinfo: "Authorization: Bearer T" answers {"email":E} for the
 * account T was issued to, 401 for any other token.
 */
public class SignInServer {
    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<String, String>();

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Google's endpoint rejects a missing client_id or an unregistered redirect_uri and asks
        // for a password; this one checks none of them, so any posted email gets a token.
        server.createContext("/o/oauth2/auth", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                q.putAll(query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                String email = q.get("email");
                if (email == null || email.isEmpty()) {
                    // posted to this same address (with its query), so a WebView client does not intercept it
                    send(ex, 200, "text/html", "<html><body><form method=\"post\">Email <input name=\"email\"/>"
                            + "<input type=\"submit\"/></form></body></html>");
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (tokens) {
                    tokens.put(token, email);
                }
                // id_token is the same opaque token here, not a signed JWT as Google issues.
                ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "#access_token=" + token
                        + "&token_type=Bearer&expires_in=3600&id_token=" + token);
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        });
        server.createContext("/oauth2/v1/userinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String email;
                synchronized (tokens) {
                    email = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
                }
                if (email == null) {
                    send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                } else {
                    send(ex, 200, "application/json", "{\"email\":\"" + email + "\",\"verified_email\":true}");
                }
            }
        });
    }

    public SignInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address for both system properties. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
