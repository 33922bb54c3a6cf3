/*
 * Stands in for the restaurant's POS back end (the SOAP-over-HTTP service the app talks to), which cannot be had.
 * A small working replacement: SOAP endpoint /SOAP?service=TCSLService, /info.xml, /db/TCSLData.zip, the APK path,
 * and the UDP discovery answer. Its state lives in its own SQLite database made from the app's TCSLData SQL plus
 * its own tables. Run on its own with main(), or in-process by tests with start(...).
 */
package posserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PosServer {
    public static final String DEFAULT_SQL = "src/main/sql/TCSLData.sql";
    public static final String APK_PATH = "/android/TCSLMenuMobile/TCSLMenuMobile.apk";
    private static final String UTF8 = "UTF-8";

    /** The server's own tables and seeds, added to the app's TCSLData schema in its state database. */
    private static final String OWN_SQL = ""
            + "CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT);"
            + "CREATE TABLE devices (DevID TEXT PRIMARY KEY, DevCode TEXT UNIQUE, DevType TEXT, DevNote TEXT,"
            + " DevVersion TEXT, UserCode TEXT, LoginTime TEXT);"
            + "CREATE TABLE users (UserCode TEXT PRIMARY KEY, UserName TEXT, PWD TEXT);"
            + "INSERT INTO users VALUES ('001', '王芳', '123'), ('002', '李强', '');"
            + "INSERT INTO settings VALUES ('Versions', '1.1.45.0'), ('RunMode', '0'), ('PointID', '1'),"
            + " ('VersionToIPOS', '0'), ('HttpUrl', ''), ('IsLimitCountLessThanZero', '0'), ('AllowPrice', '0'),"
            + " ('ApkVersion', '0'), ('ArchiveVersion', '0'), ('ArchiveCreateTime', '');";

    private final File dataDir;
    private final File sqlFile;
    private final InetAddress bindAddress;
    private Connection db;
    private HttpServer http;
    private ExecutorService pool;
    private volatile DatagramSocket udp;
    private Thread udpThread;
    private volatile boolean running;
    private byte[] archiveZip;
    private final DocumentBuilder xml;

    private PosServer(File dataDir, File sqlFile, InetAddress bindAddress) throws Exception {
        this.dataDir = dataDir != null ? dataDir : Files.createTempDirectory("posserver").toFile();
        this.sqlFile = sqlFile;
        this.bindAddress = bindAddress;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        xml = f.newDocumentBuilder();
        xml.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
    }

    /** Starts on loopback (as tests do); udpPort <= 0 leaves discovery off; httpPort 0 takes a free port. */
    public static PosServer start(int httpPort, int udpPort, File dataDir) throws Exception {
        return start(httpPort, udpPort, dataDir, new File(DEFAULT_SQL), InetAddress.getLoopbackAddress());
    }

    /** bindAddress null = all interfaces. The state database in dataDir is kept if it is already there. */
    public static PosServer start(int httpPort, int udpPort, File dataDir, File sqlFile, InetAddress bindAddress)
            throws Exception {
        PosServer s = new PosServer(dataDir, sqlFile, bindAddress);
        s.open(httpPort, udpPort);
        return s;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9001;
        File dir = args.length > 2 ? new File(args[2]) : null;
        File sql = new File(args.length > 3 ? args[3] : DEFAULT_SQL);
        PosServer s = start(httpPort, udpPort, dir, sql, null);
        System.out.println("POS server on all interfaces: HTTP port " + s.getHttpPort()
                + " (/SOAP?service=TCSLService, /info.xml, /db/TCSLData.zip, " + APK_PATH + "), UDP discovery port "
                + (udpPort > 0 ? udpPort : "off") + ", data in " + s.dataDir.getAbsolutePath());
    }

    private void open(int httpPort, int udpPort) throws Exception {
        String sql = new String(Files.readAllBytes(sqlFile.toPath()), UTF8);
        File served = new File(dataDir, "TCSLData.db3");
        served.delete();
        Connection c = DriverManager.getConnection("jdbc:sqlite:" + served.getAbsolutePath());
        c.createStatement().executeUpdate(sql);
        c.close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("TCSLData.db3"));
        z.write(Files.readAllBytes(served.toPath()));
        z.close();
        archiveZip = zip.toByteArray();

        File state = getDatabaseFile();
        boolean fresh = !state.exists();
        db = DriverManager.getConnection("jdbc:sqlite:" + state.getAbsolutePath());
        if (fresh) {
            db.createStatement().executeUpdate(sql);
            db.createStatement().executeUpdate(OWN_SQL);
        }
        set("ArchiveCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(served.lastModified())));

        running = true;
        http = HttpServer.create(new InetSocketAddress(bindAddress, httpPort), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (IOException e) {
                    // the client went away (the app's archive download first reads only Content-Length)
                } catch (Exception e) {
                    e.printStackTrace();
                    ex.sendResponseHeaders(500, -1);
                } finally {
                    ex.close();
                }
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        if (udpPort > 0) {
            udp = bindUdp(udpPort);
            final int port = udpPort;
            udpThread = new Thread(new Runnable() {
                public void run() {
                    discovery(port);
                }
            }, "posserver-udp");
            udpThread.setDaemon(true);
            udpThread.start();
        }
    }

    public synchronized void stop() {
        running = false;
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        DatagramSocket u = udp;
        if (u != null) u.close();
        if (udpThread != null) udpThread.interrupt();
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The server's state database (the app's TCSLData tables plus settings, devices, users, ...). */
    public File getDatabaseFile() {
        return new File(dataDir, "posserver.db3");
    }

    public Connection getConnection() {
        return db;
    }

    /**
     * Settings: Versions, RunMode, PointID, VersionToIPOS, HttpUrl, IsLimitCountLessThanZero, AllowPrice (sent at
     * Login; an empty one is left out), ApkVersion, ArchiveVersion, ArchiveCreateTime (info.xml).
     */
    public synchronized void set(String name, String value) throws SQLException {
        exec("INSERT OR REPLACE INTO settings (name, value) VALUES (?, ?)", name, value);
    }

    public synchronized String get(String name) throws SQLException {
        String v = one("SELECT value FROM settings WHERE name = ?", name);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- HTTP

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/SOAP")) {
            byte[] body = soap(read(ex.getRequestBody())).getBytes(UTF8);
            send(ex, "text/xml; charset=utf-8", body);
        } else if (path.equals("/info.xml")) {
            send(ex, "text/xml; charset=utf-8", info().getBytes(UTF8));
        } else if (path.equals("/db/TCSLData.zip")) {
            send(ex, "application/zip", archiveZip);
        } else if (path.equals(APK_PATH) && new File(dataDir, APK_PATH).isFile()) {
            File apk = new File(dataDir, APK_PATH);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length());
            Files.copy(apk.toPath(), ex.getResponseBody());
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The versions of the APK and the menu archive it serves; ASCII, no whitespace between elements. */
    private synchronized String info() throws SQLException {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><android><apk version=\"" + esc(get("ApkVersion"))
                + "\"/></android><archives><archive version=\"" + esc(get("ArchiveVersion")) + "\" createTime=\""
                + esc(get("ArchiveCreateTime")) + "\"/></archives></info>";
    }

    // ---------------------------------------------------------------- SOAP

    /** Takes the request XML from ARequestXML, answers it in v1:AResponseXML, entity-escaped. */
    synchronized String soap(byte[] envelope) throws Exception {
        Document res = xml.newDocument();
        Element r = res.createElement("Response");
        res.appendChild(r);
        try {
            NodeList in = xml.parse(new java.io.ByteArrayInputStream(envelope)).getElementsByTagNameNS("*", "ARequestXML");
            if (in.getLength() == 0) throw new Refused("请求格式错误");
            Element q = xml.parse(new org.xml.sax.InputSource(new java.io.StringReader(in.item(0).getTextContent())))
                    .getDocumentElement();
            String cmd = q.getAttribute("CMD");
            r.setAttribute("CMD", cmd);
            db.setAutoCommit(false);
            if (!cmd.equals("Reg") && !cmd.equals("Login")) user(q);
            dispatch(cmd, q, r);
            db.commit();
            r.setAttribute("Result", "1");
        } catch (Exception e) {
            if (!db.getAutoCommit()) db.rollback();
            while (r.getFirstChild() != null) r.removeChild(r.getFirstChild());
            r.setAttribute("Result", "0");
            add(r, "Msg", e instanceof Refused ? e.getMessage() : "服务器错误：" + e);
            if (e instanceof Refused && ((Refused) e).code != null) add(r, "ErrorCode", ((Refused) e).code);
        } finally {
            db.setAutoCommit(true);
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(res), new StreamResult(w));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://tempuri.org/\">"
                + "<SOAP-ENV:Body><v1:RequestResponse><v1:AResponseXML>" + esc(w.toString())
                + "</v1:AResponseXML></v1:RequestResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /** One case per command: a method taking the request root and filling the reply root. */
    private void dispatch(String cmd, Element q, Element r) throws Exception {
        switch (cmd) {
            case "Reg": reg(q, r); break;
            case "Login": login(q, r); break;
            default: throw new Refused("不支持的命令：" + cmd);
        }
    }

    private void reg(Element q, Element r) throws Exception {
        add(r, "DevCode", device(q));
        add(r, "Msg", "注册成功");
    }

    private void login(Element q, Element r) throws Exception {
        String user = text(q, "UserCode");
        if (one("SELECT UserCode FROM users WHERE UserCode = ? AND PWD = ?", user, text(q, "PWD")) == null)
            throw new Refused("员工代码或密码错误");
        String code = device(q);
        exec("UPDATE devices SET UserCode = ?, DevNote = ?, DevVersion = ?, LoginTime = datetime('now', 'localtime')"
                + " WHERE DevID = ?", user, q.getAttribute("DevNote"), q.getAttribute("DevVersion"), q.getAttribute("DevID"));
        add(r, "DevCode", code);
        for (String s : new String[]{"Versions", "RunMode", "PointID", "VersionToIPOS", "HttpUrl",
                "IsLimitCountLessThanZero", "AllowPrice"}) {
            if (!get(s).isEmpty()) add(r, s, get(s));
        }
        add(r, "Msg", "登录成功");
    }

    /** The DevCode of the request's DevID, issuing a new one to a DevID not seen before. */
    private String device(Element q) throws SQLException, Refused {
        String id = q.getAttribute("DevID");
        if (id.isEmpty()) throw new Refused("缺少设备编号");
        String code = one("SELECT DevCode FROM devices WHERE DevID = ?", id);
        if (code != null) return code;
        code = String.format("%03d", Integer.parseInt(one("SELECT ifnull(max(rowid), 0) + 1 FROM devices")));
        exec("INSERT INTO devices (DevID, DevCode, DevType) VALUES (?, ?, ?)", id, code, text(q, "DevType"));
        return code;
    }

    /** The user logged in on the requesting device (by DevID, or by DevCode where no DevID is sent). */
    String user(Element q) throws SQLException, Refused {
        String id = q.getAttribute("DevID");
        String user = id.isEmpty() ? one("SELECT UserCode FROM devices WHERE DevCode = ?", q.getAttribute("DevCode"))
                : one("SELECT UserCode FROM devices WHERE DevID = ?", id);
        if (user == null) throw new Refused("设备未登录，请先登录");
        return user;
    }

    // ---------------------------------------------------------------- helpers for commands

    /** A refusal: the reply gets Result="0", this Msg and, if given, an ErrorCode. */
    static class Refused extends Exception {
        final String code;

        Refused(String msg) {
            this(msg, null);
        }

        Refused(String msg, String code) {
            super(msg);
            this.code = code;
        }
    }

    static Element add(Element parent, String name, Object text) {
        Element e = parent.getOwnerDocument().createElement(name);
        if (text != null) e.setTextContent(text.toString());
        parent.appendChild(e);
        return e;
    }

    /** Text of the first descendant element of that name, "" when absent. */
    static String text(Element q, String name) {
        NodeList l = q.getElementsByTagName(name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent();
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    int exec(String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(sql, args);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** First column of the first row as text, null when there is no row. */
    String one(String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(sql, args);
        try {
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            ps.close();
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- UDP discovery

    private DatagramSocket bindUdp(int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(bindAddress, port));
        return s;
    }

    /**
     * Answers "getServiceIP" with this machine's address as the asker reaches it, sent to the asker's address and
     * port. On one machine the app's own sockets share the port, so the listening socket is closed while answering
     * (else it would take the answer itself), and the answer goes out three times as the app's receiving socket may
     * not be bound yet.
     */
    private void discovery(int port) {
        try {
            loop(port);
        } finally {
            udp.close();
        }
    }

    private void loop(int port) {
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(new byte[512], 512);
                try {
                    udp.receive(p);
                } finally {
                    udp.close();
                }
                if (new String(p.getData(), 0, p.getLength(), "US-ASCII").trim().equals("getServiceIP")) {
                    DatagramSocket out = new DatagramSocket();
                    try {
                        out.connect(p.getSocketAddress());
                        byte[] me = out.getLocalAddress().getHostAddress().getBytes("US-ASCII");
                        for (int wait : new int[]{100, 400, 1000}) {
                            Thread.sleep(wait);
                            out.send(new DatagramPacket(me, me.length));
                        }
                    } finally {
                        out.close();
                    }
                }
                if (running) udp = bindUdp(port);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                if (!running) return;
                try {
                    Thread.sleep(200);
                    udp = bindUdp(port);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
