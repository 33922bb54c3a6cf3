/*
 * Stands in for the POS back end's push service (the WebSocket server the app's push/PushService connects to), which
 * cannot be had. It serves canyin/wuu/online/settlementmsg/websocket/wsserver/<DevID>/<ServerCode> at the address the
 * Login reply gives (HttpUrl), keeps the devices connected, sends a settlement message when push() is called (a test's
 * own call, or the settlement of a bill paid online) and records the ACK the app sends back.
 */
package posserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.sql.SQLException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushDesk {
    static final String PATH = "/canyin/wuu/online/settlementmsg/websocket/wsserver/";

    private final PosServer server;
    private final WebSocketServer ws;
    private volatile boolean stopping;

    PushDesk(PosServer pos, InetAddress bindAddress) throws Exception {
        server = pos;
        server.exec("CREATE TABLE IF NOT EXISTS pushlinks (LinkID INTEGER PRIMARY KEY, DevID TEXT, ServerCode TEXT,"
                + " OpenTime TEXT, CloseTime TEXT)");
        server.exec("CREATE TABLE IF NOT EXISTS pushes (MessageID INTEGER PRIMARY KEY, DevID TEXT, PointCode TEXT,"
                + " Files TEXT, SendTime TEXT, AckCode TEXT, AckTime TEXT)");
        server.exec("UPDATE pushlinks SET CloseTime = datetime('now', 'localtime') WHERE CloseTime IS NULL");
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress(bindAddress, 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                opened(conn);
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                closed(conn);
            }

            public void onMessage(WebSocket conn, String message) {
                received(message);
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.setDaemon(true);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("push server did not start");
        server.set("HttpUrl", "ws://" + host(bindAddress) + ":" + ws.getPort() + "/");
    }

    /** The address devices reach: the bound one, else this machine's first IPv4 address off loopback (else loopback). */
    private static String host(InetAddress bound) throws Exception {
        if (bound != null && !bound.isAnyLocalAddress()) return bound.getHostAddress();
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                if (!a.isLoopbackAddress() && a.getAddress().length == 4) return a.getHostAddress();
            }
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private void opened(WebSocket conn) {
        String[] p = conn.getResourceDescriptor().startsWith(PATH)
                ? conn.getResourceDescriptor().substring(PATH.length()).split("/") : new String[0];
        if (p.length != 2) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path");
            return;
        }
        String[] link = {null, p[0]};
        conn.setAttachment(link);
        synchronized (server) {
            try {
                server.exec("INSERT INTO pushlinks (DevID, ServerCode, OpenTime) VALUES (?, ?, datetime('now', 'localtime'))",
                        p[0], p[1]);
                link[0] = server.one("SELECT last_insert_rowid()");
            } catch (SQLException e) {
                conn.close(CloseFrame.UNEXPECTED_CONDITION, e.toString());
            }
        }
    }

    private void closed(WebSocket conn) {
        String[] link = conn.getAttachment();
        if (link == null || link[0] == null || stopping) return;
        synchronized (server) {
            try {
                server.exec("UPDATE pushlinks SET CloseTime = datetime('now', 'localtime') WHERE LinkID = ?", link[0]);
            } catch (SQLException ignored) {
                // the server is stopping
            }
        }
    }

    /** The app's ACK: {"messageType":"BaseNewWSACK","data":{"code":"1","srcAddrId":DevID,"messageId":id}}. */
    private void received(String message) {
        JsonObject m = new Gson().fromJson(message, JsonObject.class);
        if (m == null || !m.has("data") || !"BaseNewWSACK".equals(m.get("messageType").getAsString())) return;
        JsonObject d = m.getAsJsonObject("data");
        synchronized (server) {
            try {
                server.exec("UPDATE pushes SET AckCode = ?, AckTime = datetime('now', 'localtime') WHERE MessageID = ?"
                        + " AND DevID = ?", d.get("code").getAsString(), d.get("messageId").getAsString(),
                        d.get("srcAddrId").getAsString());
            } catch (SQLException ignored) {
                // the server is stopping
            }
        }
    }

    /**
     * Sends a settlement message for the table pointCode to the device devId: the sound files it names are played
     * there. It goes out on every open link, as each device checks the address itself. Returns its messageId.
     */
    public String push(String devId, String pointCode, String... files) throws SQLException {
        String id;
        synchronized (server) {
            server.exec("INSERT INTO pushes (DevID, PointCode, Files, SendTime) VALUES (?, ?, ?, datetime('now', 'localtime'))",
                    devId, pointCode, String.join(",", files));
            id = server.one("SELECT last_insert_rowid()");
        }
        JsonObject message = new JsonObject();
        message.addProperty("code", pointCode);
        JsonArray names = new JsonArray();
        for (String f : files) names.add(f);
        message.add("files", names);
        JsonObject push = new JsonObject();
        push.add("message", message);
        push.addProperty("messageId", id);
        push.addProperty("destAddrId", devId);
        ws.broadcast(push.toString());
        return id;
    }

    /** Drops every open link of the device, as a restarting server does (close code 1001). */
    public void drop(String devId) {
        for (WebSocket conn : ws.getConnections()) {
            String[] link = conn.getAttachment();
            if (link != null && link[1].equals(devId)) conn.close(CloseFrame.GOING_AWAY);
        }
    }

    void stop() {
        stopping = true;
        try {
            ws.stop(1000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
