/*
 * Stands in for the cloud CRM (the member-card server the app's member centre talks to over HTTP), which cannot be
 * had. A small working replacement: each call is a form POST to <base>/crm/<name> with `data` (the request JSON,
 * AES/ECB/PKCS5 with the merchant's key, URL-safe Base64) and `systype` (the merchant); the answer is JSON with
 * errorCode "200" or a refusal's errorCode and errorText. Operators with their rights, card kinds, pay ways, cards
 * with balance, points and coupons, charges, scan-code payments and consumptions live in its own SQLite tables.
 * Scan-code payments stay unpaid until a test's own call (markPaid) pays them. The POS stand-in starts it beside
 * itself and hands its address out in CrmLoginParams.
 */
package crmserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the member-card calls over HTTP: start binds a server whose handler passes each
 * /crm/<name> body to call and writes back the JSON that call returns, always with status 200.
 * call decodes the form, finds the merchant by systype, decrypts data into the request object,
 * runs the named handler inside one transaction and adds the success or refusal codes. Handlers
 * refuse by throwing Refused, which rolls back every update of that call. All database access goes
 * through the one connection and the prepare, exec, one, row, table and list helpers, with call,
 * merchant, markPaid and stop serialized on this server.
 */
public class CrmServer {
    private static final String UTF8 = "UTF-8";

    /**
     * Schema and seed rows, run only when the database file is new: one operator holding all three
     * rights, two card kinds, five pay ways, one card with balance 500 and 600 points, and three
     * coupons. The seeded Pwd is a lower-case MD5 hex text that queryCard and consume compare as
     * plain text with the password sent. Worked number: kind 01 has ScoreRule 10, so the seeded
     * card's 600 points show as scoreToMoney 60.
     */
    private static final String SQL = ""
            + "CREATE TABLE merchants (SysType TEXT PRIMARY KEY, AESKey TEXT, MCID TEXT, MCName TEXT);"
            + "CREATE TABLE operators (LoginCode TEXT PRIMARY KEY, LoginId TEXT, LoginName TEXT, SaleCard TEXT,"
            + " Recharge TEXT, Consume TEXT);"
            // ScoreRule: points worth one yuan; ScoreMoneyFlg 1: points may pay
            + "CREATE TABLE cardkinds (CardKindId TEXT PRIMARY KEY, KindName TEXT, ScoreRule REAL, ScoreMoneyFlg TEXT,"
            + " MaxTicketCount INTEGER);"
            + "CREATE TABLE payways (DictId TEXT PRIMARY KEY, DicName TEXT);"
            + "CREATE TABLE cards (CardNo TEXT PRIMARY KEY, CardKindId TEXT, Name TEXT, Mobile TEXT, Sex TEXT,"
            + " Birthday TEXT, IDCard TEXT, Pwd TEXT, Balance REAL DEFAULT 0, Score INTEGER DEFAULT 0, LoginId TEXT,"
            + " SaleTime TEXT);"
            + "CREATE TABLE tickets (TicketNo TEXT PRIMARY KEY, CardNo TEXT, TicketName TEXT, TicketMoney REAL,"
            + " LimitMoney REAL, BuyPrice REAL, KindID TEXT, BeginTime TEXT, EndTime TEXT, Used INTEGER DEFAULT 0);"
            // State: 0 pre-charged, 1 charged
            + "CREATE TABLE charges (SerialNo INTEGER PRIMARY KEY, CardNo TEXT, Money REAL, TrueMoney REAL, PayWay TEXT,"
            + " LoginId TEXT, PayId TEXT, State INTEGER DEFAULT 0, Time TEXT);"
            // State: 1 waiting, 0 paid, 2 closed (as trade_state)
            + "CREATE TABLE scanpays (OrderId TEXT PRIMARY KEY, PayTypeId TEXT, BarCode TEXT, Money REAL,"
            + " StoreId TEXT, State TEXT DEFAULT '1', TransactionId TEXT DEFAULT '', Time TEXT);"
            + "CREATE TABLE consumes (SerialNo INTEGER PRIMARY KEY, CardNo TEXT, TrueMoney REAL, Money REAL,"
            + " ScoreMoney REAL, Score INTEGER, TicketMoney REAL, Tickets TEXT, PaySerialNo TEXT, LoginId TEXT, Time TEXT);"
            + "INSERT INTO operators VALUES ('1001', 'cy01', '收银01', '1', '1', '1');"
            + "INSERT INTO cardkinds VALUES ('01', '普通卡', 10, '1', 2), ('02', '金卡', 5, '1', 3);"
            + "INSERT INTO payways VALUES ('10401', '现金'), ('10405', '银行卡'), ('10410', '支票'),"
            + " ('10420', '微信'), ('10425', '支付宝');"
            + "INSERT INTO cards (CardNo, CardKindId, Name, Mobile, Sex, Birthday, IDCard, Pwd, Balance, Score, LoginId,"
            + " SaleTime) VALUES ('8800000000000001', '01', '王先生', '13500000001', 'MALE', '1990-01-01', '',"
            + " '96e79218965eb72c92a549dd5a330112', 500, 600, 'cy01', '2026-01-01 10:00:00');"
            + "INSERT INTO tickets VALUES ('T001', '8800000000000001', '20元代金券', 20, 100, 0, 'Q1', '2026-01-01',"
            + " '2099-12-31', 0), ('T002', '8800000000000001', '满300减50', 50, 300, 0, 'Q2', '2026-01-01',"
            + " '2099-12-31', 0), ('T003', '8800000000000001', '10元代金券', 10, 0, 0, 'Q3', '2025-01-01',"
            + " '2025-12-31', 0);";

