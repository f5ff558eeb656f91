/*
 * Stand-in for the app's back end: the REST server behind api.shop.example, api.foodshop.example,
 * api.foodapp.example, api.foodstore.example, api.orders.example, api.foodorder.example and
 * api.example. It runs as its own plain JVM process
 * (scripts/server.sh): HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, JDK and Gson only.
 * This class is the HTTP plumbing; Store holds the data and answers each path.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    /** Keeps JSON nulls (the basket's "coupon": null must be sent). */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /**
     * Starts both listeners. System properties: backend.hours (or env BACKEND_HOURS, see
     * Store.setHours), backend.keystore, backend.storepass, backend.http, backend.https.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String hours = System.getProperty("backend.hours", System.getenv().getOrDefault("BACKEND_HOURS", "default"));
        Store store = new Store(hours);
        HttpHandler handler = ex -> serve(store, ex);
        String host = "127.0.0.1";
        HttpServer http = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("backend.http", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, Integer.getInteger("backend.https", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl(System.getProperty("backend.keystore", "target/backend/server.jks"),
                System.getProperty("backend.storepass", "changeit").toCharArray())));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", handler);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("backend up: http " + http.getAddress() + ", https " + https.getAddress() + ", hours " + hours);
    }

    static SSLContext ssl(String keystore, char[] pw) throws Exception {
        KeyStore ks = KeyStore.getInstance(new File(keystore), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Answers one request: JSON from Store, or a solid-colour PNG under /images/. */
    static void serve(Store store, HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                Color c;
                synchronized (store) {
                    c = store.colour(path);
                }
                out = png(c);
                type = "image/png";
            } else {
                JsonObject p = params(ex);
                JsonElement reply;
                synchronized (store) {
                    reply = store.route(ex.getRequestMethod(), path, p);
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.Http e) {
            code = e.code;
            out = GSON.toJson(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(Store.fail(e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query parameters, then the body: a JSON object's members or form fields. */
    static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            } catch (JsonParseException | IllegalStateException e) {
                throw new Store.Http(400, Store.fail("Bad JSON body"));
            }
        } else {
            form(body, p);
        }
        return p;
    }

    /** Adds the pairs of a query or form text; a name without "=" (e.g. "rand1700...") is ignored. */
    static void form(String text, JsonObject p) {
        if (text == null || text.isEmpty()) return;
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] png(Color c) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
}
