package com.mitario.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the servers the app talks to (the app sends "scheme://host/path?query" to
 * "http://127.0.0.1:port/host/path?query" when the system property baseapp.server names this
 * server). Each request is answered from the files under the data folder, read anew every time:
 * <ul>
 * <li>data/host/path: the file itself; with a "$where=field&gt;'yyyy-MM-dd'" parameter (the New
 * York open-data filter, also &gt;=, &lt;, &lt;=, =) only the draws of the JSON array that pass it;</li>
 * <li>ip-api.com/json: the caller's entry in the table that file holds (keyed by address), else
 * ip-api's failure answer;</li>
 * <li>an RSS results feed named as rssLink by a game of the game settings file (goo.gl/vf2AI4):
 * that game's latest draws, taken from the file its webAddress names.</li>
 * </ul>
 */
public class StubServer {

    static final String GAME_SETTINGS = "goo.gl/vf2AI4";
    static final String BEGIN_ADDRESS = "goo.gl/";
    static final int FEED_SIZE = 10;

    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern WHERE = Pattern.compile("(\\w+)\\s*(>=|<=|>|<|=)\\s*'([^']*)'");

    /** args: [port, default 8089] [data folder, default stubs/server-data] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data");
        HttpServer server = start(port, data);
        System.out.println("Serving " + data.getAbsolutePath() + " on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves stubs/server-data (relative to the working folder) on 127.0.0.1:port (0: any free port). */
    public static HttpServer start(int port) throws IOException {
        return start(port, new File("stubs/server-data"));
    }

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, data);
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, File data) throws IOException {
        int status = 200;
        String body;
        try {
            String rel = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String where = null;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String param : rawQuery.split("&")) {
                    String[] pair = param.split("=", 2);
                    if (pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals("$where"))
                        where = URLDecoder.decode(pair[1], "UTF-8");
                }
            }
            File file = resolve(data, rel);
            if (rel.equals("ip-api.com/json")) {
                body = geoIp(read(file), exchange.getRemoteAddress().getAddress());
            } else if (file != null && file.isFile()) {
                body = read(file);
                if (where != null)
                    body = filter(body, where);
            } else {
                body = rssFeed(data, rel);
            }
            if (body == null) {
                status = 404;
                body = "Not found: /" + rel;
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String start = body.trim();
        exchange.getResponseHeaders().set("Content-Type", (start.startsWith("{") || start.startsWith("[") ? "application/json"
                : start.startsWith("<?xml") ? "application/xml" : start.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The file for host/path inside the data folder, or null for a path that leaves it. */
    static File resolve(File data, String rel) throws IOException {
        File file = new File(data, rel);
        return file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator) ? file : null;
    }

    static String read(File file) throws IOException {
        return file == null || !file.isFile() ? null : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Keeps the objects of a JSON array whose field compares to the date as the clause says. */
    static String filter(String array, String where) {
        Matcher clause = WHERE.matcher(where);
        if (!clause.find())
            return array;
        String bound = dateTime(clause.group(3));
        List<String> kept = new ArrayList<>();
        for (String draw : objects(array)) {
            String value = field(draw, clause.group(1));
            if (value == null)
                continue;
            int cmp = dateTime(value).compareTo(bound);
            String op = clause.group(2);
            if (op.equals(">") ? cmp > 0 : op.equals(">=") ? cmp >= 0 : op.equals("<") ? cmp < 0 : op.equals("<=") ? cmp <= 0 : cmp == 0)
                kept.add(draw);
        }
        return "[" + String.join(",\n", kept) + "]";
    }

    /** "2024-05-01" and "2024-05-01T00:00:00.000" both as "2024-05-01T00:00:00". */
    static String dateTime(String value) {
        return value.length() >= 19 ? value.substring(0, 19) : value.substring(0, Math.min(10, value.length())) + "T00:00:00";
    }

    static List<String> objects(String json) {
        List<String> list = new ArrayList<>();
        Matcher m = OBJECT.matcher(json);
        while (m.find())
            list.add(m.group());
        return list;
    }

    /** The string value of a field of a flat JSON object, or null. */
    static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object);
        return m.find() ? m.group(1) : null;
    }

    static String firstField(String object, String... names) {
        for (String name : names) {
            String value = field(object, name);
            if (value != null)
                return value;
        }
        return null;
    }

    /** The table entry for the caller, else ip-api's answer for an address it cannot place. */
    static String geoIp(String table, InetAddress caller) {
        String address = caller.getHostAddress();
        if (table != null) {
            Matcher m = Pattern.compile("\"" + Pattern.quote(address) + "\"\\s*:\\s*(\\{[^{}]*\\})").matcher(table);
            if (m.find())
                return m.group(1);
        }
        return "{\"status\":\"fail\",\"message\":\"" + (caller.isSiteLocalAddress() ? "private range" : "reserved range")
                + "\",\"query\":\"" + address + "\"}";
    }

    /**
     * The RSS feed at host/path of a game whose settings name it (rssLink, several joined by "|"
     * with the matching rssName), made of its latest draws; null when no game names it.
     */
    static String rssFeed(File data, String rel) throws IOException {
        String settings = read(resolve(data, GAME_SETTINGS));
        if (settings == null)
            return null;
        for (String game : objects(settings)) {
            String links = field(game, "rssLink");
            String webAddress = field(game, "webAddress");
            if (links == null || webAddress == null)
                continue;
            String[] link = links.split("\\|");
            String[] names = String.valueOf(field(game, "rssName")).split("\\|");
            for (int i = 0; i < link.length; i++) {
                if (!link[i].replaceFirst("^\\w+://", "").equals(rel))
                    continue;
                String source = webAddress.contains("http") ? webAddress.replaceFirst("^\\w+://", "") : BEGIN_ADDRESS + webAddress;
                String draws = read(resolve(data, source));
                return draws == null ? null : rss(link[i], names[Math.min(i, names.length - 1)], objects(draws));
            }
        }
        return null;
    }

    /**
     * Items titled "<name> results for MM/dd/yyyy", the numbers in the description
     * ("03-18-21-34-40-57 Bonus: 22"), published at 9 PM New York time on the draw day.
     */
    static String rss(String link, String name, List<String> draws) {
        Collections.sort(draws, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return dateTime(firstField(b, "draw_date", "date")).compareTo(dateTime(firstField(a, "draw_date", "date")));
            }
        });
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat titleDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat pubDate = new SimpleDateFormat("EEE, dd MMM yyyy 21:00:00 Z", Locale.US);
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        day.setTimeZone(newYork);
        titleDate.setTimeZone(newYork);
        pubDate.setTimeZone(newYork);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                .append("<title>").append(name).append(" Winning Numbers</title>\n<link>").append(link).append("</link>\n")
                .append("<description>Latest ").append(name).append(" results</description>\n");
        for (String draw : draws.subList(0, Math.min(FEED_SIZE, draws.size()))) {
            Date date;
            try {
                date = day.parse(firstField(draw, "draw_date", "date").substring(0, 10));
            } catch (ParseException e) {
                continue;
            }
            String balls = firstField(draw, "winning_numbers", "balls").trim().replaceAll("[ ,]+", "-");
            String bonus = firstField(draw, "bonus", "mega_ball", "cash_ball");
            sb.append("<item>\n<title>").append(name).append(" results for ").append(titleDate.format(date)).append("</title>\n")
                    .append("<description>").append(balls).append(bonus == null || bonus.isEmpty() ? "" : " Bonus: " + bonus).append("</description>\n")
                    .append("<pubDate>").append(pubDate.format(date)).append("</pubDate>\n</item>\n");
        }
        return sb.append("</channel>\n</rss>\n").toString();
    }
}
