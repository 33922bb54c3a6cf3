/*
 * Stands in for the iboxpay provider's order query (batchQueryV2), which the box (盒子) bill screen asks over HTTPS
 * and which cannot be had. A small working replacement on this machine: a form POST to
 * /tpf/order/batchQueryV2.htm/<merchant> with iboxMchtNo, startTime, endTime, pageNum, signType=MD5 and sign (the
 * upper-case MD5 of the other fields in key order, joined as a query string, followed by the secret key) is answered
 * with the trades the cash-box stand-in (CashboxProxy) took for that merchant in that time, ten a page: resultCode
 * "B0000", totalPages, totalCount and list [{orderStatus, list [{tradeNo, outTradeNo, terminalNo, tradeTime, totalFee,
 * cardNo, tranType}]}]. A wrong sign gets another resultCode. The app's HeziBillHost setting points at start()'s
 * address.
 */
package heziserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HeziBillServer {
    private static final int PAGE = 10;
    private final HttpServer http;
    private final String signKey;

    private HeziBillServer(String signKey) throws IOException {
        this.signKey = signKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/tpf/order/batchQueryV2.htm/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    byte[] out = query(form(ex.getRequestBody())).toString().getBytes("UTF-8");
                    ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                    ex.sendResponseHeaders(200, out.length);
                    ex.getResponseBody().write(out);
                } catch (Exception e) {
                    e.printStackTrace();
                    ex.sendResponseHeaders(500, -1);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    /** Starts on a free loopback port; signKey is the merchant's secret key. */
    public static HeziBillServer start(String signKey) throws IOException {
        return new HeziBillServer(signKey);
    }

    /** the address the app's HeziBillHost setting takes */
    public String getHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject query(Map<String, String> f) throws Exception {
        JsonObject r = new JsonObject();
        String sign = f.remove("sign");
        f.remove("signType");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(signed + signKey).equals(sign)) {
            r.addProperty("resultCode", "B0001");
            r.addProperty("errorDesc", "sign error");
            return r;
        }
        // "yyyy-M-d 00:00:00" to "yyyy-M-d 24:00:00": the trades of that day
        String day = day(f.get("startTime"));
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : CashboxProxy.trades()) {
            if (t.get("iboxMchtNo") != null && t.get("iboxMchtNo").equals(f.get("iboxMchtNo"))
                    && t.get("tradeTime").startsWith(day)) {
                found.add(t);
            }
        }
        int page = Integer.parseInt(f.get("pageNum"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
            Map<String, String> t = found.get(i);
            JsonObject trade = new JsonObject();
            for (String k : new String[] {"tradeNo", "outTradeNo", "terminalNo", "tradeTime", "totalFee", "cardNo", "tranType"}) {
                trade.addProperty(k, t.get(k));
            }
            JsonArray trades = new JsonArray();
            trades.add(trade);
            JsonObject order = new JsonObject();
            order.addProperty("orderStatus", "1");
            order.add("list", trades);
            list.add(order);
        }
        r.addProperty("resultCode", "B0000");
        r.addProperty("totalCount", found.size());
        r.addProperty("totalPages", (found.size() + PAGE - 1) / PAGE);
        r.add("list", list);
        return r;
    }

    /** "2026-1-5 00:00:00" gives "2026-01-05" */
    private static String day(String time) {
        String[] d = time.split(" ")[0].split("-");
        return String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        Map<String, String> f = new TreeMap<String, String>();
        for (String pair : b.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", x));
        }
        return hex.toString();
    }
}
