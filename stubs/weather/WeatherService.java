// Stand-in for the weather data service, which cannot be had here. A small HTTP service on
// loopback, written from the program's own callers (UrlBuilder, LocationList, StationList,
// CurrentConditions, ForecastList, AlertData, TncMidlet.loadConfig), that computes each reply from
// the query and the data file beside it. The program's URLs stay as they are: the JVM's proxy
// setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) sends them here, and the service
// answers by the last part of the request path.
//
//   java stubs/weather/WeatherService.java stubs/weather/weather-data.txt [PORT]
//
// It listens on PORT (a free port when none is given) and prints that port as its first line.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherService {
    // Records of the data file by their first field: city, station, forecast, alert.
    static final Map<String, List<String[]>> records = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                records.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 1 ? Integer.parseInt(args[1]) : 0), 0);
        server.createContext("/", WeatherService::handle);
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = reply(exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            body = null;
        }
        System.err.println(exchange.getRequestURI() + (body == null ? " -> 404" : " -> 200"));
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's parameters; a name given twice keeps its last value, as "units" needs. */
    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The body for a request, or null for an unknown path or code (a 404). */
    static String reply(String host, String path, Map<String, String> q) {
        boolean metric = "1".equals(q.get("units"));
        switch (path.substring(path.lastIndexOf('/') + 1)) {
        case "GetLocation.ashx": {
            String text = q.getOrDefault("ss", "").toLowerCase(Locale.ROOT);
            List<String> found = new ArrayList<>();
            for (String[] c : list("city"))
                if (!text.isEmpty() && (c[1].toLowerCase(Locale.ROOT).startsWith(text) || c[5].equals(text)))
                    found.add(object("city", str(c[1]), "cityCode", str(c[2]), "country", str(c[3]),
                            "isUs", c[6], "state", str(c[4]), "zipCode", str(c[5])));
            return object("cityList", array(found));
        }
        case "GetStation.ashx": {
            String[] c = city(q);
            List<String> found = new ArrayList<>();
            for (String[] s : records(c, "station"))
                found.add(object("id", str(s[2]), "name", str(s[3]), "distance", str(s[4]), "city", str(c[1]),
                        "state", str(c[4]), "country", str(c[3]), "isUs", str(c[6])));
            return object("stationList", array(found));
        }
        case "GetObs.ashx":
            for (String[] s : list("station"))
                if (s[2].equals(q.get("sid")))
                    return object("temperature", temperature(s[5], metric));
            return null;
        case "GetForecast.ashx": {
            List<String> days = new ArrayList<>();
            LocalDate day = LocalDate.now();
            for (String[] f : records(city(q), "forecast")) {
                days.add(object("dayTitle", str(day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH)),
                        "dayDesc", str(f[2]), "dayPred", str(f[3]), "high", str(temperature(f[4], metric)),
                        "low", str(temperature(f[5], metric)), "dayIcon", str(String.format("cond%03d", Integer.parseInt(f[6])))));
                day = day.plusDays(1);
            }
            return object("forecastList", array(days));
        }
        case "WxAlertIsapi.cgi": {
            String[] c = find("city", 5, q.get("ZipCode"));
            StringBuilder text = new StringBuilder();
            for (String[] a : records(c, "alert"))
                text.append(text.length() == 0 ? "" : "|").append(a[2]);
            return text.toString();
        }
        case "default.aspx": {
            // The URLs keep the host the request named, so they lead back here by the same way
            // (the proxy setting) after a restart too.
            String base = "http://" + host;
            return "Weather settings\n" + object("id", str(q.getOrDefault("id", "none")), "urls", object("s", array(List.of(
                    object("city", str(base + "/DataService/GetLocation.ashx?")),
                    object("station", str(base + "/DataService/GetStation.ashx?")),
                    object("alert", str(base + "/WxAlertISAPI/WxAlertIsapi.cgi?GetAlert60&")),
                    object("live", str(base + "/DataService/GetObs.ashx?units=0&")),
                    object("forecast", str(base + "/DataService/GetForecast.ashx?units=0&")),
                    object("command", str(base + "/default.aspx?app=APP_ID&format=1&"))))));
        }
        default:
            return null;
        }
    }

    static List<String[]> list(String kind) {
        return records.getOrDefault(kind, List.of());
    }

    /** The first record of a kind whose field equals the value; an unknown value is a 404. */
    static String[] find(String kind, int field, String value) {
        for (String[] r : list(kind))
            if (r[field].equals(value))
                return r;
        throw new IllegalArgumentException("unknown " + value);
    }

    /** The city a station or forecast query names: by zip, or else by city code. */
    static String[] city(Map<String, String> q) {
        return q.containsKey("zip") ? find("city", 5, q.get("zip")) : find("city", 2, q.get("city"));
    }

    /** The records of a kind kept for a city, under its location code. */
    static List<String[]> records(String[] city, String kind) {
        String code = "true".equals(city[6]) ? city[5] : city[2];
        List<String[]> found = new ArrayList<>();
        for (String[] r : list(kind))
            if (r[1].equals(code))
                found.add(r);
        return found;
    }

    /** Degrees held in F, given in C when metric. */
    static String temperature(String fahrenheit, boolean metric) {
        int f = Integer.parseInt(fahrenheit);
        return String.valueOf(metric ? Math.round((f - 32) * 5 / 9.0) : f);
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static String object(String... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2)
            b.append(i == 0 ? "" : ",").append(str(pairs[i])).append(':').append(pairs[i + 1]);
        return b.append('}').toString();
    }
}
