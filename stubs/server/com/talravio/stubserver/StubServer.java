package com.talravio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers, on this machine, over HTTPS, with everything kept in memory:
 * - the cloud API that CloudServer calls at https://HOST/api/v1/...: accounts and devices by email,
 *   a PIN per device that is printed to stdout ("[stub server] PIN for EMAIL: 123456") instead of
 *   being mailed, a token for the right PIN (error EPIN for a wrong one), the account's subscription
 *   expiration (0 for every account: nothing is paid), each account's words for sync, and the
 *   improvement suggestions;
 * - translation, a plain stand-in: each word known to a tiny built-in table is translated, other
 *   words stay, and a text with no known word comes back as "[dst] text";
 * - the online lookup sources of OnlineLookupLoadInfoTask (/weblookup/LANG/WORD.json) and the small
 *   pages they point to (/page/SOURCE/WORD).
 * The certificate is self-signed for localhost, made with the JDK's keytool at the first start in a
 * JVM; start() makes that JVM trust it. The app reaches this server through the settings
 * "cloud_host" and "online_lookup_host" set to "localhost:PORT".
 * Tests and StartApp call start(0), which returns the port.
 */
public class StubServer implements HttpHandler {
    private static final String API_KEY = "dictionary-android";
    private static final String PASSWORD = "stubserver";
    private static final Pattern DEVICE_CONFIRM = Pattern.compile("devices/([^/]+)/confirm");
    private static final Pattern SUGGESTION = Pattern.compile("articles/([^/]+)/([^/]+)/(.+)/suggestions");
    private static final Pattern WEB_LOOKUP = Pattern.compile("/weblookup/([^/]+)/(.+)\\.json");
    private static final Pattern PAGE = Pattern.compile("/page/([^/]+)/(.+)");
    private static final String[] WORDS = {"bonjour", "hello", "chat", "cat", "chien", "dog", "maison", "house",
            "le", "the", "la", "the", "un", "a", "une", "a", "et", "and", "est", "is", "noir", "black",
            "petit", "small", "grand", "big", "merci", "thanks", "pomme", "apple", "livre", "book"};
    private static HttpsServer running;
    private static StubServer current;

    private static class Account {
        final String email;
        final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
        boolean welcomed;

