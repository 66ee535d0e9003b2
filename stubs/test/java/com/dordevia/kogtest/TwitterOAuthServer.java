// Stand-in for Twitter's OAuth server (a sign-in service): a local HTTP server that twitter4j is pointed at
// by its twitter4j.* system properties. It hands out request tokens, signs a screen name in on its
// authenticate page and sends the browser on to the callback URL with a verifier, trades a right verifier
// for an access token and answers verify_credentials for that user. Tokens and ids are made as it goes.
package com.dordevia.kogtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterOAuthServer
{
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern FORM_PARAM = Pattern.compile("([^=]+)=(.*)");

    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> signedIn = new ConcurrentHashMap<String, String>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<String, Long>();
    private final AtomicLong nextUserId = new AtomicLong(20000001);

    /** Starts the server once per JVM, as twitter4j reads its settings once; returns its authenticate URL. */
    public static synchronized String start() throws IOException
    {
        if (System.getProperty("twitter4j.restBaseURL") == null)
        {
            TwitterOAuthServer twitter = new TwitterOAuthServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/oauth/request_token", twitter::requestToken);
            server.createContext("/oauth/authenticate", twitter::authenticate);
            server.createContext("/oauth/access_token", twitter::accessToken);
            server.createContext("/1.1/account/verify_credentials.json", twitter::verifyCredentials);
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
            System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
            System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        }
        return System.getProperty("twitter4j.oauth.authenticationURL");
    }

    private void requestToken(HttpExchange exchange) throws IOException
    {
        // Never checks the request's signature or consumer key, unlike Twitter, which rejects
        // wrongly signed requests. The token secret it returns is not kept or checked later.
        Map<String, String> oauth = oauthParameters(exchange);
        String token = UUID.randomUUID().toString();
        callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
        reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
    }

    /** Without a screen name: the sign-in page. With one: signed in, on to the callback URL. */
    private void authenticate(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery(), "&", FORM_PARAM);
        String token = query.get("oauth_token");
        String screenName = query.get("screen_name");
        if (token == null || !callbacks.containsKey(token))
        {
            reply(exchange, 401, "Invalid request token");
        }
        else if (screenName == null)
        {
            // Any screen name signs in, and no password is asked, unlike Twitter's sign-in page.
            reply(exchange, 200, "<html><body><form method=\"get\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
                + "\"/><input name=\"screen_name\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
        }
        else
        {
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            signedIn.put(token, screenName);
            userIds.putIfAbsent(screenName, nextUserId.getAndIncrement());
            // With no callback given, Location becomes "oob?oauth_token=...", where Twitter would
            // show a PIN instead of redirecting.
            exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            reply(exchange, 302, "");
        }
    }

    private void accessToken(HttpExchange exchange) throws IOException
    {
        Map<String, String> oauth = oauthParameters(exchange);
        String token = oauth.get("oauth_token");
        String verifier = oauth.get("oauth_verifier");
        if (token == null || verifier == null || !verifier.equals(verifiers.remove(token)))
        {
            reply(exchange, 401, "Invalid oauth_verifier parameter");
            return;
        }
        String screenName = signedIn.remove(token);
        String accessToken = userIds.get(screenName) + "-" + UUID.randomUUID();
        accessTokens.put(accessToken, screenName);
        reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
            + "&user_id=" + userIds.get(screenName) + "&screen_name=" + screenName);
    }

    private void verifyCredentials(HttpExchange exchange) throws IOException
    {
        String screenName = accessTokens.get(oauthParameters(exchange).getOrDefault("oauth_token", ""));
        if (screenName == null)
        {
            reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        long id = userIds.get(screenName);
        // Answers with only these four fields and uses the screen name as the display name, unlike
        // Twitter's fuller user object.
        reply(exchange, 200, "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":\"" + screenName
            + "\",\"screen_name\":\"" + screenName + "\"}");
    }

    /** The OAuth parameters of the Authorization header and of a form body. */
    private static Map<String, String> oauthParameters(HttpExchange exchange) throws IOException
    {
        Map<String, String> values = decode(exchange.getRequestHeaders().getFirst("Authorization"), null, OAUTH_PARAM);
        values.putAll(decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&", FORM_PARAM));
        return values;
    }

    private static Map<String, String> decode(String text, String separator, Pattern pair)
    {
        Map<String, String> values = new HashMap<String, String>();
        if (text == null)
        {
            return values;
        }
        for (String part : separator == null ? new String[] {text} : text.split(separator))
        {
            Matcher matcher = pair.matcher(part);
            while (matcher.find())
            {
                values.put(matcher.group(1).trim(), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
