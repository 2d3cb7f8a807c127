/*
 * Stand-in for the water-ATM feedback server, which can't be had here. It serves the app's endpoints
 * (getlocation, verifymobileno, newaddoperator, helpline, submitfeedback and the pictures under /img/)
 * by path from the small data in stubs/feedback-server.tsv, and keeps submitted feedback in memory.
 * start() binds it to a free loopback port and points the JVM's http proxy at it, so the app's own
 * URLs, whatever their host, reach it unchanged.
 */
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FeedbackServer {
    static final Path DIR = Paths.get("stubs");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String[]> OPERATORS = new ArrayList<>();
    private static final List<String[]> HELPLINES = new ArrayList<>();
    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static HttpServer server;

    private FeedbackServer() {
    }

    /** Starts the server once per JVM, points the http proxy at it and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            for (String line : Files.readAllLines(DIR.resolve("feedback-server.tsv"), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (line.startsWith("operator\t")) OPERATORS.add(fields);
                else if (line.startsWith("helpline\t")) HELPLINES.add(fields);
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/feedbackapi/", FeedbackServer::api);
            server.createContext("/img/", FeedbackServer::image);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server.getAddress().getPort();
    }

    /** The feedback stored so far, each as the form fields the app posted. */
    public static List<Map<String, String>> feedback() {
        return FEEDBACK;
    }

    private static void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] operator = operator(form.get("phone"));
        JSONObject answer = new JSONObject();
        try {
            switch (endpoint) {
                case "getlocation.php":
                    Set<String> locations = new LinkedHashSet<>();
                    for (String[] each : OPERATORS) locations.add(each[3]);
                    send(exchange, 200, new JSONArray(locations).toString(), "application/json");
                    return;
                case "verifymobileno.php":
                    answer.put("status", operator != null);
                    if (operator != null) {
                        answer.put("name", operator[2]);
                        answer.put("otp", String.valueOf(100000 + RANDOM.nextInt(900000)));
                    } else {
                        answer.put("msg", "Mobile number " + form.get("phone") + " is not registered with any water ATM");
                    }
                    break;
                case "newaddoperator.php":
                    answer.put("status", operator != null);
                    if (operator != null) {
                        JSONObject profile = new JSONObject();
                        profile.put("name", operator[2]);
                        profile.put("location", operator[3]);
                        profile.put("machine_id", operator[4]);
                        profile.put("address", operator[5]);
                        profile.put("adharcard", operator[6]);
                        profile.put("phone", operator[1]);
                        profile.put("profilepath", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/" + operator[7]);
                        answer.put("contactlist", profile);
                    }
                    break;
                case "helpline.php":
                    JSONArray contacts = new JSONArray();
                    for (String[] each : HELPLINES) {
                        contacts.put(new JSONObject().put("service", each[1]).put("available", each[2]).put("phone", each[3]));
                    }
                    answer.put("status", true);
                    answer.put("contactlist", contacts);
                    break;
                case "submitfeedback.php":
                    answer.put("status", operator != null);
                    if (operator != null) FEEDBACK.add(form);
                    else answer.put("msg", "Feedback can only be given through a registered operator");
                    break;
                default:
                    send(exchange, 404, "{\"status\":false,\"msg\":\"unknown endpoint\"}", "application/json");
                    return;
            }
        } catch (org.json.JSONException ex) {
            throw new IOException(ex);
        }
        send(exchange, 200, answer.toString(), "application/json");
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        Path file = DIR.resolve("img").resolve(name);
        if (Files.isRegularFile(file)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            send(exchange, 404, "no such picture", "text/plain");
        }
    }

    private static String[] operator(String phone) {
        for (String[] each : OPERATORS) {
            if (each[1].equals(phone)) return each;
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