    /**
     * The only connection; requests never get their own, so its auto-commit state and
     * last_insert_rowid belong to whichever synchronized call holds the server's lock.
     */
    private final Connection db;
    private HttpServer http;
    private ExecutorService pool;

    private CrmServer(File dbFile) throws Exception {
        // Checked before connecting, because opening a SQLite connection creates the file, which
        // would otherwise look like an already seeded database.
        boolean fresh = !dbFile.exists();
        db = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        if (fresh) db.createStatement().executeUpdate(SQL);
    }

    /** Starts on that address (null = all interfaces) and port (0 = a free one); state kept in dbFile. */
    public static CrmServer start(InetAddress bindAddress, int port, File dbFile) throws Exception {
        // The database is opened, and seeded on first use, before any port is bound, so a bad file
        // fails start without leaving a listening server.
        CrmServer s = new CrmServer(dbFile);
        // A backlog of 0 asks for the system default.
        s.http = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        s.http.createContext("/crm/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    // substring(5) drops the "/crm/" prefix, so /crm/queryCard runs the call named
                    // queryCard. call turns every handler failure into JSON, so refusals still
                    // reach the client with HTTP status 200.
                    byte[] body = s.call(ex.getRequestURI().getPath().substring(5), read(ex.getRequestBody()))
                            .getBytes(UTF8);
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    // The length is known before writing; the JSON text is never empty, so it is
                    // never 0, which would mean a chunked body.
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                } finally {
                    // Closing in finally releases the exchange even when writing the body fails.
                    ex.close();
                }
            }
        });
        // Each exchange runs on a pooled thread, but call's lock still lets only one request touch
        // the database at a time.
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /**
     * Stops accepting at once (no delay for open exchanges), interrupts the pool's threads, then
     * closes the connection; a failing close is ignored.
     */
    public synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    public int getPort() {
        // The bound port, which is how a caller learns the free port picked when start was given
        // 0.
        return http.getAddress().getPort();
    }

    public Connection getConnection() {
        return db;
    }

    /** The merchant a POS hands out: requests with this systype are decrypted with this key. */
    public synchronized void merchant(String sysType, String aesKey, String mcId, String mcName) throws SQLException {
        // INSERT OR REPLACE keyed on SysType, so registering the same systype again swaps its key
        // and merchant id.
        exec("INSERT OR REPLACE INTO merchants VALUES (?, ?, ?, ?)", sysType, aesKey, mcId, mcName);
    }

    /** The customer pays a scan-code order (a test's own call): its status then answers paid. */
    public synchronized void markPaid(String orderId) throws SQLException {
        // The transaction id is "TX" plus the order id, e.g. order 3 becomes TX3; an unknown order
        // id updates no row and raises nothing.
        exec("UPDATE scanpays SET State = '0', TransactionId = ? WHERE OrderId = ?", "TX" + orderId, orderId);
    }

    // ---------------------------------------------------------------- requests

    /** A refusal: errorCode 400 and this text. */
    static class Refused extends Exception {
        /**
         * The errorCode text sent back, e.g. "400", "401" or "404".
         */
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }

        Refused(String msg) {
            this("400", msg);
        }
    }

    /**
     * Runs one named call for the raw form body and always returns a JSON text, never throws:
     * success carries the handler's fields plus returnCode 1 and errorCode 200, failure only
     * returnCode 0, errorCode and errorText.
     */
    synchronized String call(String name, byte[] form) {
        JsonObject r = new JsonObject();
        try {
            Map<String, String> f = new HashMap<String, String>();
            for (String pair : new String(form, UTF8).split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty name are skipped, and a name given twice
                // keeps its last value.
                if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), UTF8), URLDecoder.decode(pair.substring(eq + 1), UTF8));
            }
            // String.valueOf turns a missing systype into the text "null", which is then looked up
            // like any other merchant and normally refused with 401.
            String[] m = row("SELECT AESKey, MCID FROM merchants WHERE SysType = ?", String.valueOf(f.get("systype")));
            if (m == null) throw new Refused("401", "商户标识错误");
            JsonObject q;
            try {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // The stored key is URL-safe Base64; its '-' and '_' are mapped back to the
                // standard alphabet for the MIME decoder, while the data field is decoded with the
                // URL-safe decoder as sent.
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getMimeDecoder().decode(m[0].replace('-', '+').replace('_', '/')), "AES"));
                q = new JsonParser().parse(new String(c.doFinal(Base64.getUrlDecoder().decode(String.valueOf(f.get("data")))), UTF8))
                        .getAsJsonObject();
            } catch (Exception e) {
                // Any failure here, whether a bad key, wrong padding or a body that is not a JSON
                // object, becomes the same 401 refusal.
                throw new Refused("401", "解密失败，请检查注册码");
            }
            // Auto-commit is turned off only now, so every update a handler makes commits together
            // at the end or rolls back together on a refusal.
            db.setAutoCommit(false);
            switch (name) {
                case "crmInfo": crmInfo(q, r, m[1]); break;
                case "saleCard": saleCard(q, r); break;
                case "queryCard": queryCard(q, r); break;
                case "queryCardByMobile": queryCardByMobile(q, r); break;
                case "preCharge": preCharge(q, r, m[1]); break;
                case "realCharge": realCharge(q, r); break;
                case "scanCodePay": scanCodePay(q, r); break;
                case "scanCodeStatus": scanCodeStatus(q, r); break;
                case "consume": consume(q, r); break;
                case "workCount": workCount(q, r); break;
                default: throw new Refused("404", "接口不存在：" + name);
            }
            db.commit();
            // Added after the handler's fields, so these three keys are always present on success.
            r.addProperty("returnCode", "1");
            r.addProperty("errorCode", "200");
            r.addProperty("errorText", "success");
        } catch (Exception e) {
            try {
                // Only rolls back when the handler stage was reached; a merchant or decryption
                // failure happened with auto-commit still on and changed nothing.
                if (!db.getAutoCommit()) db.rollback();
            } catch (SQLException ignored) {
            }
            // A fresh object drops any fields the handler had already added; an exception other
            // than Refused is answered as 500 with its text.
            r = new JsonObject();
            r.addProperty("returnCode", "0");
            r.addProperty("errorCode", e instanceof Refused ? ((Refused) e).code : "500");
            r.addProperty("errorText", e instanceof Refused ? e.getMessage() : "服务器错误：" + e);
        } finally {
            try {
                // Restored so that merchant and markPaid, which run outside call, commit each
                // statement at once.
                db.setAutoCommit(true);
            } catch (SQLException ignored) {
            }
        }
        return new Gson().toJson(r);
    }

    /**
     * Adds one list per entry of searchType, so a request may ask for several; an unknown entry
     * refuses the whole call, and a missing searchType array fails with a null pointer, answered
     * as 500.
     */
    private void crmInfo(JsonObject q, JsonObject r, String mcId) throws Exception {
        r.addProperty("shopcode", mcId);
        for (JsonElement t : q.getAsJsonArray("searchType")) {
            switch (t.getAsString()) {
                case "LOGININFOLIST":
                    JsonArray logins = new JsonArray();
                    for (String[] o : table("SELECT LoginCode, LoginId, LoginName, SaleCard, Recharge, Consume FROM operators")) {
                        // The three rights are passed on as stored, "1" meaning granted.
                        JsonObject auth = obj("saleCard", o[3], "recharge", o[4], "consume", o[5]);
                        JsonObject e = obj("loginCode", o[0], "loginId", o[1], "loginName", o[2]);
                        e.add("operationAuths", auth);
                        logins.add(e);
                    }
                    r.add("loginInfoList", logins);
                    break;
                case "PAYWAYLIST":
                    r.add("shopPayWayList", list("SELECT DictId AS dictId, DicName AS dicName FROM payways ORDER BY DictId"));
                    break;
                case "CARDTYPE":
                    r.add("cardtype", list("SELECT CardKindId AS cardKindId, KindName AS kindName FROM cardkinds ORDER BY CardKindId"));
                    break;
                default:
                    throw new Refused("不支持的查询类型：" + t.getAsString());
            }
        }
    }

    /** The operator of that login id, refused without the right named by that column. */
    private void right(String loginId, String column, String what) throws Exception {
        // The column name is put into the SQL text; the callers here pass only SaleCard, Recharge
        // or Consume.
        String[] o = row("SELECT " + column + " FROM operators WHERE LoginId = ?", loginId);
        if (o == null) throw new Refused("操作员不存在：" + loginId);
        if (!"1".equals(o[0])) throw new Refused("操作员没有" + what + "权限");
    }

    private void saleCard(JsonObject q, JsonObject r) throws Exception {
        right(s(q, "loginID"), "SaleCard", "开卡");
        if (s(q, "mobile").isEmpty() || s(q, "name").isEmpty()) throw new Refused("请输入手机号和姓名");
        String kind = s(q, "cardKindID");
        String cardNo = s(q, "cardNo");
        // comeType 1 lets the server number the card: "88", the kind id, then the card count plus
        // one in 12 digits; with kind 01 and one card present this gives 8801000000000002, raised
        // by one until it is unused.
        if ("1".equals(s(q, "comeType"))) {
            if (one("SELECT KindName FROM cardkinds WHERE CardKindId = ?", kind) == null) throw new Refused("卡类型不存在");
            cardNo = "88" + kind + String.format("%012d", Long.parseLong(one("SELECT count(*) + 1 FROM cards")));
            while (one("SELECT CardNo FROM cards WHERE CardNo = ?", cardNo) != null) cardNo = String.valueOf(Long.parseLong(cardNo) + 1);
        } else {
            if (cardNo.isEmpty()) throw new Refused("请输入卡号");
            if (one("SELECT CardNo FROM cards WHERE CardNo = ?", cardNo) != null) throw new Refused("卡号" + cardNo + "已开通");
            // With no kind given, the card gets the smallest kind id present.
            if (kind.isEmpty()) kind = one("SELECT min(CardKindId) FROM cardkinds");
        }
        // Without a password the card gets the MD5 hex of 111111; a given one is stored as sent,
        // and either is returned as cardpwd.
        String pwd = s(q, "pwd").isEmpty() ? md5("111111") : s(q, "pwd");
        exec("INSERT INTO cards (CardNo, CardKindId, Name, Mobile, Sex, Birthday, IDCard, Pwd, LoginId, SaleTime)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", cardNo, kind, s(q, "name"), s(q, "mobile"), s(q, "sex"),
                s(q, "birthday"), s(q, "IDCard"), pwd, s(q, "loginID"), now());
        r.addProperty("cardno", cardNo);
        r.addProperty("cardpwd", pwd);
    }

    private String[] card(String cardNo) throws Exception {
        // Columns by index: 0 number, 1 kind name, 2 mobile, 3 name, 4 sex, 5 balance, 6 points, 7
        // ScoreRule, 8 ScoreMoneyFlg, 9 MaxTicketCount, 10 password, 11 birthday. The inner join
        // means a card whose kind is missing counts as not found.
        String[] c = row("SELECT c.CardNo, k.KindName, c.Mobile, c.Name, c.Sex, c.Balance, c.Score, k.ScoreRule,"
                + " k.ScoreMoneyFlg, k.MaxTicketCount, c.Pwd, c.Birthday FROM cards c JOIN cardkinds k"
                + " ON k.CardKindId = c.CardKindId WHERE c.CardNo = ?", cardNo);
        if (c == null) throw new Refused("会员卡不存在：" + cardNo);
        return c;
    }

    private void queryCard(JsonObject q, JsonObject r) throws Exception {
        String[] c = card(s(q, "cardno"));
        // needpwd NOTNEED skips the check; otherwise the password must match the stored text
        // exactly.
        if (!"NOTNEED".equals(s(q, "needpwd")) && !c[10].equals(s(q, "cardpwd"))) throw new Refused("密码错误");
        JsonObject d = obj("cardNo", c[0], "kindName", c[1], "mobile", c[2], "name", c[3], "sex", c[4],
                "balanceMoney", num(c[5]), "cardScore", c[6], "birthday", c[11], "scoreRule", num(c[7]),
                "scoreMoneyFlg", c[8], "maxTicketCount", c[9],
                "scoreToMoney", String.valueOf((long) (Double.parseDouble(c[6]) / Double.parseDouble(c[7]))));
        // Only Used and EndTime decide validity; EndTime is compared as date text with today, so a
        // coupon stays valid through its end day.
        String valid = "Used = 0 AND EndTime >= date('now', 'localtime')";
        String cols = "SELECT TicketNo AS ticketNo, TicketName AS ticketName, " + numSql("TicketMoney") + " AS ticketMoney,"
                + " BeginTime AS ticketBeginTime, EndTime AS ticketEndTime, CASE WHEN " + valid + " THEN '1' ELSE '0' END"
                + " AS iUseFlg, " + numSql("BuyPrice") + " AS buyPrice, KindID AS kindID, " + numSql("LimitMoney")
                + " AS limitMoney FROM tickets WHERE CardNo = ? AND ";
        JsonArray ok = list(cols + valid + " ORDER BY TicketNo", c[0]);
        // The two queries split the card's coupons between them, so ticketNums always equals their
        // sum.
        JsonArray not = list(cols + "NOT (" + valid + ") ORDER BY TicketNo", c[0]);
        d.add("ticketValidInfo", ok);
        d.add("ticketInvalidInfo", not);
        d.addProperty("ticketValidNums", String.valueOf(ok.size()));
        d.addProperty("ticketInvalidNums", String.valueOf(not.size()));
        d.addProperty("ticketNums", String.valueOf(ok.size() + not.size()));
        JsonArray cards = new JsonArray();
        cards.add(d);
        r.add("cardInfoList", cards);
    }

    private void queryCardByMobile(JsonObject q, JsonObject r) throws Exception {
        // The request's openId is matched against the card's mobile number.
        r.add("cardsimInfo", list("SELECT c.CardNo AS cardNo, k.KindName AS kindName, c.Mobile AS mobile, c.Name AS name,"
                + " c.Sex AS sex FROM cards c JOIN cardkinds k ON k.CardKindId = c.CardKindId WHERE c.Mobile = ?"
                + " ORDER BY c.CardNo", s(q, "openId")));
    }

    /**
     * A missing field reads as "", which fails to parse and becomes a refusal naming the bad text
     * instead of a 500.
     */
    private double money(JsonObject q, String name) throws Refused {
        try {
            return Double.parseDouble(s(q, name));
        } catch (NumberFormatException e) {
            throw new Refused("金额错误：" + s(q, name));
        }
    }

    private void preCharge(JsonObject q, JsonObject r, String mcId) throws Exception {
        // The operator's login id arrives in rechargeareaContent; it must have the Recharge right,
        // and the card and pay way must exist.
        right(s(q, "rechargeareaContent"), "Recharge", "充值");
        card(s(q, "cardNo"));
        if (one("SELECT DictId FROM payways WHERE DictId = ?", s(q, "payWay")) == null) throw new Refused("支付方式不存在");
        double money = money(q, "money");
        if (money <= 0) throw new Refused("充值金额必须大于0");
        // The charge starts in State 0 and changes no balance; realCharge completes it later.
        exec("INSERT INTO charges (CardNo, Money, TrueMoney, PayWay, LoginId, Time) VALUES (?, ?, ?, ?, ?, ?)",
                s(q, "cardNo"), money, money(q, "trueMoney"), s(q, "payWay"), s(q, "rechargeareaContent"), now());
        // last_insert_rowid is per connection, and calls are serialized, so this is the SerialNo
        // of the insert just made.
        r.addProperty("serino", one("SELECT last_insert_rowid()"));
        r.addProperty("mcId", mcId);
        r.addProperty("operationMoney", num(money));
    }

    private void realCharge(JsonObject q, JsonObject r) throws Exception {
        String[] c = row("SELECT CardNo, Money, PayWay, State FROM charges WHERE SerialNo = ?", s(q, "serialNo"));
        if (c == null) throw new Refused("充值单不存在：" + s(q, "serialNo"));
        if (!"0".equals(c[3])) throw new Refused("充值单已完成");
        // state 0 in the request means the payment succeeded; any other value refuses without
        // touching the charge.
        if (!"0".equals(s(q, "state"))) throw new Refused("支付未成功");
        // For pay ways 10420 and 10425 the scan-code order with the charge's serial number must
        // already be paid; a missing order gives null and is refused too.
        if ((c[2].equals("10420") || c[2].equals("10425"))
                && !"0".equals(one("SELECT State FROM scanpays WHERE OrderId = ?", s(q, "serialNo")))) {
            throw new Refused("顾客尚未支付");
        }
        exec("UPDATE charges SET State = 1, PayId = ? WHERE SerialNo = ?", s(q, "payId"), s(q, "serialNo"));
        // The balance grows by Money, not TrueMoney; with the seeded 500 and a charge of 100,
        // leftMoney is 600.
        exec("UPDATE cards SET Balance = Balance + ? WHERE CardNo = ?", Double.parseDouble(c[1]), c[0]);
        r.addProperty("leftMoney", num(one("SELECT Balance FROM cards WHERE CardNo = ?", c[0])));
        r.addProperty("operationMoney", num(c[1]));
    }

    private void scanCodePay(JsonObject q, JsonObject r) throws Exception {
        // The order id must be the serial number of a charge that is still open.
        String[] c = row("SELECT Money FROM charges WHERE SerialNo = ? AND State = 0", s(q, "orderid"));
        if (c == null) throw new Refused("订单不存在：" + s(q, "orderid"));
        if (s(q, "barCode").isEmpty()) throw new Refused("请扫描付款码");
        // INSERT OR REPLACE rewrites the whole row, so State and TransactionId fall back to their
        // defaults: scanning again after markPaid makes the order unpaid.
        exec("INSERT OR REPLACE INTO scanpays (OrderId, PayTypeId, BarCode, Money, StoreId, Time) VALUES (?, ?, ?, ?, ?, ?)",
                s(q, "orderid"), s(q, "paytypeid"), s(q, "barCode"), money(q, "money"), s(q, "storeid"), now());
        r.addProperty("data", s(q, "orderid"));
    }

    private void scanCodeStatus(JsonObject q, JsonObject r) throws Exception {
        String[] p = row("SELECT State, " + numSql("Money") + ", TransactionId, Time FROM scanpays WHERE OrderId = ?",
                s(q, "orderid"));
        if (p == null) throw new Refused("订单不存在：" + s(q, "orderid"));
        // trade_state is the stored State as is, "0" paid and "1" waiting.
        r.add("data", obj("trade_state", p[0], "total_money", p[1], "transaction_id", p[2], "time_end", p[3],
                "ret_code", "0", "ret_msg", p[0].equals("0") ? "支付成功" : "等待支付"));
    }

    private void consume(JsonObject q, JsonObject r) throws Exception {
        String operator = s(q, "operationeareaContent");
        // The operator arrives in operationeareaContent and needs the Consume right; unlike
        // queryCard, the card password is always checked.
        right(operator, "Consume", "消费");
        String[] c = card(s(q, "cardNo"));
        if (!c[10].equals(s(q, "cardPwd"))) throw new Refused("密码错误");
        double trueMoney = money(q, "trueMoney");
        double pay = money(q, "money");
        double scoreMoney = s(q, "moneyforscore").isEmpty() ? 0 : money(q, "moneyforscore");
        if (pay < 0 || scoreMoney < 0) throw new Refused("金额错误");
        // The 1e-6 allowance lets a payment equal to the balance pass despite binary rounding of
        // the parsed amounts.
        if (pay > Double.parseDouble(c[5]) + 1e-6) throw new Refused("余额不足");
        // Points used are the money covered by points times the kind's ScoreRule, rounded: 5 yuan
        // at rule 10 costs 50 points.
        int score = (int) Math.round(scoreMoney * Double.parseDouble(c[7]));
        if (scoreMoney > 0 && !"1".equals(c[8])) throw new Refused("该卡不能用积分抵扣");
        if (score > Integer.parseInt(c[6])) throw new Refused("积分不足");
        double ticketMoney = 0;
        String tickets = s(q, "ticketNoLst");
        String[] nos = tickets.isEmpty() ? new String[0] : tickets.split(",");
        // The number of coupons is capped per card kind, e.g. 2 for kind 01; split drops a
        // trailing comma, but an empty entry between commas is looked up and refused.
        if (nos.length > Integer.parseInt(c[9])) throw new Refused("代金券最多使用" + c[9] + "张");
        for (String no : nos) {
            String[] t = row("SELECT TicketMoney, LimitMoney FROM tickets WHERE TicketNo = ? AND CardNo = ? AND Used = 0"
                    + " AND EndTime >= date('now', 'localtime')", no, c[0]);
            if (t == null) throw new Refused("代金券不可用：" + no);
            // trueMoney must reach the coupon's LimitMoney, e.g. at least 300 for the seeded T002.
            if (trueMoney < Double.parseDouble(t[1])) throw new Refused("消费金额不满足代金券" + no + "的使用条件");
            ticketMoney += Double.parseDouble(t[0]);
            // Marked used inside this transaction, so the same coupon listed twice is not found
            // the second time and the whole call rolls back.
            exec("UPDATE tickets SET Used = 1 WHERE TicketNo = ?", no);
        }
        // Only the paid amount leaves the balance; coupon money is just recorded in the
        // consumption.
        exec("UPDATE cards SET Balance = Balance - ?, Score = Score - ? WHERE CardNo = ?", pay, score, c[0]);
        exec("INSERT INTO consumes (CardNo, TrueMoney, Money, ScoreMoney, Score, TicketMoney, Tickets, PaySerialNo,"
                + " LoginId, Time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", c[0], trueMoney, pay, scoreMoney, score,
                ticketMoney, tickets, s(q, "paySerialNo"), operator, now());
        String[] left = row("SELECT Balance, Score FROM cards WHERE CardNo = ?", c[0]);
        r.addProperty("serialNo", one("SELECT last_insert_rowid()"));
        // operationId echoes the client's paySerialNo, while serialNo is the consumption's own row
        // id.
        r.addProperty("operationId", s(q, "paySerialNo"));
        r.addProperty("leftMoney", num(left[0]));
        r.addProperty("leftScore", left[1]);
    }

    /** The operator's figures since beginTime: cards sold, charges (with each pay way) and consumptions. */
    private void workCount(JsonObject q, JsonObject r) throws Exception {
        // Needs only an existing operator, no right. beginTime is compared as text with stored
        // times, so it must use the same date-time format; an empty one counts everything.
        String op = s(q, "loginId");
        String from = s(q, "beginTime");
        if (one("SELECT LoginId FROM operators WHERE LoginId = ?", op) == null) throw new Refused("操作员不存在：" + op);
        // Only completed charges (State 1) are counted.
        String[] ch = row("SELECT count(*), " + numSql("ifnull(sum(Money), 0)") + ", " + numSql("ifnull(sum(TrueMoney), 0)")
                + " FROM charges WHERE State = 1 AND LoginId = ? AND Time >= ?", op, from);
        String[] co = row("SELECT count(*), " + numSql("ifnull(sum(TrueMoney), 0)") + ", " + numSql("ifnull(sum(Money), 0)")
                + ", " + numSql("ifnull(sum(ScoreMoney), 0)") + ", ifnull(sum(Score), 0), " + numSql("ifnull(sum(TicketMoney), 0)")
                + " FROM consumes WHERE LoginId = ? AND Time >= ?", op, from);
        JsonObject d = obj("saleCardCount", one("SELECT count(*) FROM cards WHERE LoginId = ? AND SaleTime >= ?", op, from),
                "chargeCount", ch[0], "chargeMoney", ch[1], "realChargeMoney", ch[2], "consumeTime", co[0],
                "billMoney", co[1], "realMoney", co[2], "exchangeMoney", co[3], "useScore", co[4], "ticketMoney", co[5]);
        // The inner join leaves out charges whose pay way is not in payways.
        d.add("chargePay", list("SELECT p.DictId AS id, p.DicName AS name, count(*) AS sumCount, " + numSql("sum(c.Money)")
                + " AS sumMoney FROM charges c JOIN payways p ON p.DictId = c.PayWay WHERE c.State = 1 AND c.LoginId = ?"
                + " AND c.Time >= ? GROUP BY p.DictId ORDER BY p.DictId", op, from));
        r.add("data", d);
    }

    // ---------------------------------------------------------------- helpers

    private static String s(JsonObject q, String name) {
        JsonElement e = q.get(name);
        // A missing field and a JSON null both read as "", which the handlers treat as not given.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate name and value; an odd count fails on the last name.
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    private static String now() {
        // Local time in a form whose text order matches time order, which workCount's Time >= ?
        // comparisons rely on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lower-case hex digits per byte, giving 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** Money as text without trailing zeros (120.50 -> 120.5). */
    private static String num(double v) {
        // Rounds the double's exact binary value half up to cents; toPlainString keeps 100 as
        // "100" after stripTrailingZeros, where toString would give "1E+2".
        return new java.math.BigDecimal(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String num(String v) {
        return num(Double.parseDouble(v));
    }

    private static String numSql(String expression) {
        // The SQL twin of num: printf gives two decimals, then trailing zeros and a bare dot are
        // cut, so 120.50 becomes 120.5 and 100.00 becomes 100.
        return "rtrim(rtrim(printf('%.2f', " + expression + "), '0'), '.')";
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        // JDBC parameters count from 1.
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    private int exec(String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(sql, args);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private String one(String sql, Object... args) throws SQLException {
        String[] r = row(sql, args);
        // null only means no row; a NULL column already came back as "" from table, so callers
        // test for null to mean not found.
        return r == null ? null : r[0];
    }

    private String[] row(String sql, Object... args) throws SQLException {
        java.util.List<String[]> t = table(sql, args);
        return t.isEmpty() ? null : t.get(0);
    }

    /** Every row of a query, all as text ("" for NULL). */
    private java.util.List<String[]> table(String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(sql, args);
        try {
            // The result set is closed with its statement in finally.
            ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            java.util.List<String[]> t = new java.util.ArrayList<String[]>();
            while (rs.next()) {
                String[] v = new String[n];
                for (int i = 1; i <= n; i++) v[i - 1] = rs.getString(i) == null ? "" : rs.getString(i);
                t.add(v);
            }
            return t;
        } finally {
            ps.close();
        }
    }

    /** One JSON object per row, keyed by the column labels. */
    private JsonArray list(String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(sql, args);
        try {
            ResultSet rs = ps.executeQuery();
            JsonArray a = new JsonArray();
            while (rs.next()) {
                JsonObject o = new JsonObject();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Column labels, so the AS aliases in the queries become the JSON keys.
                    o.addProperty(rs.getMetaData().getColumnLabel(i), rs.getString(i) == null ? "" : rs.getString(i));
                }
                a.add(o);
            }
            return a;
        } finally {
            ps.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream ends, where read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
