/*
 * Stand-in for the app's API servers (the hosts under app.example named in setting/AppNetConfig and
 * http/BaseApi), which can't be had here. A plain HTTP server on a free loopback port:
 *  - it keeps what the app sends: every request (path, query and form/JSON body) is recorded, and
 *    the last parameters sent to each path are kept;
 *  - POST /_store/<host>/<path> keeps its body (JSON) as the result of <host>/<path>;
 *  - POST /_envelope/<host>/<path> keeps its body (a JSON object: the envelope's own code, reason,
 *    err, ...) as the envelope of <host>/<path>'s answers, so that a server's refusal can be run;
 *  - every other request is answered with the envelope the app's result classes parse
 *    ({"code":0,"ok":true,"reason":"", "data": ...}, or the stored envelope, "ok" being whether
 *    its code is 0 where it gives none), its data built from what was stored for that path, and an
 *    empty object where nothing was: no fixed data;
 *  - clear() forgets what was stored and received (the tests call it before each test).
 * pointApp() starts it and points the app's host-derived URLs (static String fields of
 * AppNetConfig, BaseApi and the http.* classes) at it; the code's own literals stay untouched. It
 * also points the upload SDK at UploadServer, the message host at MessageServer and the live
 * message host at LiveMessageServer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    private static final Pattern HOST_URL = Pattern.compile("^https?://([A-Za-z0-9.-]+\\.app\\.example)(:\\d+)?(.*)$");
    private static final String[] POINTED_CLASSES = {
            "com.valrirel.fangyan.setting.AppNetConfig", "com.valrirel.fangyan.http.BaseApi"};
    private static final String[] POINTED_PACKAGES = {"com.valrirel.fangyan.http", "com.valrirel.fangyan.setting"};

    private static ApiServer sInstance;

    private final HttpServer mServer;
    private final Map<String, String> mResults = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, Map<String, String>> mLastParams = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> mEnvelopes = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private ApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The one server of this JVM (class loader), started on first use. */
    public static synchronized ApiServer get() {
        if (sInstance == null) {
            try {
                sInstance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts the server and points every host-derived URL of the app at it. */
    public static ApiServer pointApp() {
        ApiServer server = get();
        UploadServer.pointSdk();
        MessageServer.pointApp();
        LiveMessageServer.pointApp();
        List<String> names = new ArrayList<String>();
        Collections.addAll(names, POINTED_CLASSES);
        for (String pkg : POINTED_PACKAGES) {
            names.addAll(classesOf(pkg));
        }
        for (String name : names) {
            try {
                server.point(Class.forName(name));
            } catch (Throwable ignored) {
                // a class that can't be loaded holds no URL to point
            }
        }
        return server;
    }

    /** The URL at this server that stands for the given app URL (host-derived), else the URL itself. */
    public String local(String appUrl) {
        Matcher m = HOST_URL.matcher(appUrl);
        return m.matches() ? baseUrl() + "/" + m.group(1) + m.group(3) : appUrl;
    }

    private void point(Class<?> cls) throws IllegalAccessException {
        for (Field f : cls.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.getType() != String.class) {
                continue;
            }
            f.setAccessible(true);
            String value = (String) f.get(null);
            if (value != null) {
                f.set(null, local(value));
            }
        }
    }

    private static List<String> classesOf(String pkg) {
        List<String> out = new ArrayList<String>();
        try {
            URL dir = ApiServer.class.getClassLoader().getResource(pkg.replace('.', '/'));
            if (dir != null && "file".equals(dir.getProtocol())) {
                String[] files = new File(dir.toURI()).list();
                for (String f : files == null ? new String[0] : files) {
                    if (f.endsWith(".class") && !f.contains("$")) {
                        out.add(pkg + "." + f.substring(0, f.length() - 6));
                    }
                }
            }
        } catch (Exception ignored) {
            // no listing, no classes
        }
        return out;
    }

    /** Stores dataJson as the result of the given app URL, by a real request to the server. */
    public void store(String appUrl, String dataJson) {
        post("/_store", appUrl, dataJson);
    }

    /** Stores the envelope (its own code, reason, err, ...) of the given app URL's answers. */
    public void storeEnvelope(String appUrl, String envelopeJson) {
        post("/_envelope", appUrl, envelopeJson);
    }

    private void post(String kind, String appUrl, String dataJson) {
        Matcher m = HOST_URL.matcher(appUrl);
        String path = m.matches() ? "/" + m.group(1) + m.group(3) : appUrl.substring(baseUrl().length());
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + kind + path).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.getOutputStream().write(dataJson.getBytes(StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("store failed: " + c.getResponseCode());
            }
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets every stored result and envelope and every request received. */
    public void clear() {
        mResults.clear();
        mEnvelopes.clear();
        mLastParams.clear();
        mRequests.clear();
    }

    /** Every request received, as "METHOD /host/path?query body". */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    /** The parameters (query and form) last sent to the path of the given app URL, or null. */
    public Map<String, String> lastParams(String appUrl) {
        return mLastParams.get(key(local(appUrl).substring(baseUrl().length())));
    }

    private static String key(String path) {
        int q = path.indexOf('?');
        String p = q < 0 ? path : path.substring(0, q);
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = readAll(ex.getRequestBody());
        mRequests.add(ex.getRequestMethod() + " " + raw + (query == null ? "" : "?" + query) + " " + body);
        String answer;
        if (raw.startsWith("/_store/")) {
            mResults.put(key(raw.substring("/_store".length())), body);
            answer = "{\"code\":0,\"ok\":true,\"reason\":\"\"}";
        } else if (raw.startsWith("/_envelope/")) {
            mEnvelopes.put(key(raw.substring("/_envelope".length())), body.trim());
            answer = "{\"code\":0,\"ok\":true,\"reason\":\"\"}";
        } else {
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(query, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            mLastParams.put(key(raw), params);
            String data = mResults.get(key(raw));
            String envelope = mEnvelopes.get(key(raw));
            answer = envelope == null ? "{\"code\":0,\"ok\":true,\"reason\":\"\"" : envelope(envelope);
            answer += ",\"data\":" + (data == null ? "{}" : data) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The stored envelope object, open for its data: "ok" added where it gives none. */
    private static String envelope(String json) {
        String fields = json.substring(json.indexOf('{') + 1, json.lastIndexOf('}')).trim();
        if (!fields.contains("\"ok\"")) {
            Matcher code = Pattern.compile("\"code\"\\s*:\\s*(-?\\d+)").matcher(fields);
            fields += (fields.isEmpty() ? "" : ",") + "\"ok\":" + (!code.find() || Integer.parseInt(code.group(1)) == 0);
        }
        return "{" + fields;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty() || s.startsWith("{") || s.startsWith("[")) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IllegalArgumentException | IOException ignored) {
                // not a form pair
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toString("UTF-8");
    }
}
