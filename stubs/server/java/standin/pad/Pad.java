// Stand-in for the Smart Changing Pad (a Wi-Fi device that can't be had here): the small HTTP
// server the pad serves on its own access point during set-up, on 127.0.0.1 at the port
// R.string.scp_base_url names (the real pad is at 192.168.1.1 on its access point).
// - GET /networks.html: the Wi-Fi networks the pad sees, a JSON array [{"ssid":..,"sec":0..3}]
//   (sec 0 open, 1 WEP, 2 WPA, 3 WPA2); the networks in range are given when it is started.
// - POST /profiles_add.html: the form the app sends (__SL_P_P.A ssid, __SL_P_P.B sec,
//   __SL_P_P.C password, __SL_P_U10 + __SL_P_U11 the account token). The pad answers, then joins
//   that network if it is in range and the password fits (any password for an open one) and, once
//   on it, registers itself with the backend: POST {backend}/service/app/scale/v1/register,
//   header X-LorneRel-Auth = the token, body {"suid":<its own id>}.
package standin.pad;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Pad {

    /** A Wi-Fi network in the pad's range: its name, security (0..3) and password. */
    public record Network(String ssid, int sec, String password) {}

    private final HttpServer server;
    private final ExecutorService executor;
    private final String backendUrl;
    private final String suid;
    private final List<Network> inRange;
    private final List<Map<String, String>> forms = new ArrayList<>();
    private String joined;
    private int registerStatus;
    private boolean log;

    /** Starts the pad on 127.0.0.1:port; it reaches the backend at backendUrl. */
    public static Pad start(int port, String backendUrl, String suid, List<Network> inRange) {
        try {
            return new Pad(port, backendUrl, suid, inRange);
        } catch (IOException e) {
            throw new IllegalStateException("pad stand-in: port " + port, e);
        }
    }

    /**
     * Runs the pad as a process: port, backend URL, the pad's id, then the networks in range as
     * ssid:sec:password (e.g. 8788 http://127.0.0.1:8787 SCP-A1B2C3D4E5F6 Home:3:secret1 Cafe:0:).
     */
    public static void main(String[] args) throws InterruptedException {
        List<Network> nets = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            String[] p = args[i].split(":", 3);
            nets.add(new Network(p[0], Integer.parseInt(p[1]), p.length > 2 ? p[2] : ""));
        }
        Pad pad = start(Integer.parseInt(args[0]), args[1], args[2], nets);
        pad.log = true;
        System.out.println("Pad stand-in " + args[2] + " listening on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    private Pad(int port, String backendUrl, String suid, List<Network> inRange) throws IOException {
        this.backendUrl = backendUrl;
        this.suid = suid;
        this.inRange = List.copyOf(inRange);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-pad");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String suid() {
        return suid;
    }

    /** The forms posted to profiles_add.html, oldest first, as sent. */
    public synchronized List<Map<String, String>> forms() {
        return new ArrayList<>(forms);
    }

    /** The network the pad is on, or null. */
    public synchronized String joined() {
        return joined;
    }

    /** The HTTP status of its last registration with the backend (0: none yet). */
    public synchronized int registerStatus() {
        return registerStatus;
    }

    /**
     * What the pad does with a profile: joins the network when it can, then registers with the
     * backend under the token. Returns whether it joined.
     */
    public boolean configure(String ssid, int sec, String password, String token) throws IOException {
        Network net = inRange.stream().filter(n -> n.ssid().equals(ssid) && n.sec() == sec).findFirst()
                .orElse(null);
        boolean fits = net != null && (net.sec() == 0 || net.password().equals(password));
        synchronized (this) {
            joined = fits ? ssid : null;
        }
        if (!fits) {
            return false;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backendUrl + "/service/app/scale/v1/register")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-LorneRel-Auth", token);
        JsonObject body = new JsonObject();
        body.addProperty("suid", suid);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        c.disconnect();
        synchronized (this) {
            registerStatus = status;
        }
        return true;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (log) {
                System.out.println(method + " " + path);
            }
            if (method.equals("GET") && path.equals("/networks.html")) {
                JsonArray list = new JsonArray();
                for (Network n : inRange) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ssid", n.ssid());
                    o.addProperty("sec", n.sec());
                    list.add(o);
                }
                reply(ex, 200, "application/json", list.toString());
            } else if (method.equals("POST") && path.equals("/profiles_add.html")) {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                String ssid = form.get("__SL_P_P.A");
                String sec = form.get("__SL_P_P.B");
                if (ssid == null || sec == null || !sec.matches("[0-3]")) {
                    reply(ex, 400, "text/html", "<html><body>Bad profile</body></html>");
                    return;
                }
                synchronized (this) {
                    forms.add(form);
                }
                reply(ex, 200, "text/html", "<html><body>Profile added</body></html>");
                ex.close();
                String token = form.getOrDefault("__SL_P_U10", "") + form.getOrDefault("__SL_P_U11", "");
                boolean on = configure(ssid, Integer.parseInt(sec), form.getOrDefault("__SL_P_P.C", ""), token);
                if (log) {
                    System.out.println(on ? "joined " + ssid + ", registered: HTTP " + registerStatus()
                            : "could not join " + ssid);
                }
            } else {
                reply(ex, 404, "text/html", "<html><body>Not found</body></html>");
            }
        } catch (IOException | RuntimeException e) {
            if (log) {
                e.printStackTrace();
            }
            throw e;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
