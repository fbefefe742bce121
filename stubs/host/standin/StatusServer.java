/*
 * Stand-in for the TOP operator's customer status server (net.brinotor.toputil.CustStatus, reached through
 * R.string.status_server_url = http://127.0.0.1:18083): answers GET /dalritoGetStatus/{mac} with the
 * CustBean JSON {"userId","userName","tel","code","sdate","edate"} for the customers it keeps in memory.
 * A device it does not know is "not purchased" (code 5); a purchase exists only when a test's own call
 * adds the customer with addCustomer. The code of a known customer follows its dates: 7 (bought) while
 * today lies between sdate and edate, 6 (expired) after edate, 5 before sdate or without dates.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatusServer {

    public static final int PORT = 18083;

    private final HttpServer http;
    private final Map<String, String[]> customers = new ConcurrentHashMap<>();

    private StatusServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/dalritoGetStatus/", this::handle);
        http.start();
    }

    public static StatusServer start(int port) throws IOException {
        return new StatusServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds (or replaces) the customer of a device. mac as the app sends it (lowercase hex, no colons);
     * dates as the operator gives them, "yyyy/MM/dd".
     */
    public void addCustomer(String mac, String userId, String userName, String tel, String sdate, String edate) {
        customers.put(mac.toLowerCase(Locale.ROOT), new String[]{userId, userName, tel, sdate, edate});
    }

    public void removeCustomer(String mac) {
        customers.remove(mac.toLowerCase(Locale.ROOT));
    }

    static String code(String sdate, String edate) {
        if (sdate == null || edate == null || sdate.isEmpty() || edate.isEmpty()) return "5";
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        String s = sdate.replace('-', '/'), e = edate.replace('-', '/');
        if (today.compareTo(s) < 0) return "5";
        return today.compareTo(e) <= 0 ? "7" : "6";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String mac = ex.getRequestURI().getPath().substring("/dalritoGetStatus/".length()).toLowerCase(Locale.ROOT);
            String[] c = customers.get(mac);
            JsonObject o = new JsonObject();
            o.addProperty("userId", c == null ? "" : c[0]);
            o.addProperty("userName", c == null ? "" : c[1]);
            o.addProperty("tel", c == null ? "" : c[2]);
            o.addProperty("code", c == null ? "5" : code(c[3], c[4]));
            o.addProperty("sdate", c == null ? "" : c[3]);
            o.addProperty("edate", c == null ? "" : c[4]);
            byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("status stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
        Thread.currentThread().join();
    }
}
