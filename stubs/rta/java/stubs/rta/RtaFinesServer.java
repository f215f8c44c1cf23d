/*
 * Stand-in for RTA's fines-payment service, which can't be reached here. It runs on loopback
 * (JDK's com.sun.net.httpserver) and answers what FinesRtaScrapper sends: a GET of the page opens
 * a session cookie, and the search POST answers, for that session only, a "srchrsult" table of
 * the fines its caller stored for the posted trafficFileNo. Point the app at it with the system
 * property uvs.rta.url set to getUrl().
 */
package stubs.rta;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RtaFinesServer {
    public static final String PATH = "/trfesrv/public_resources/ffu/fines-payment.do";
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final HttpServer server;
    private final Map<String, List<String[]>> finesByTrafficFile = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /** Port 0 lets the system pick a free one. */
    public RtaFinesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** date as dd-MM-yyyy HH:mm, plate as the site writes it, such as "12345 A DUBAI". */
    public void addFine(String trafficFileNo, String date, String source, String plate,
            String amount, String blackPoints, String ticketNo) {
        finesByTrafficFile.computeIfAbsent(trafficFileNo, k -> new ArrayList<>())
                .add(new String[] {date, source, plate, amount, blackPoints, ticketNo});
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                respond(exchange, 200, "<html><body><form method=\"post\"></form></body></html>");
            } else if (!"POST".equals(exchange.getRequestMethod())
                    || !"actionParam=doSearch&searchMethod=3".equals(exchange.getRequestURI().getRawQuery())) {
                respond(exchange, 400, "");
            } else if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
                respond(exchange, 403, "");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String trafficFileNo = parseForm(body).get("trafficFileNo");
                respond(exchange, 200, resultPage(finesByTrafficFile.getOrDefault(trafficFileNo, List.of())));
            }
        } finally {
            exchange.close();
        }
    }

    private boolean hasSession(String cookieHeader) {
        if (cookieHeader == null) {
            return false;
        }
        for (String cookie : cookieHeader.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && sessions.contains(pair[1])) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    /** Cells 1 to 6 are read by the scraper; cells 0 and 7 are a checkbox and a link. */
    private static String resultPage(List<String[]> fines) {
        StringBuilder html = new StringBuilder("<html><body><table class=\"srchrsult\">"
                + "<tr><th></th><th>Date</th><th>Source</th><th>Plate</th><th>Amount</th>"
                + "<th>Black points</th><th>Ticket No.</th><th></th></tr>");
        for (String[] fine : fines) {
            html.append("<tr><td><input type=\"checkbox\"></td>");
            for (String cell : fine) {
                html.append("<td>").append(cell).append("</td>");
            }
            html.append("<td><a href=\"#\">Pay</a></td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
