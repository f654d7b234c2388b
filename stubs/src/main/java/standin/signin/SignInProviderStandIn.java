/*
 * Stand-in for the sign-in (OAuth2) provider, the web app /provider that issues and validates the access tokens of
 * Neptune's users; it cannot be had here. A test or a try starts it on a loopback port beside cms. It issues tokens
 * to the users of Neptune's user store, whose name and password it checks by asking cms's users service
 * (GET <cms>/services/users/self with Basic credentials), and validates them:
 *   POST /provider/oauth/token, form grant_type=password, username, password, or grant_type=authorization_code, code,
 *        client_id and redirect_uri (those the code was asked for with), client_secret (the one addClient gave the client):
 *        {"access_token":"...","token_type":"bearer","expires_in":seconds}, or 401 {"error":"invalid_grant"}
 *   GET  /provider/oauth/validate?access_token=...:
 *        {"user_name":"...","expires_in":seconds}, or {"error_code":1,"error_message":"Invalid Token"} for an unknown
 *        token and {"error_code":2,"error_message":"Expired Token"} for an expired one
 *   GET  /provider/refreshtoken?access_token=...: a new token of the same user in place of a known (expired) one, as the
 *        token endpoint answers, or 401 {"error":"invalid_token"}
 * and signs browsers in (its session: the cookie JSESSIONID, path /provider):
 *   GET  /provider/oauth/authorize?client_id&redirect_uri&response_type=code&state: a signed-in browser is
 *        sent to redirect_uri?code=...&state=..., another to the login page first
 *   GET  /provider/login.jsp: the login form, which posts to
 *   POST /provider/login.do, form j_username, j_password: signs the browser in and sends it back to the
 *        authorization it was asked for, or to login.jsp?error=true
 *   GET  /provider/logout: signs the browser out and sends it to login.jsp
 * A try: java -cp stubs/target/classes standin.signin.SignInProviderStandIn 8090 http://localhost:8080/cms [client-id secret]...
 */
