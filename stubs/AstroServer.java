// Stand-in for the 7timer "astro" forecast service, which these machines cannot reach. JDK only.
// Run: java stubs/AstroServer.java PORT. It answers /bin/astro.php?lon=..&lat=.. (GET or POST) with
// 24 three-hourly entries in that service's JSON shape. No weather model is rebuilt: each value is
// worked out from the query's place and the entry's hour, so two places get different answers.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class AstroServer {

    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final int[] LIFTED_INDEX = {-10, -6, -4, -1, 2, 6, 10, 15};

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bin/astro.php", AstroServer::answer);
        server.start();
        System.out.println("AstroServer listening on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int status = 200;
        String body;
        try {
            // Only lat and lon are read here; the service itself also honours the other
            // parameters, for instance output, which chooses between JSON and XML answers.
            body = forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                    ZonedDateTime.now(ZoneOffset.UTC));
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"error\":\"lat and lon must be numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** init is the newest 00 or 12 UTC run at least 3 hours before now; timepoints 3 to 72 follow it. */
    static String forecast(double lat, double lon, ZonedDateTime now) {
        ZonedDateTime run = now.minusHours(3).truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime init = run.withHour(run.getHour() < 12 ? 0 : 12);
        StringBuilder json = new StringBuilder("{\"product\":\"astro\",\"init\":\"")
                .append(init.format(DateTimeFormatter.ofPattern("yyyyMMddHH"))).append("\",\"dataseries\":[");
        for (int timepoint = 3; timepoint <= 72; timepoint += 3) {
            double s = Math.sin(lat * 0.7 + lon * 0.3 + timepoint / 9.0);
            double c = Math.cos(lat * 0.2 - lon * 0.5 + timepoint / 7.0);
            double localHour = init.getHour() + timepoint + lon / 15;
            long temp = Math.round(28 - 0.5 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (localHour - 9) / 24) + 3 * c);
            long cloud = 1 + Math.round(4 * (s + 1));
            String precType = cloud < 7 ? "none" : temp <= 0 ? "snow" : "rain";
            json.append(timepoint == 3 ? "" : ",")
                    .append("{\"timepoint\":").append(timepoint)
                    .append(",\"cloudcover\":").append(cloud)
                    .append(",\"seeing\":").append(1 + Math.round(3.5 * (c + 1)))
                    .append(",\"transparency\":").append(1 + Math.round(3.5 * (1 - s * c)))
                    .append(",\"lifted_index\":").append(LIFTED_INDEX[(int) Math.min(7, 4 * (c + 1))])
                    .append(",\"rh2m\":").append(-4 + Math.round(10 * (s + 1)))
                    .append(",\"wind10m\":{\"direction\":\"").append(DIRECTIONS[(int) Math.min(7, 4 * (s * c + 1))])
                    .append("\",\"speed\":").append(1 + Math.round(7 * (s * s + c + 1) / 3))
                    .append("},\"temp2m\":").append(temp)
                    .append(",\"prec_type\":\"").append(precType).append("\"}");
        }
        return json.append("]}").toString();
    }
}
