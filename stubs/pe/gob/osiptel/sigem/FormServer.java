// Stand-in for OSIPTEL's IMEI lookup form (SIGEM), which can't be reached here: a small HTTP server on
// loopback. GET gives the form with its hidden state fields; a POST of the search with those same values
// answers, in element lblResultado, whether the IMEI is on the blacklist this server keeps.
package pe.gob.osiptel.sigem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class FormServer {
    private static final String PATH = "/SIGEM/default.aspx";
    private final HttpServer server;
    /** IMEI to its kind: ROBADO, PERDIDO, BLOQUEADO or RECUPERADO. */
    private final Map<String, String> blacklist;
    /** Each __VIEWSTATE issued, to its __VIEWSTATEGENERATOR and __EVENTVALIDATION. */
    private final Map<String, String[]> issued = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts on a free loopback port. */
    public FormServer(Map<String, String> blacklist) throws IOException {
        this.blacklist = blacklist;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The blacklist in a file of lines "IMEI KIND". */
    public static Map<String, String> readList(File file) throws IOException {
        Map<String, String> list = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2) list.put(fields[0], fields[1]);
        }
        return list;
    }

    /** The form's address, for the app's osiptel.url setting. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String[] state = {token(), token(), token()};
            synchronized (issued) {
                issued.put(state[0], state);
            }
            respond(exchange, 200, "<form method=\"post\" action=\"default.aspx\">"
                    + hidden("__VIEWSTATE", state[0]) + hidden("__VIEWSTATEGENERATOR", state[1])
                    + hidden("__EVENTVALIDATION", state[2]) + "<input type=\"text\" name=\"txtIMEI\" id=\"txtIMEI\"/></form>");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String[] state;
        synchronized (issued) {
            state = issued.get(form.get("__VIEWSTATE"));
        }
        if (state == null || !state[1].equals(form.get("__VIEWSTATEGENERATOR")) || !state[2].equals(form.get("__EVENTVALIDATION"))
                || !"lkbtnBuscar".equals(form.get("__EVENTTARGET"))) {
            respond(exchange, 500, "<h1>Invalid postback or callback argument.</h1>");
            return;
        }
        String imei = form.get("txtIMEI");
        String kind = blacklist.get(imei);
        respond(exchange, 200, "<span id=\"lblResultado\">" + (kind != null
                ? "El IMEI " + imei + " Si se encuentra en la lista de equipos reportados como " + kind
                : "El IMEI " + imei + " no figura en la lista de equipos reportados") + "</span>");
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
