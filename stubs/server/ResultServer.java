/*
 * Stand-in for the results server, which can't be had here. It is not part of the app: it answers
 * the app's three URLs (R.string fetchCurrent, fetchFromDate, fetchFromDateTime) on this machine's
 * loopback from a data file with one result a line: table,date,time,result (yyyy-MM-dd, HH:mm:ss).
 * The file is read afresh on every request.
 *
 *   java stubs/server/ResultServer.java FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Builds each reply from the data file's rows, sorted by their date and time as text. /current
 * gives, for each of the 30 tables in CURRENT_ORDER, an object holding that table's latest result,
 * or an empty array if it has none, and joins these with "CXC". The two other routes read the
 * POSTed form and list one table's rows, either those dated from start to end inclusive or those
 * strictly after the given date and time, compared as text.
 */
public class ResultServer {
    static final int PORT = 8765;
    /** The order of Current_Result's s_results: 10, 30, 50, 11, 31, 51 ... 19, 39, 59. */
    static final String[] CURRENT_ORDER = currentOrder();

    record Row(String table, String date, String time, String result) {
        String when() {
            return date + " " + time;
        }
    }

    static Path file;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/server/ResultServer.java FILE");
            System.exit(2);
        }
        file = Path.of(args[0]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/current", ex -> answer(ex, current()));
        server.createContext("/fromdate", ex -> {
            Map<String, String> form = form(ex);
            String start = form.get("start"), end = form.get("end");
            answer(ex, results(form.get("table"),
                    r -> r.date().compareTo(start) >= 0 && r.date().compareTo(end) <= 0));
        });
        server.createContext("/fromdatetime", ex -> {
            Map<String, String> form = form(ex);
            String after = form.get("date") + " " + form.get("time");
            answer(ex, results(form.get("table"), r -> r.when().compareTo(after) > 0));
        });
        server.start();
        System.out.println("Results server on http://127.0.0.1:" + PORT + " serving " + file);
    }

    static String[] currentOrder() {
        String[] order = new String[30];
        for (int j = 0; j <= 9; j++) {
            for (int i = 0; i < 3; i++) {
                order[j * 3 + i] = (1 + 2 * i) + "" + j;
            }
        }
        return order;
    }

    static List<Row> rows() throws IOException {
        List<Row> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s*,\\s*");
            if (f.length == 4) {
                rows.add(new Row(f[0], f[1], f[2], f[3]));
            }
        }
        rows.sort(Comparator.comparing(Row::when));
        return rows;
    }

    static String current() throws IOException {
        List<Row> rows = rows();
        List<String> parts = new ArrayList<>();
        for (String table : CURRENT_ORDER) {
            Row latest = null;
            for (Row r : rows) {
                if (r.table().equals(table)) {
                    latest = r;
                }
            }
            parts.add("{\"Results" + table + "\":["
                    + (latest == null ? "" : "{" + pair(table + "_result", latest.result()) + "}")
                    + "]}");
        }
        return String.join("CXC", parts);
    }

    static String results(String table, Predicate<Row> keep) throws IOException {
        List<String> items = new ArrayList<>();
        for (Row r : rows()) {
            if (r.table().equals(table) && keep.test(r)) {
                items.add("{" + pair(table + "_date", r.date()) + "," + pair(table + "_time", r.time())
                        + "," + pair(table + "_result", r.result()) + "}");
            }
        }
        return "{\"Results\":[" + String.join(",", items) + "]}";
    }

    static String pair(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
    }
}
