/*
 * Stand-in for the sign-in (OAuth2) provider, the web app /provider that issues and validates the access tokens of
 * Neptune's users; it cannot be had here. A test or a try starts it on a loopback port beside cms. It issues tokens
 * to the users of Neptune's user store, whose name and password it checks by asking cms's users service
 * (GET <cms>/services/users/self with Basic credentials), and validates them:
 *   POST /provider/oauth/token, form grant_type=password, username, password:
 *        {"access_token":"...","token_type":"bearer","expires_in":seconds}, or 401 {"error":"invalid_grant"}
 *   GET  /provider/oauth/validate?access_token=...:
 *        {"user_name":"...","expires_in":seconds}, or {"error_code":1,"error_message":"Invalid Token"} for an unknown
 *        token and {"error_code":2,"error_message":"Expired Token"} for an expired one
 * A try: java -cp stubs/target/classes standin.signin.SignInProviderStandIn 8090 http://localhost:8080/cms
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
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInProviderStandIn
{
    private final String usersUrl;
    private final int tokenSeconds;
    /** access token -> user name and expiry */
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();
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
        server.start();
        return server.getAddress();
    }

    public void stop()
    {
        server.stop(0);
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
        if (!"POST".equals(exchange.getRequestMethod()) || !"password".equals(form.get("grant_type")) || userName == null
                || !isUser(userName, form.getOrDefault("password", "")))
        {
            answer(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Grant(userName, System.currentTimeMillis() + tokenSeconds * 1000L));
        answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":" + tokenSeconds + "}");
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
        System.out.println("Sign-in provider stand-in at " + standIn.start(new InetSocketAddress("localhost", Integer.parseInt(args[0]))));
    }
}
