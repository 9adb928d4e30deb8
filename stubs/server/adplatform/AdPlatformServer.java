/*
 * Stand-in for the ad platform, not the real one: a small HTTP server for what the app asks of it.
 * SOAP 1.1 at any .../Communal.asmx (GetTheNumber, BindingUser, RemoveUser, GetState, UpdateState,
 * UpdateVersions, GetError), the playlists, the pictures, the version file with its APK and the
 * geocoder, all from a data folder. The app keeps its own URLs: the JVM's http.proxyHost and
 * http.proxyPort point them here, and requests are answered by path.
 */
package adplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdPlatformServer {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String PLAYLIST_BASE = "http://ad-server.example/playlist/";
    static final String PICTURE_BASE = "http://ad-server.example/pictures/";

    private final HttpServer server;
    private final File data;
    /** machine id -> machine number */
    private final Map<String, String> numbers = new HashMap<>();
    /** machine number -> account */
    private final Map<String, String> bindings = new HashMap<>();
    /** machine number -> playlist last confirmed by UpdateState */
    private final Map<String, String> confirmed = new HashMap<>();
    /** machine number -> version the box reported */
    private final Map<String, String> versions = new HashMap<>();
    /** SOAP methods in the order they were called */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public AdPlatformServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> calls() {
        return calls;
    }

    public synchronized String version(String number) {
        return versions.get(number);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/Communal.asmx") && "POST".equals(exchange.getRequestMethod())) {
            soap(exchange);
        } else if (path.startsWith("/playlist/") && path.endsWith(".xml")) {
            String number = path.substring("/playlist/".length(), path.length() - 4);
            String playlist = playlist(number);
            if (playlist == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/xml; charset=utf-8", playlist.getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/pictures/")) {
            file(exchange, new File(new File(data, "accounts"), path.substring("/pictures/".length())));
        } else if (path.startsWith("/XM/")) {
            file(exchange, new File(data, path.substring(1)));
        } else if (path.equals("/geocoder")) {
            geocoder(exchange);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        Element call = firstElement(body.getFirstChild());
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = call.getLocalName();
        Map<String, String> params = new HashMap<>();
        for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
            params.put(p.getLocalName(), p.getTextContent());
        }
        String result = action.endsWith("/" + method) ? answer(method, params) : null;
        calls.add(method);
        if (result == null) {
            send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + escape("unknown call " + action + " " + method) + "</faultstring></soap:Fault>"));
        } else {
            send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><"
                    + method + "Result>" + escape(result) + "</" + method + "Result></" + method + "Response>"));
        }
    }

    private synchronized String answer(String method, Map<String, String> params) throws Exception {
        JSONObject json = params.containsKey("json") ? new JSONObject(params.get("json")) : new JSONObject();
        String number = json.optString("UserNumber", params.getOrDefault("UserNumber", ""));
        switch (method) {
            case "GetTheNumber": {
                String machine = json.optString("MachineID", "");
                if (machine.isEmpty()) {
                    return "0";
                }
                String issued = numbers.computeIfAbsent(machine, id -> String.valueOf(1001 + numbers.size()));
                return new JSONObject().put("number", issued).put("name", "box" + issued).put("url", PLAYLIST_BASE).toString();
            }
            case "BindingUser": {
                String account = json.optString("UserName", "");
                if (account(account) == null || !numbers.containsValue(number)) {
                    return "0";
                }
                bindings.put(number, account);
                return "1";
            }
            case "RemoveUser":
                if (!json.optString("UserName", "").equals(bindings.get(number))) {
                    return "0";
                }
                bindings.remove(number);
                confirmed.remove(number);
                return "1";
            case "GetState": {
                String playlist = playlist(number);
                return playlist != null && !playlist.equals(confirmed.get(number)) ? "1" : "0";
            }
            case "UpdateState":
                confirmed.put(number, playlist(number));
                return "1";
            case "UpdateVersions":
                versions.put(number, json.optString("Versions", ""));
                return "1";
            case "GetError":
                Files.write(new File(data, "errors.log").toPath(),
                        (params.get("types") + " " + params.get("ErrorMessage") + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "1";
            default:
                return null;
        }
    }

    /** The folder of an account in data/accounts, or null when there is none. */
    private File account(String name) {
        File dir = new File(new File(data, "accounts"), name);
        return !name.isEmpty() && dir.isDirectory() && dir.getParentFile().equals(new File(data, "accounts")) ? dir : null;
    }

    /** The playlist of the account bound to the number, built from its folder; null when none is bound. */
    private synchronized String playlist(String number) throws IOException {
        String account = bindings.get(number);
        File dir = account == null ? null : account(account);
        if (dir == null) {
            return null;
        }
        Properties settings = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "settings.properties")), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><playlist>");
        xml.append("<second>").append(escape(settings.getProperty("second", "5"))).append("</second>");
        xml.append("<supered>").append(escape(settings.getProperty("supered", ""))).append("</supered>");
        xml.append("<url>").append(PICTURE_BASE).append("</url>");
        xml.append("<imgFile>").append(escape(account)).append("</imgFile><gather>");
        File[] pictures = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg)"));
        Arrays.sort(pictures);
        for (File picture : pictures) {
            xml.append("<img size=\"").append(picture.length()).append("\">").append(escape(picture.getName())).append("</img>");
        }
        return xml.append("</gather></playlist>").toString();
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The nearest city of data/cities.txt (lines: name,latitude,longitude). */
    private void geocoder(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getQuery();
        String[] location = query.replaceAll(".*location=([^&]*).*", "$1").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        String city = "";
        double best = Double.MAX_VALUE;
        for (String line : Files.readAllLines(new File(data, "cities.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] c = line.split(",");
            if (c.length != 3) {
                continue;
            }
            double d = Math.pow(Double.parseDouble(c[1]) - lat, 2) + Math.pow(Double.parseDouble(c[2]) - lng, 2);
            if (d < best) {
                best = d;
                city = c[0];
            }
        }
        JSONObject reply = new JSONObject().put("result", new JSONObject().put("addressComponent", new JSONObject().put("city", city)));
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] envelope(String content) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the data folder (default stubs/data) and the port (default 8080). */
    public static void main(String[] args) throws IOException {
        AdPlatformServer server = new AdPlatformServer(new File(args.length > 0 ? args[0] : "stubs/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("ad platform stand-in on 127.0.0.1:" + server.port());
    }
}
