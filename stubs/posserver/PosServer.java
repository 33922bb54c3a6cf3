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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    public static final int SOAP_PORT = 36002;
    private static final String UTF8 = "UTF-8";

    /** The server's own tables and seeds, added to the app's TCSLData schema in its state database. */
    private static final String OWN_SQL = ""
            + "CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT);"
            + "CREATE TABLE devices (DevID TEXT PRIMARY KEY, DevCode TEXT UNIQUE, DevType TEXT, DevNote TEXT,"
            + " DevVersion TEXT, UserCode TEXT, LoginTime TEXT);"
            + "CREATE TABLE users (UserCode TEXT PRIMARY KEY, UserName TEXT, PWD TEXT);"
            + "INSERT INTO users VALUES ('001', '王芳', '123'), ('002', '李强', '');"
            + "INSERT INTO settings VALUES ('Versions', '1.1.45.0'), ('RunMode', '0'), ('PointID', '104'),"
            + " ('VersionToIPOS', '0'), ('HttpUrl', ''), ('IsLimitCountLessThanZero', '0'), ('AllowPrice', '0'),"
            + " ('ApkVersion', '0'), ('ArchiveVersion', '0'), ('ArchiveCreateTime', ''), ('AuthNO', '8888');"
            // bills: State 1 open, 2 settled, 0 closed; batches: the order batches (SSID) of a bill
            + "CREATE TABLE bills (BSID INTEGER PRIMARY KEY, BSCode TEXT, PointCode TEXT, PeopQty INTEGER, UserCode TEXT,"
            + " SellEmpCode TEXT, CustomerID TEXT, RvID TEXT, IsInnerPrice TEXT, State INTEGER DEFAULT 1,"
            + " Remark TEXT DEFAULT '', OriTotal REAL DEFAULT 0, LastTotal REAL DEFAULT 0, OpenTime TEXT, SettleTime TEXT);"
            + "CREATE TABLE batches (SSID INTEGER PRIMARY KEY, BSID INTEGER, PDAIndex TEXT, Sig TEXT, UserCode TEXT,"
            + " Remark TEXT, Time TEXT);"
            // bill lines: SMItemFlg 0 dish, 1 set meal, 2 its item (ParentSCID); Amount as total() computes it
            + "CREATE TABLE billlines (SCID INTEGER PRIMARY KEY, BSID INTEGER, SSID INTEGER, ItemID TEXT, ItemCode TEXT,"
            + " ItemName TEXT, UnitName TEXT, SizeID TEXT, SizeName TEXT, Qty REAL, Price REAL, FeeEach REAL DEFAULT 0,"
            + " FeeOnce REAL DEFAULT 0, MakeMeth TEXT, MakeMethText TEXT, ServeWay TEXT, ServeWayName TEXT,"
            + " SMItemFlg INTEGER DEFAULT 0, ParentSCID INTEGER, Present INTEGER DEFAULT 0, Amount REAL DEFAULT 0);"
            + "CREATE TABLE payments (PayID INTEGER PRIMARY KEY, BSID INTEGER, PayWayID TEXT, PayWayName TEXT,"
            + " PayMoney REAL, UserCode TEXT, PayTime TEXT);"
            // reservations and online orders: State 0 pending, 1 arrived (taken up by AddBill)
            + "CREATE TABLE reserves (RvID TEXT, RvNo TEXT, PointCode TEXT DEFAULT '', RvMan TEXT, Phone TEXT,"
            + " PeopQty INTEGER, RvTime TEXT, Type INTEGER DEFAULT 0, IsOnLinePay INTEGER DEFAULT 0, FullMark TEXT DEFAULT '',"
            + " BarCode TEXT DEFAULT '', OnlineSP INTEGER DEFAULT 0, OnlineSPName TEXT DEFAULT '', State INTEGER DEFAULT 0,"
            + " AddTime TEXT);";

    final File dataDir;
    private final File sqlFile;
    final InetAddress bindAddress;
    private Connection db;
    private HttpServer http;
    /** The same service on the port the app's network settings store by default (Mob_Setting_Network). */
    private HttpServer soapHttp;
    private ExecutorService pool;
    private volatile DatagramSocket udp;
    private Thread udpThread;
    private volatile boolean running;
    private byte[] archiveZip;
    private final DocumentBuilder xml;
    final Map<String, Command> commands = new HashMap<String, Command>();
    /** The CRM stand-in started beside this server (by CrmDesk). */
    public crmserver.CrmServer crm;
    /** The push server (settlement messages to the devices); tests call its push(). */
    public PushDesk push;

    /** A command answered by another class of this stand-in (one class an area): request root in, reply root out. */
    interface Command {
        void run(Element q, Element r) throws Exception;
    }

    /** Lets another class of this stand-in answer a command. */
    void answer(String cmd, Command c) {
        commands.put(cmd, c);
    }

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
                + (udpPort > 0 ? udpPort : "off") + ", SOAP also on " + SOAP_PORT + ", data in " + s.dataDir.getAbsolutePath());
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

        File state = new File(dataDir, "posserver.db3");
        boolean fresh = !state.exists();
        db = DriverManager.getConnection("jdbc:sqlite:" + state.getAbsolutePath());
        if (fresh) {
            db.createStatement().executeUpdate(sql);
            db.createStatement().executeUpdate(OWN_SQL);
        }
        set("ArchiveCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(served.lastModified())));
        areas();

        running = true;
        http = HttpServer.create(new InetSocketAddress(bindAddress, httpPort), 0);
        soapHttp = HttpServer.create(new InetSocketAddress(bindAddress, SOAP_PORT), 0);
        com.sun.net.httpserver.HttpHandler handler = new com.sun.net.httpserver.HttpHandler() {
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
        };
        pool = Executors.newCachedThreadPool();
        for (HttpServer h : new HttpServer[]{http, soapHttp}) {
            h.createContext("/", handler);
            h.setExecutor(pool);
            h.start();
        }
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

    /**
     * The other classes of this stand-in, each answering the commands of its area (they register with answer() and
     * make their own tables with CREATE TABLE IF NOT EXISTS).
     */
    private void areas() throws Exception {
        new BookedDesk(this);
        new CrmDesk(this);
        new OldPayDesk(this);
        new OldScreensDesk(this);
        new BillDesk(this);
        new SettleDesk(this);
        new ScanPayDesk(this);
        new MemberDesk(this);
        push = new PushDesk(this, bindAddress);
    }

    public synchronized void stop() {
        running = false;
        if (push != null) push.stop();
        if (http != null) http.stop(0);
        if (soapHttp != null) soapHttp.stop(0);
        if (pool != null) pool.shutdownNow();
        if (crm != null) crm.stop();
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
            r.setAttribute("Result", e instanceof Refused ? ((Refused) e).result : "0");
            add(r, "Msg", e instanceof Refused ? e.getMessage() : "服务器错误：" + e);
            add(r, "ErrorCode", e instanceof Refused ? ((Refused) e).code : "0");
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
        if (commands.containsKey(cmd)) { // an area's class may take over a command of this class
            commands.get(cmd).run(q, r);
            return;
        }
        switch (cmd) {
            case "Reg": reg(q, r); break;
            case "Login": login(q, r); break;
            case "HttpParams2": httpParams2(q, r); break;
            case "AddBill": addBill(q, r); break;
            case "AddOrder": case "AddPresentItem": addOrder(q, r); break;
            case "Querybill": querybill(q, r); break;
            case "LklPrintOrder": lklPrintOrder(q, r); break;
            case "LklPrintMode": lklPrintMode(q, r); break;
            case "OrderParams": orderParams(q, r); break;
            case "GetWuuReserve": getWuuReserve(q, r); break;
            case "BillList": billList(q, r); break;
            case "CheckWuuOrder": checkWuuOrder(q, r); break;
            case "CheckWuuReserve": checkWuuReserve(q, r); break;
            case "Audit": audit(q, r); break;
            case "PrintOrderParams": printOrderParams(q, r); break;
            case "AuditParams": auditParams(q, r); break;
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
    String device(Element q) throws SQLException, Refused {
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

    // ---------------------------------------------------------------- tables, bills, orders, reservations, audit

    /** Table states: PointList/Point@Code,CurrStateFlg,LastTotal,PeopleQty and the server's time. */
    private void httpParams2(Element q, Element r) throws Exception {
        list(add(r, "PointList", null), "Point", "SELECT cCode AS Code, iCurrStateFlg AS CurrStateFlg,"
                + " printf('%.2f', LastTotal) AS LastTotal, PeopleQty FROM TCB_Point ORDER BY cCode");
        add(r, "SystemDatetime", one("SELECT datetime('now', 'localtime')"));
    }

    /** Opens a bill on a free or reserved table, taking up the reservation RvID if one is given. */
    private void addBill(Element q, Element r) throws Exception {
        String pc = text(q, "PointCode"), rv = text(q, "RvID"), waiter = text(q, "UserCode");
        int state = Integer.parseInt(point(pc));
        if (state == 5) throw new Refused("台位" + pc + "已锁定");
        if (state != 1 && state != 4) throw new Refused("台位" + pc + "已开台");
        int people = (int) dbl(text(q, "PeopQty"));
        if (people < 1) throw new Refused("请输入就餐人数");
        if (!rv.isEmpty() && exec("UPDATE reserves SET State = 1, PointCode = ? WHERE RvID = ? AND State = 0", pc, rv) == 0)
            throw new Refused("预订单不存在或已到店");
        add(r, "BSID", openBill(pc, people, waiter.isEmpty() ? user(q) : waiter, text(q, "SellEmpCode"),
                text(q, "CustomerID"), rv, text(q, "IsInnerPrice")));
        add(r, "Msg", "开台成功");
    }

    String openBill(String pc, int people, String waiter, String seller, String customer, String rv,
            String inner) throws SQLException {
        exec("INSERT INTO bills (BSCode, PointCode, PeopQty, UserCode, SellEmpCode, CustomerID, RvID, IsInnerPrice,"
                + " OpenTime) VALUES (strftime('%Y%m%d', 'now', 'localtime') || printf('%04d', (SELECT count(*) + 1"
                + " FROM bills)), ?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))", pc, people, waiter, seller,
                customer, rv, inner.equals("1") ? "1" : "0");
        String bsid = one("SELECT last_insert_rowid()");
        exec("UPDATE TCB_Point SET iCurrStateFlg = 2, PeopleQty = ?, LastTotal = 0 WHERE cCode = ?", people, pc);
        return bsid;
    }

    /** The state of a table, refusing an unknown one. */
    String point(String pc) throws SQLException, Refused {
        String s = one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", pc);
        if (s == null) throw new Refused("台位不存在：" + pc);
        return s;
    }

    /** The open bill of a table, refusing a table with none. */
    String bill(String pc) throws SQLException, Refused {
        point(pc);
        String bsid = one("SELECT BSID FROM bills WHERE PointCode = ? AND State = 1", pc);
        if (bsid == null) throw new Refused("台位" + pc + "未开台，请先开台");
        return bsid;
    }

    /**
     * AddOrder / AddPresentItem: one order batch (SSID) of lines on the table's open bill. The quick-service form
     * (with PeopleQty) opens the bill itself. A repeated PDAIndex with the same items answers the earlier batch.
     */
    void addOrder(Element q, Element r) throws Exception {
        String pc = text(q, "PointCode");
        String bsid = one("SELECT BSID FROM bills WHERE PointCode = ? AND State = 1", pc);
        if (bsid == null && q.getElementsByTagName("PeopleQty").getLength() > 0 && point(pc) != null)
            bsid = openBill(pc, Math.max(1, (int) dbl(text(q, "PeopleQty"))), user(q), "", "", "", text(q, "IsInnerPrice"));
        if (bsid == null) bsid = bill(pc);
        boolean present = q.getAttribute("CMD").equals("AddPresentItem") || text(q, "IsPresent").equals("1");
        if (present) authorize(text(q, "AuthNO"));
        NodeList items = q.getElementsByTagName("Item");
        if (items.getLength() == 0) throw new Refused("没有可下单的品项");
        StringBuilder sig = new StringBuilder();
        NodeList all = ((Element) items.item(0).getParentNode()).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            org.w3c.dom.NamedNodeMap a = all.item(i).getAttributes();
            sig.append('<').append(all.item(i).getNodeName());
            for (int j = 0; j < a.getLength(); j++) sig.append(' ').append(a.item(j));
        }
        String ssid = one("SELECT SSID FROM batches WHERE BSID = ? AND PDAIndex = ? AND PDAIndex <> '' AND Sig = ?",
                bsid, text(q, "PDAIndex"), sig.toString());
        if (ssid == null) {
            exec("INSERT INTO batches (BSID, PDAIndex, Sig, UserCode, Remark, Time) VALUES (?, ?, ?, ?, ?,"
                    + " datetime('now', 'localtime'))", bsid, text(q, "PDAIndex"), sig.toString(), user(q),
                    text(q, "RemarkContent"));
            ssid = one("SELECT last_insert_rowid()");
            for (int i = 0; i < items.getLength(); i++) {
                Element it = (Element) items.item(i);
                double qty = dbl(it.getAttribute("Quantity"));
                String head = line(bsid, ssid, it.getAttribute("ItemCode"), it.getAttribute("ItemSizeID"), qty,
                        it.getAttribute("ServeWay"), it.getAttribute("MakeMeth"), present, null, 0);
                NodeList sm = it.getElementsByTagName("SMItem");
                for (int j = 0; j < sm.getLength(); j++) {
                    Element s = (Element) sm.item(j);
                    line(bsid, ssid, s.getAttribute("SMItemCode"), s.getAttribute("SMItemSizeID"),
                            dbl(s.getAttribute("SMQty")), s.getAttribute("SMServeWay"), s.getAttribute("SMMakeMeth"),
                            present, head, qty);
                }
            }
            total(bsid);
        }
        add(r, "BSID", bsid);
        add(r, "SSID", ssid);
        add(r, "Msg", present ? "赠送成功" : "下单成功");
    }

    /**
     * Adds one bill line and returns its SCID. Price: the size's or the dish's; a set-meal item (head = SCID of its
     * set meal, sets = the set meal's quantity) costs its added price, per portion or per set. Make methods: codes
     * of TCB_MO (iChgMode 1 charges mMakeFee, per portion when iRelateQtyFlg 1, else once a line) or "@free text".
     * Sold-out dishes are refused; a limited one uses up its limit (refused beyond it when IsLimitCountLessThanZero).
     */
    String line(String bsid, String ssid, String code, String size, double qty, String serve, String meth,
            boolean present, String head, double sets) throws Exception {
        String[] it = row("SELECT cItemID, cName, ifnull(cUnitName, ''), mStdPr, iSelloutFlg, iSaleLimitFlg,"
                + " mCurrSaleQty, iSetMealFlg FROM TCB_Item WHERE cCode = ?", code);
        if (it == null) throw new Refused("品项不存在：" + code);
        boolean sized = !size.isEmpty() && !size.equals("-1");
        String[] sz = !sized ? new String[]{it[3], "", it[4], it[5], it[6]} : row("SELECT s.mStdPrice, z.cSizeName,"
                + " s.iSelloutFlg, s.iSaleLimitFlg, s.mCurrSaleQty FROM TCB_ItemSize s JOIN TCB_Size z ON z.cSizeID ="
                + " s.cSizeID WHERE s.cItemID = ? AND s.cSizeID = ?", it[0], size);
        if (sz == null) throw new Refused(it[1] + "没有此规格");
        if (it[4].equals("1") || sz[2].equals("1")) throw new Refused(it[1] + "已沽清");
        if (sz[3].equals("1")) {
            if (dbl(sz[4]) < qty && get("IsLimitCountLessThanZero").equals("1"))
                throw new Refused(it[1] + "限量剩余" + num(dbl(sz[4])));
            if (sized) exec("UPDATE TCB_ItemSize SET mCurrSaleQty = mCurrSaleQty - ? WHERE cItemID = ? AND cSizeID = ?",
                    qty, it[0], size);
            else exec("UPDATE TCB_Item SET mCurrSaleQty = mCurrSaleQty - ? WHERE cItemID = ?", qty, it[0]);
        }
        double price = dbl(sz[0]), each = 0, once = 0;
        if (head != null) {
            String[] p = row("SELECT p.mAddPrice, p.iAddPriceByQty FROM TCB_PkgItem p JOIN billlines b ON"
                    + " b.ItemID = p.cPkgID WHERE b.SCID = ? AND p.cItemID = ?", head, it[0]);
            if (p == null) throw new Refused(it[1] + "不是该套餐的品项");
            price = p[1].equals("1") || qty == 0 ? dbl(p[0]) : dbl(p[0]) * sets / qty;
        }
        StringBuilder names = new StringBuilder();
        for (String m : meth.split(",")) {
            if (m.isEmpty()) continue;
            String name = m.substring(1);
            if (!m.startsWith("@")) {
                String[] mo = row("SELECT cName, iChgMode, mMakeFee, iRelateQtyFlg FROM TCB_MO WHERE cCode = ?", m);
                if (mo == null) throw new Refused("做法不存在：" + m);
                name = mo[0];
                if (mo[1].equals("1") && mo[3].equals("1")) each += dbl(mo[2]);
                else if (mo[1].equals("1")) once += dbl(mo[2]);
            }
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        exec("INSERT INTO billlines (BSID, SSID, ItemID, ItemCode, ItemName, UnitName, SizeID, SizeName, Qty, Price,"
                + " FeeEach, FeeOnce, MakeMeth, MakeMethText, ServeWay, ServeWayName, SMItemFlg, ParentSCID, Present)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ifnull((SELECT cName FROM TCB_ServeWay WHERE"
                + " cCode = ?), ''), ?, ?, ?)", bsid, ssid, it[0], code, it[1], it[2], sized ? size : "-1", sz[1], qty,
                price, each, once, meth, names.toString(), serve, serve, head != null ? 2 : it[7].equals("1") ? 1 : 0,
                head, present ? 1 : 0);
        return one("SELECT last_insert_rowid()");
    }

    /**
     * Recomputes a bill from its lines: a line's Amount = Qty * (Price + FeeEach) + FeeOnce (none once Qty is 0);
     * OriTotal sums all lines, LastTotal those not presented; the table shows LastTotal.
     */
    void total(String bsid) throws SQLException {
        exec("UPDATE billlines SET Amount = round(Qty * (Price + FeeEach) + CASE WHEN Qty > 0 THEN FeeOnce ELSE 0 END,"
                + " 2) WHERE BSID = ?", bsid);
        exec("UPDATE bills SET OriTotal = (SELECT ifnull(sum(Amount), 0) FROM billlines l WHERE l.BSID = bills.BSID),"
                + " LastTotal = (SELECT ifnull(sum(Amount), 0) FROM billlines l WHERE l.BSID = bills.BSID AND"
                + " Present = 0) WHERE BSID = ?", bsid);
        exec("UPDATE TCB_Point SET LastTotal = (SELECT LastTotal FROM bills WHERE BSID = ?) WHERE cCode ="
                + " (SELECT PointCode FROM bills WHERE BSID = ?)", bsid, bsid);
    }

    /** Querybill BillType 0: the open bill of the table with its lines. */
    private void querybill(Element q, Element r) throws Exception {
        if (!text(q, "BillType").equals("0")) {
            typed("Querybill", q, r);
            return;
        }
        String bsid = bill(text(q, "PointCode"));
        String[] b = row("SELECT Remark, printf('%.2f', LastTotal), PeopQty, IsInnerPrice FROM bills WHERE BSID = ?", bsid);
        add(r, "BSID", bsid);
        add(r, "FullRemark", b[0]);
        add(r, "AllMoney", b[1]);
        add(r, "PeopQty", b[2]);
        add(r, "IsInnerPrice", b[3]);
        list(add(r, "ItemList", null), "Item", "SELECT ItemName AS Name, printf('%.2f', Price) AS Price, " + num("Qty")
                + " AS Count, printf('%.2f', Amount) AS AlMoney, MakeMethText AS cRequestText, CASE Present WHEN 1"
                + " THEN '赠送' ELSE '' END AS ProfMode, ServeWayName AS ServInfo, UnitName, SizeName, SizeID,"
                + " SMItemFlg FROM billlines WHERE BSID = ? ORDER BY SCID", bsid);
    }

    /** The other BillTypes of a command, answered by the class registered as the command name plus the type. */
    private void typed(String cmd, Element q, Element r) throws Exception {
        Command c = commands.get(cmd + text(q, "BillType"));
        if (c == null) throw new Refused("不支持的类型：" + cmd + " " + text(q, "BillType"));
        c.run(q, r);
    }

    /** LklPrintOrder: BillType 1 is the order slip of batch SSID of bill BSID. */
    private void lklPrintOrder(Element q, Element r) throws Exception {
        if (!text(q, "BillType").equals("1")) {
            typed("LklPrintOrder", q, r);
            return;
        }
        slip(r, one("SELECT SSID FROM batches WHERE SSID = ? AND BSID = ?", text(q, "SSID"), text(q, "BSID")));
    }

    /** LklPrintMode: the order slip of the last batch of the table's open bill. */
    private void lklPrintMode(Element q, Element r) throws Exception {
        slip(r, one("SELECT max(SSID) FROM batches WHERE BSID = ?", bill(text(q, "PointCode"))));
    }

    /** The order slip of a batch (P-order): TopInfo lines (the first is the title), Item lines, BottomInfo lines. */
    void slip(Element r, String ssid) throws Exception {
        String[] b = row("SELECT b.PointCode || '-' || ifnull(p.cName, ''), b.BSCode, b.PeopQty, ifnull(u.UserName,"
                + " t.UserCode), t.Time, t.Remark FROM batches t JOIN bills b ON b.BSID = t.BSID LEFT JOIN TCB_Point p"
                + " ON p.cCode = b.PointCode LEFT JOIN users u ON u.UserCode = t.UserCode WHERE t.SSID = ?", ssid);
        if (b == null) throw new Refused("点菜单不存在");
        for (String s : new String[]{"点菜单", "台位：" + b[0], "账单号：" + b[1], "人数：" + b[2], "服务员：" + b[3],
                "时间：" + b[4]}) add(r, "TopInfo", null).setAttribute("Content", s);
        list(r, "Item", "SELECT ItemName || CASE WHEN SizeName <> '' THEN '(' || SizeName || ')' ELSE '' END || CASE"
                + " Present WHEN 1 THEN '(赠)' ELSE '' END AS ItemName, " + num("Qty") + " AS CQty, ServeWayName AS"
                + " ServWayID, MakeMethText FROM billlines WHERE SSID = ? ORDER BY SCID", ssid);
        add(r, "BottomInfo", null).setAttribute("Content", "数量合计：" + one("SELECT " + num("sum(Qty)")
                + " FROM billlines WHERE SSID = ? AND SMItemFlg <> 2", ssid));
        if (!b[5].isEmpty()) add(r, "BottomInfo", null).setAttribute("Content", "备注：" + b[5]);
    }

    /** Sold-out and limited dishes (and sizes): Item@ItemId,ItemSizeId,IsItemLimit,ItemLimitCount,IsItemSellout. */
    private void orderParams(Element q, Element r) throws Exception {
        String cols = "iSaleLimitFlg AS IsItemLimit, " + num("mCurrSaleQty") + " AS ItemLimitCount, iSelloutFlg AS"
                + " IsItemSellout";
        list(add(r, "ItemList", null), "Item", "SELECT cItemID AS ItemId, '' AS ItemSizeId, " + cols + " FROM TCB_Item"
                + " WHERE iSaleLimitFlg = 1 OR iSelloutFlg = 1 UNION ALL SELECT cItemID, cSizeID, " + cols
                + " FROM TCB_ItemSize WHERE iSaleLimitFlg = 1 OR iSelloutFlg = 1");
    }

    private static final String RESERVE = "ifnull(v.PointCode || '-' || p.cName, '') AS Name, ifnull(p.cPointID, '')"
            + " AS PointID, v.PeopQty, v.Phone, v.RvMan, v.RvTime, v.RvNo, v.RvID";

    /** The pending reservations, those for the asked table selected. */
    private void getWuuReserve(Element q, Element r) throws Exception {
        list(add(r, "RVBills", null), "RVBill", "SELECT CASE WHEN v.PointCode = ?1 THEN 'True' ELSE 'False' END AS"
                + " \"Select\", CASE WHEN v.PointCode = ?1 THEN 'True' ELSE 'False' END AS RVBillSelect, " + RESERVE
                + ", v.OnlineSP, v.OnlineSPName FROM reserves v"
                + " LEFT JOIN TCB_Point p ON p.cCode = v.PointCode WHERE"
                + " v.State = 0 ORDER BY v.PointCode = ?1 DESC, v.RvTime", text(q, "PointCode"));
    }

    /** The pending reservations and online orders (BillList) and the time of the newest. */
    private void billList(Element q, Element r) throws Exception {
        add(r, "NewRvTime", one("SELECT ifnull(max(AddTime), '') FROM reserves"));
        list(add(r, "BillList", null), "Bill", "SELECT " + RESERVE + ", v.IsOnLinePay, v.FullMark, v.Type, v.BarCode"
                + " FROM reserves v LEFT JOIN TCB_Point p ON p.cCode = v.PointCode WHERE v.State = 0 ORDER BY v.RvTime");
    }

    /** Whether a pending reservation or online order came in after LastRvTime. */
    private void checkWuuOrder(Element q, Element r) throws Exception {
        String last = text(q, "LastRvTime");
        add(r, "NewRvTime", one("SELECT max(ifnull((SELECT max(AddTime) FROM reserves), ''), ?)", last));
        add(r, "HasNewRv", one("SELECT count(*) > 0 FROM reserves WHERE State = 0 AND AddTime > ?", last));
    }

    /** Whether a table's reservation is pending for today (Type 0) or within 30 minutes (Type 1). */
    private void checkWuuReserve(Element q, Element r) throws Exception {
        boolean soon = text(q, "Type").equals("1");
        add(r, "HasRvBill", one("SELECT count(*) > 0 FROM reserves WHERE State = 0 AND PointCode <> '' AND RvTime <"
                + " datetime('now', 'localtime', ?, ?)", soon ? "+30 minutes" : "start of day", soon ? "+0 days" : "+1 day"));
    }

    /** Audit: the logged-in user's settled payments since login, by pay way. */
    private void audit(Element q, Element r) throws Exception {
        String[] s = shift(q);
        add(r, "Msg", "查询成功");
        add(r, "POS", s[0]);
        add(r, "EmpName", s[1]);
        add(r, "OpenTime", s[2]);
        add(r, "SumPay", payWays(add(r, "SettlePayWayList", null), s));
    }

    /** PrintOrderParams: the same audit as print content (P-audit). */
    private void printOrderParams(Element q, Element r) throws Exception {
        String[] s = shift(q);
        for (String t : new String[]{"收银对账单", "POS：" + s[0], "员工：" + s[1], "登录时间：" + s[2], "打印时间："
                + one("SELECT datetime('now', 'localtime')")}) add(r, "TopInfo", null).setAttribute("Content", t);
        add(r, "BottomInfo", null).setAttribute("Content", "合计：" + payWays(r, s));
    }

    /** AuditParams (sent on leaving the app): ends the user's session on the device. */
    private void auditParams(Element q, Element r) throws Exception {
        exec("UPDATE devices SET UserCode = NULL WHERE DevCode = ?", shift(q)[0]);
        add(r, "Msg", "已退出");
    }

    /** DevCode, user name, login time and user code of the requesting device. */
    String[] shift(Element q) throws Exception {
        String user = user(q), id = q.getAttribute("DevID");
        return row("SELECT d.DevCode, ifnull(u.UserName, d.UserCode), ifnull(d.LoginTime, ''), d.UserCode FROM devices d"
                + " LEFT JOIN users u ON u.UserCode = d.UserCode WHERE d.UserCode = ? AND (d.DevID = ? OR ? = '' AND"
                + " d.DevCode = ?)", user, id, id, q.getAttribute("DevCode"));
    }

    /** Adds SettlePayWay@PayWayID,PayWayName,PayMoney of the shift's payments and returns their sum. */
    String payWays(Element parent, String[] shift) throws SQLException {
        String sql = " FROM payments WHERE UserCode = ? AND PayTime >= ?";
        list(parent, "SettlePayWay", "SELECT PayWayID, PayWayName, printf('%.2f', sum(PayMoney)) AS PayMoney" + sql
                + " GROUP BY PayWayID ORDER BY PayWayID", shift[3], shift[2]);
        return one("SELECT printf('%.2f', ifnull(sum(PayMoney), 0))" + sql, shift[3], shift[2]);
    }

    /** Checks an authorisation code (setting AuthNO). */
    void authorize(String no) throws SQLException, Refused {
        if (no.isEmpty()) throw new Refused("请输入授权码");
        if (!no.equals(get("AuthNO"))) throw new Refused("授权码错误");
    }

    // ---------------------------------------------------------------- hooks for tests (and other commands)

    /** Sets a table's state: 1 free, 2 open, 3 billed, 4 reserved, 5 locked, 6 prepaid. */
    public synchronized void setTableState(String pointCode, int state) throws SQLException {
        exec("UPDATE TCB_Point SET iCurrStateFlg = ? WHERE cCode = ?", state, pointCode);
    }

    /**
     * Marks a dish sold out or not, and limits it to the quantity left (null: no limit). OrderParams reports it;
     * AddOrder refuses a sold-out one and uses up the limit.
     */
    public synchronized void setItemLimit(String itemId, boolean soldOut, Double left) throws SQLException {
        exec("UPDATE TCB_Item SET iSelloutFlg = ?, iSaleLimitFlg = ?, mCurrSaleQty = ? WHERE cItemID = ?",
                soldOut ? 1 : 0, left == null ? 0 : 1, left == null ? 0 : left, itemId);
    }

    /**
     * Adds a pending reservation (pointCode "" for an online order not yet on a table; a free table becomes
     * reserved), rvTime as yyyy-MM-dd HH:mm:ss, type its source (0 phone, 1221, 1223, ...). Returns its RvID.
     */
    public synchronized String addReservation(String pointCode, String rvMan, String phone, int peopQty, String rvTime,
            int type, boolean onlinePay, String barCode) throws SQLException {
        exec("INSERT INTO reserves (PointCode, RvMan, Phone, PeopQty, RvTime, Type, IsOnLinePay, BarCode, AddTime)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))", pointCode, rvMan, phone, peopQty,
                rvTime, type, onlinePay ? 1 : 0, barCode);
        String id = one("SELECT last_insert_rowid()");
        exec("UPDATE reserves SET RvID = 'RV' || ?1, RvNo = strftime('%Y%m%d', 'now', 'localtime') || printf('%03d', ?1)"
                + " WHERE rowid = ?1", id);
        exec("UPDATE TCB_Point SET iCurrStateFlg = 4 WHERE cCode = ? AND iCurrStateFlg = 1", pointCode);
        return "RV" + id;
    }

    /** Records a payment of a settled bill by a user (what Audit sums). */
    public synchronized void recordPayment(String bsid, String payWayId, double money, String userCode)
            throws SQLException {
        exec("INSERT INTO payments (BSID, PayWayID, PayWayName, PayMoney, UserCode, PayTime) SELECT ?, cPayWayID,"
                + " cPayWayName, ?, ?, datetime('now', 'localtime') FROM TCB_PayWay_ALL WHERE cPayWayID = ?", bsid, money,
                userCode, payWayId);
    }

    // ---------------------------------------------------------------- helpers for commands

    /** A refusal: the reply gets Result="0" (or the code given), this Msg and its ErrorCode. */
    static class Refused extends Exception {
        /** The reply's Result: "0", or a code a screen tells apart (Settle's -2). */
        final String result;
        /** The reply's ErrorCode: "0", or a code a screen tells apart (405 asks for an auth code, 412 paid already). */
        String code = "0";

        Refused(String msg) {
            this(msg, "0");
        }

        Refused(String msg, String result) {
            super(msg);
            this.result = result;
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

    PreparedStatement prepare(String sql, Object... args) throws SQLException {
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

    /** The column labels, then every row of a query, all as text ("" for NULL). */
    List<String[]> table(String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(sql, args);
        try {
            ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            List<String[]> t = new ArrayList<String[]>();
            for (boolean head = true; head || rs.next(); head = false) {
                String[] v = new String[n];
                for (int i = 1; i <= n; i++)
                    v[i - 1] = head ? rs.getMetaData().getColumnLabel(i) : rs.getString(i) == null ? "" : rs.getString(i);
                t.add(v);
            }
            return t;
        } finally {
            ps.close();
        }
    }

    /** First row of a query ("" for NULL), null when there is none. */
    String[] row(String sql, Object... args) throws SQLException {
        List<String[]> t = table(sql, args);
        return t.size() > 1 ? t.get(1) : null;
    }

    /** One element per row of a query, its attributes named by the column labels. */
    void list(Element parent, String tag, String sql, Object... args) throws SQLException {
        List<String[]> t = table(sql, args);
        for (String[] v : t.subList(1, t.size())) {
            Element e = add(parent, tag, null);
            for (int i = 0; i < v.length; i++) e.setAttribute(t.get(0)[i], v[i]);
        }
    }

    static double dbl(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    /** A quantity as text without trailing zeros (2.50 -> 2.5); the SQL form formats a column. */
    static String num(double v) {
        return new java.math.BigDecimal(v).setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String num(String sqlExpression) {
        return "rtrim(rtrim(printf('%.3f', " + sqlExpression + "), '0'), '.')";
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
