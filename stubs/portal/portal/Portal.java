package portal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the fleet company's web portal (www.fleetportal.example, www.trailerdesk.example and
 * www.dispatchportal.example, one portal): an HTTPS server on 127.0.0.1:443 that answers the portal
 * calls the app makes, computed from the tables of portal.json beside it. Updates change those
 * tables in memory. Robolectric loads this class once per sandbox, so the server and its tables
 * are kept in the System properties, where every copy finds them.
 */
public final class Portal {
    static final String DIR = "stubs/portal/";
    private static final String SERVER = "eagleyard.portal.server";
    private static final String TABLES = "eagleyard.portal.tables";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private Portal() {
    }

    /** Loads portal.json afresh and starts the server where none runs. */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            reset();
            if (System.getProperties().get(SERVER) != null) {
                return;
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", Portal::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "portal");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            System.getProperties().put(SERVER, server);
        }
    }

    public static void reset() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(DIR + "portal.json")), StandardCharsets.UTF_8);
        System.getProperties().put(TABLES, new Gson().fromJson(json,
                new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType()));
    }

    @SuppressWarnings("unchecked")
    static Map<String, List<Map<String, String>>> tables() {
        return (Map<String, List<Map<String, String>>>) System.getProperties().get(TABLES);
    }

    /** The rows of table whose columns hold the given values: column, value, column, value... */
    public static List<Map<String, String>> rows(String table, String... filters) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (tables()) {
            for (Map<String, String> row : tables().get(table)) {
                boolean match = true;
                for (int i = 0; i < filters.length; i += 2) {
                    match &= Objects.equals(filters[i + 1], row.get(filters[i]));
                }
                if (match) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Stops the server: the portal can't be reached until the next start. */
    public static void stop() {
        synchronized (System.getProperties()) {
            ((HttpsServer) System.getProperties().remove(SERVER)).stop(0);
        }
    }

    /** Adds a row to table, as the company's office does. */
    public static void add(String table, Map<String, String> row) {
        synchronized (tables()) {
            tables().get(table).add(row);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String c = query.get("c");
        String[] parts = path.split("/");
        List<Map<String, String>> company = parts.length == 6 ? rows("company", "cpath", parts[3]) : null;
        Object json = null;
        String text = null;
        String type = "text/plain";
        byte[] body = null;
        if (path.equals("/api/xml/driver/")) {
            text = login(query.get("u"), query.get("v"));
            type = "text/xml";
        } else if (path.equals("/api/json/select/chat.aspx")) {
            json = shown(rows("chat", "ccode", c, "chatcode", query.get("dc")));
        } else if (path.equals("/api/json/select/")) {
            List<String> filters = new ArrayList<>(Arrays.asList("ccode", c));
            for (int i = 1; query.containsKey("fc" + i); i++) {
                String column = query.get("fc" + i);
                filters.add(column.substring(column.indexOf('.') + 1));
                filters.add(query.get("fv" + i));
            }
            List<Map<String, String>> rows = shown(rows(query.get("t"), filters.toArray(new String[0])));
            json = "y".equals(query.get("i")) ? rows : Collections.singletonMap("item", rows);
        } else if (path.equals("/api/json/update/")) {
            int updated = 0;
            for (String value : query.get("fv1").split(",")) {
                for (Map<String, String> row : rows(query.get("t"), "ccode", c, query.get("fc1"), value)) {
                    synchronized (tables()) {
                        row.put(query.get("uc"), query.get("uv"));
                    }
                    updated++;
                }
            }
            json = Collections.singletonMap("updated", updated);
        } else if (path.equals("/chat.aspx")) {
            StringBuilder page = new StringBuilder("<html><body><h3>Messages</h3>");
            for (Map<String, String> row : rows("chat", "ccode", c, "drvrcode", query.get("d"))) {
                page.append("<p>").append(row.get("chatmsg")).append("</p>");
            }
            text = page.append("</body></html>").toString();
            type = "text/html";
        } else if (company != null && path.startsWith("/data/company/") && !company.isEmpty()) {
            String ccode = company.get(0).get("ccode");
            if (parts[4].equals("xml") && parts[5].endsWith(".txt")) {
                int newest = 0;
                for (Map<String, String> row : rows("chat", "ccode", ccode, "drvrcode", parts[5].replace(".txt", ""))) {
                    newest = Math.max(newest, Integer.parseInt(row.get("chatcode")));
                }
                text = newest == 0 ? "" : String.valueOf(newest);
            } else if (parts[4].equals("driver") && parts[5].matches("f.*\\.jpg")
                    && !rows("driver", "ccode", ccode, "drvrcode", parts[5].replaceAll("f|\\.jpg", "")).isEmpty()) {
                body = Files.readAllBytes(Paths.get(DIR + "photo.jpg"));
                type = "image/jpeg";
            }
        }
        if (json != null) {
            text = new Gson().toJson(json);
            type = "application/json";
        }
        if (text != null) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** The driver whose user ID and password match, with the company; a wrong pair gives dcode 0. */
    private static String login(String userid, String password) {
        List<Map<String, String>> drivers = rows("driver", "userid", userid, "password", password);
        if (drivers.isEmpty()) {
            return "<items><item><dcode>0</dcode></item></items>";
        }
        Map<String, String> driver = drivers.get(0);
        Map<String, String> company = rows("company", "ccode", driver.get("ccode")).get(0);
        return "<items><item><dcode>" + driver.get("drvrcode") + "</dcode><dname>" + driver.get("drvrname")
                + "</dname><dmobile>" + driver.get("drvrmobile") + "</dmobile><ccode>" + company.get("ccode")
                + "</ccode><cname>" + company.get("cname") + "</cname><cpath>" + company.get("cpath")
                + "</cpath></item></items>";
    }

    /** The rows as the portal shows them: without company, user ID and password. */
    private static List<Map<String, String>> shown(List<Map<String, String>> rows) {
        List<Map<String, String>> shown = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> copy = new LinkedHashMap<>(row);
            copy.keySet().removeAll(Arrays.asList("ccode", "userid", "password"));
            shown.add(copy);
        }
        return shown;
    }
}