        Account(String email) {
            this.email = email;
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> devices = new HashMap<String, Account>();
    private final Map<String, String> pins = new HashMap<String, String>();
    private final Map<String, String> lastPins = new HashMap<String, String>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final List<String> suggestions = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int lastSvid;

    /**
     * Starts a new server with empty state on the port (0: any free port) and returns its port.
     */
    public static synchronized int start(int port) throws Exception {
        stop();
        current = new StubServer();
        running = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        running.setHttpsConfigurator(new HttpsConfigurator(trustedContext()));
        running.createContext("/", current);
        running.start();
        return running.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    /**
     * The PIN last made for the email, as printed; for tests.
     */
    public static synchronized String lastPin(String email) {
        return current.lastPins.get(email);
    }

    /**
     * The suggestions received, each as "SRC DST WORD: MESSAGE"; for tests.
     */
    public static synchronized List<String> suggestions() {
        return new ArrayList<String>(current.suggestions);
    }

    /**
     * A TLS context with the self-signed key, which this JVM is made to trust beside the JDK's own
     * trusted certificates: HttpsURLConnection and SSLContext.getDefault() use it, and contexts made
     * later (such as httpclient's) read the javax.net.ssl.trustStore properties. Both stores are made
     * once per JVM, before its first TLS connection (Conscrypt keeps the first default trust).
     */
    private static SSLContext trustedContext() throws Exception {
        String keys = System.getProperty("stubserver.keystore");
        if (keys == null) {
            keys = tempFile();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keys, "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore trusted = load(System.getProperty("java.home") + "/lib/security/cacerts", null);
            trusted.setCertificateEntry("stubserver", load(keys, PASSWORD).getCertificate("localhost"));
            String trust = tempFile();
            OutputStream out = new FileOutputStream(trust);
            try {
                trusted.store(out, PASSWORD.toCharArray());
            } finally {
                out.close();
            }
            System.setProperty("stubserver.keystore", keys);
            System.setProperty("javax.net.ssl.trustStore", trust);
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(load(keys, PASSWORD), PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(load(System.getProperty("javax.net.ssl.trustStore"), PASSWORD));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    private static KeyStore load(String path, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            store.load(in, password == null ? null : password.toCharArray());
        } finally {
            in.close();
        }
        return store;
    }

    private static String tempFile() throws IOException {
        File file = File.createTempFile("stubserver", ".p12");
        file.delete();
        file.deleteOnExit();
        return file.getPath();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String type = "application/json";
        String body;
        int status = 200;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            Matcher lookup = WEB_LOOKUP.matcher(path);
            Matcher page = PAGE.matcher(path);
            synchronized (StubServer.class) {
                if (path.startsWith("/api/v1/")) {
                    body = api(path.substring("/api/v1/".length()), params).toString();
                } else if (lookup.matches()) {
                    body = webLookup(exchange.getRequestHeaders().getFirst("Host"), decode(lookup.group(2))).toString();
                } else if (page.matches()) {
                    type = "text/html; charset=utf-8";
                    body = "<html><body><h1>" + decode(page.group(2)) + "</h1><p>Stand-in page of the source "
                            + page.group(1) + ".</p></body></html>";
                } else {
                    status = 404;
                    body = error("EREQ", "Not found").toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            body = "{\"error\":\"EREQ\",\"message\":\"Bad request\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject api(String call, Map<String, String> params) throws JSONException, IOException {
        if (!API_KEY.equals(params.get("apikey"))) {
            return error("EAPIKEY", "Unknown API key");
        }
        Matcher confirm = DEVICE_CONFIRM.matcher(call);
        Matcher suggestion = SUGGESTION.matcher(call);
        Account account = tokens.get(params.get("token"));
        if (call.equals("devices")) {
            String email = params.get("email");
            if (email == null || !email.contains("@")) {
                return error("EREQ", "Invalid email");
            }
            if (!accounts.containsKey(email)) {
                accounts.put(email, new Account(email));
            }
            String device = UUID.randomUUID().toString();
            String pin = String.format("%06d", random.nextInt(1000000));
            devices.put(device, accounts.get(email));
            pins.put(device, pin);
            lastPins.put(email, pin);
            System.out.println("[stub server] PIN for " + email + ": " + pin);
            return new JSONObject().put("device", device);
        } else if (confirm.matches()) {
            Account confirmed = devices.get(confirm.group(1));
            if (confirmed == null) {
                return error("EREQ", "Unknown device");
            } else if (!pins.get(confirm.group(1)).equals(params.get("pin"))) {
                return error("EPIN", "Wrong PIN");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, confirmed);
            String welcome = confirmed.welcomed ? "" : "Welcome! Your words are now kept for " + confirmed.email + ".";
            confirmed.welcomed = true;
            return new JSONObject().put("token", token).put("expiration", 0).put("welcome", welcome);
        } else if (suggestion.matches()) {
            String text = decode(suggestion.group(1)) + " " + decode(suggestion.group(2)) + " "
                    + decode(suggestion.group(3)) + ": " + params.get("message");
            suggestions.add(text);
            System.out.println("[stub server] suggestion " + text);
            return new JSONObject();
        } else if (call.equals("translate")) {
            return new JSONObject().put("text", translate(params.get("text"), params.get("src"), params.get("dst")));
        } else if (account == null) {
            return error("ETOKEN", "Unknown token");
        } else if (call.equals("account")) {
            return new JSONObject().put("email", account.email).put("expiration", 0);
        } else if (call.equals("sync")) {
            return sync(account, Integer.parseInt(params.get("since")), new JSONArray(params.get("articles")));
        }
        return error("EREQ", "Unknown call");
    }

    /**
     * Keeps each sent word that is new, or changed at least as late as the kept one, under a new
     * server version, and sends back the words of higher versions than "since" that the device did
     * not just send.
     */
    private JSONObject sync(Account account, int since, JSONArray incoming) throws JSONException {
        List<String> accepted = new ArrayList<String>();
        for (int i = 0; i < incoming.length(); i++) {
            JSONObject article = incoming.getJSONObject(i);
            String key = article.getString("src") + "/" + article.getString("dst") + "/" + article.getString("word");
            JSONObject kept = account.articles.get(key);
            if (kept == null || (!kept.getString("data").equals(article.getString("data"))
                    && article.getInt("time") >= kept.getInt("time"))) {
                account.articles.put(key, article.put("svid", ++lastSvid));
                accepted.add(key);
            }
        }
        JSONArray outgoing = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : account.articles.entrySet()) {
            if (entry.getValue().getInt("svid") > since && !accepted.contains(entry.getKey())) {
                outgoing.put(entry.getValue());
            }
        }
        return new JSONObject().put("articles", outgoing).put("maxsvid", lastSvid).put("accepted", accepted.size());
    }

    private static String translate(String text, String src, String dst) {
        StringBuilder result = new StringBuilder();
        boolean known = false;
        for (String word : text.split("\\s+")) {
            String translation = word;
            for (int i = 0; i < WORDS.length; i += 2) {
                String from = WORDS["fr".equals(src) ? i : i + 1];
                if (from.equalsIgnoreCase(word)) {
                    translation = WORDS["fr".equals(src) ? i + 1 : i];
                    known = true;
                    break;
                }
            }
            result.append(result.length() > 0 ? " " : "").append(translation);
        }
        return known ? result.toString() : "[" + dst + "] " + text;
    }

    private static JSONObject webLookup(String host, String word) throws JSONException, IOException {
        JSONArray targets = new JSONArray();
        String[][] sources = {{"definitions", "Definitions"}, {"examples", "Examples"}};
        for (String[] source : sources) {
            targets.put(new JSONObject().put("id", source[0]).put("title", source[1])
                    .put("url", "https://" + host + "/page/" + source[0] + "/" + encode(word)));
        }
        return new JSONObject().put("targets", targets);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", code).put("message", message);
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Decodes a path segment, where "+" is itself.
     */
    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