package standin.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInProviderStandIn
{
    private final String usersUrl;
    private final int tokenSeconds;
    /** access token -> user name and expiry */
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();
    /** authorization code -> the authorization it was issued for */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** client id -> secret of the clients that exchange codes */
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** browser session -> user name once signed in, the authorization URL it asked for before */
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    private static final class Grant
    {
        final String userName;
        volatile long expiresAt;

        Grant(String userName, long expiresAt)
        {
            this.userName = userName;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * @param cmsUrl where cms answers, e.g. http://localhost:8080/cms
     * @param tokenSeconds how long a token holds
     */
    public SignInProviderStandIn(String cmsUrl, int tokenSeconds)
    {
        this.usersUrl = cmsUrl + "/services/users/self";
        this.tokenSeconds = tokenSeconds;
    }

    /** Serves at the address (port 0: a free one) and returns where it listens. */
    public InetSocketAddress start(InetSocketAddress address) throws IOException
    {
        server = HttpServer.create(address, 0);
        server.createContext("/provider/oauth/token", this::token);
        server.createContext("/provider/oauth/validate", this::validate);
        server.createContext("/provider/refreshtoken", this::refresh);
        server.createContext("/provider/oauth/authorize", this::authorize);
        server.createContext("/provider/login.jsp", this::loginPage);
        server.createContext("/provider/login.do", this::login);
        server.createContext("/provider/logout", this::logout);
        server.start();
        return server.getAddress();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The client may exchange the codes asked for with its id, with this secret. */
    public void addClient(String clientId, String secret)
    {
        clients.put(clientId, secret);
    }

    /** Every token issued so far has expired from now on. */
    public void expireTokens()
    {
        tokens.values().forEach(grant -> grant.expiresAt = System.currentTimeMillis());
    }

    private void token(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String userName = form.get("username");
        if ("POST".equals(exchange.getRequestMethod()) && "authorization_code".equals(form.get("grant_type")))
        {
            // a code is good once, for the client that asked for it
            Map<String, String> authorization = codes.remove(form.getOrDefault("code", ""));
            userName = authorization != null && form.get("client_id") != null && form.get("client_id").equals(authorization.get("client_id"))
                    && form.getOrDefault("client_secret", "").equals(clients.get(form.get("client_id")))
                    && form.getOrDefault("redirect_uri", "").equals(authorization.get("redirect_uri")) ? authorization.get("user") : null;
        }
        else if (!"POST".equals(exchange.getRequestMethod()) || !"password".equals(form.get("grant_type")) || userName == null
                || !isUser(userName, form.getOrDefault("password", "")))
        {
            userName = null;
        }
        if (userName == null)
        {
            answer(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        answer(exchange, 200, issue(userName));
    }

    private String issue(String userName)
    {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Grant(userName, System.currentTimeMillis() + tokenSeconds * 1000L));
        return "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":" + tokenSeconds + "}";
    }

    private void refresh(HttpExchange exchange) throws IOException
    {
        Grant grant = tokens.remove(parse(exchange.getRequestURI().getRawQuery()).getOrDefault("access_token", ""));
        if (grant == null)
        {
            answer(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        answer(exchange, 200, issue(grant.userName));
    }

    private void authorize(HttpExchange exchange) throws IOException
    {
        Map<String, String> session = session(exchange);
        Map<String, String> authorization = parse(exchange.getRequestURI().getRawQuery());
        if (session.get("user") == null || authorization.get("redirect_uri") == null)
        {
            session.put("authorize", exchange.getRequestURI().toString());
            redirect(exchange, "login.jsp");
            return;
        }
        String code = UUID.randomUUID().toString();
        authorization.put("user", session.get("user"));
        codes.put(code, authorization);
        String state = authorization.get("state");
        redirect(exchange, authorization.get("redirect_uri") + (authorization.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
    }

    private void loginPage(HttpExchange exchange) throws IOException
    {
        session(exchange);
        byte[] body = ("<html><body><form method=\"post\" action=\"login.do\"><input name=\"j_username\"/>"
                + "<input type=\"password\" name=\"j_password\"/><input type=\"submit\" name=\"login\" value=\"Log In\"/></form></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private void login(HttpExchange exchange) throws IOException
    {
        Map<String, String> session = session(exchange);
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String userName = form.get("j_username");
        if (userName == null || !isUser(userName, form.getOrDefault("j_password", "")))
        {
            redirect(exchange, "login.jsp?error=true");
            return;
        }
        session.put("user", userName);
        String authorize = session.remove("authorize");
        if (authorize == null)
        {
            answer(exchange, 200, "{}");
            return;
        }
        redirect(exchange, authorize);
    }

    private void logout(HttpExchange exchange) throws IOException
    {
        session(exchange).remove("user");
        redirect(exchange, "login.jsp");
    }

    /** The browser's session, a new one (with its cookie) when it has none. */
    private Map<String, String> session(HttpExchange exchange)
    {
        List<String> cookies = exchange.getRequestHeaders().getOrDefault("Cookie", List.of());
        for (String cookie : String.join(";", cookies).split(";"))
        {
            Map<String, String> session = sessions.get(cookie.trim().replaceFirst("^JSESSIONID=", ""));
            if (cookie.trim().startsWith("JSESSIONID=") && session != null)
            {
                return session;
            }
        }
        String id = UUID.randomUUID().toString();
        Map<String, String> session = new ConcurrentHashMap<>();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/provider");
        return session;
    }

    /** A redirect to an absolute URL, or to one relative to /provider/ of this host. */
    private static void redirect(HttpExchange exchange, String location) throws IOException
    {
        exchange.getResponseHeaders().set("Location",
                location.startsWith("http") ? location : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/provider/" + location.replaceFirst("^/provider/", ""));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void validate(HttpExchange exchange) throws IOException
    {
        Grant grant = tokens.get(parse(exchange.getRequestURI().getRawQuery()).getOrDefault("access_token", ""));
        long left = grant == null ? 0 : (grant.expiresAt - System.currentTimeMillis()) / 1000;
        if (grant == null)
        {
            answer(exchange, 200, "{\"error_code\":1,\"error_message\":\"Invalid Token\"}");
        }
        else if (left <= 0)
        {
            answer(exchange, 200, "{\"error_code\":2,\"error_message\":\"Expired Token\"}");
        }
        else
        {
            answer(exchange, 200, "{\"user_name\":\"" + grant.userName.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"expires_in\":" + left + "}");
        }
    }

    /** The user store knows the user with this password: cms lets it read its own record. */
    private boolean isUser(String userName, String password) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(usersUrl).openConnection();
        String credentials = userName + ":" + password;
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        try
        {
            return connection.getResponseCode() == 200;
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static Map<String, String> parse(String query)
    {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty())
        {
            for (String pair : query.split("&"))
            {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        SignInProviderStandIn standIn = new SignInProviderStandIn(args[1], 3600);
        for (int i = 2; i + 1 < args.length; i += 2)
        {
            standIn.addClient(args[i], args[i + 1]);
        }
        System.out.println("Sign-in provider stand-in at " + standIn.start(new InetSocketAddress("localhost", Integer.parseInt(args[0]))));
    }
}
