/*
 * Part of the stand-in for the restaurant's POS back end (see PosServer): scan-code payment. PayBarCode asks the
 * online-payment provider for a code the customer scans (PayUrl) or charges the code scanned from the customer's
 * phone; GetPayState reports that payment. From server version 10 the bill is pre-settled first (PreSettle) and the
 * server settles it itself once the payment is in (GetSettleState, ManualPay, EnforceSettle, CancelPreSettle). The
 * provider is a billing service that cannot be had: here a payment stays unpaid until a test's own call marks it paid
 * (markPaid).
 */
package posserver;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ScanPayDesk {
    private final PosServer server;

    ScanPayDesk(PosServer server) throws Exception {
        this.server = server;
        server.getConnection().createStatement().executeUpdate(""
                // a bill's scan-code payments: Status 0 waiting, 1 paid, 3 cancelled
                + "CREATE TABLE IF NOT EXISTS scanpays (PayID INTEGER PRIMARY KEY, BSID INTEGER, PointCode TEXT,"
                + " PayWayID TEXT, Amount REAL, BarCode TEXT, Status INTEGER DEFAULT 0, Time TEXT);"
                // a bill pre-settled for a scan-code payment: the PreSettle request, settled as it stands once paid
                + "CREATE TABLE IF NOT EXISTS presettles (BSID INTEGER PRIMARY KEY, PointCode TEXT, Request TEXT,"
                + " Time TEXT);");
        server.answer("PayBarCode", this::payBarCode);
        server.answer("GetPayState", this::getPayState);
        server.answer("PreSettle", this::preSettle);
        server.answer("GetSettleState", this::getSettleState);
        server.answer("ManualPay", this::manualPay);
        server.answer("EnforceSettle", this::enforceSettle);
        server.answer("CancelPreSettle", this::cancelPreSettle);
    }

    /** A refusal whose reply carries an ErrorCode the screens tell apart (405 auth code, 412 paid already). */
    private static PosServer.Refused coded(String msg, String code) {
        PosServer.Refused e = new PosServer.Refused(msg);
        e.code = code;
        return e;
    }

    /**
     * PayBarCode: a payment of Pay by the pay way for the table's open bill (it replaces a waiting one). With no
     * BarCode the reply gives the code to show the customer (PayUrl) and a tip; with one the customer's code is
     * charged. Either way it is unpaid until marked paid.
     */
    private void payBarCode(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), way = PosServer.text(q, "PayWayID");
        String bsid = server.bill(pc);
        String name = server.one("SELECT cPayWayName FROM TCB_PayWay WHERE cPayWayID = ?", way);
        if (name == null) throw new PosServer.Refused("支付方式不存在：" + way);
        double pay = PosServer.dbl(PosServer.text(q, "Pay"));
        if (pay <= 0) throw new PosServer.Refused("支付金额必须大于0");
        String code = PosServer.text(q, "BarCode");
        server.exec("UPDATE scanpays SET Status = 3 WHERE BSID = ? AND Status = 0", bsid);
        server.exec("INSERT INTO scanpays (BSID, PointCode, PayWayID, Amount, BarCode, Time) VALUES (?, ?, ?, ?, ?,"
                + " datetime('now', 'localtime'))", bsid, pc, way, pay, code);
        if (code.isEmpty()) {
            PosServer.add(r, "PayUrl", "PAY" + server.one("SELECT BSCode FROM bills WHERE BSID = ?", bsid) + "-"
                    + server.one("SELECT last_insert_rowid()"));
            PosServer.add(r, "Pay2DBarTip", "请顾客使用" + name + "扫码支付" + PosServer.num(pay) + "元");
        }
        PosServer.add(r, "Msg", code.isEmpty() ? "请顾客扫码支付" : "已提交支付，等待顾客确认");
    }

    /** GetPayState: the last payment by the pay way of the bill BSCode: PayStatus 1 paid, else 0. */
    private void getPayState(Element q, Element r) throws Exception {
        String s = server.one("SELECT p.Status FROM scanpays p JOIN bills b ON b.BSID = p.BSID WHERE b.BSCode = ? AND"
                + " p.PayWayID = ? ORDER BY p.PayID DESC LIMIT 1", PosServer.text(q, "BSCode"), PosServer.text(q, "PayWayID"));
        if (s == null) throw new PosServer.Refused("账单没有扫码支付");
        PosServer.add(r, "PayStatus", s.equals("1") ? "1" : "0");
        PosServer.add(r, "Msg", s.equals("1") ? "支付成功" : s.equals("3") ? "支付已取消" : "等待顾客支付");
    }

    /**
     * PreSettle: the open bill BSID of the table is to be settled with the pay ways given, the last one paid online.
     * 412 when its payment is in already (the bill is settled or being settled).
     */
    private void preSettle(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID"), pc = PosServer.text(q, "PointCode");
        paidAlready(bsid);
        if (!bsid.equals(server.bill(pc))) throw new PosServer.Refused("账单已变更，请重新结算");
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(q), new StreamResult(w));
        server.exec("INSERT OR REPLACE INTO presettles (BSID, PointCode, Request, Time) VALUES (?, ?, ?, datetime('now',"
                + " 'localtime'))", bsid, pc, w.toString());
        PosServer.add(r, "Msg", "预结成功");
    }

    /** Refuses with 412 when the bill is settled or its payment is in. */
    private void paidAlready(String bsid) throws Exception {
        if ("2".equals(server.one("SELECT State FROM bills WHERE BSID = ?", bsid))
                || server.one("SELECT PayID FROM scanpays WHERE BSID = ? AND Status = 1", bsid) != null)
            throw coded("顾客已支付，账单正在结算", "412");
    }

    /** GetSettleState: IsSettled 1 once the bill is settled. */
    private void getSettleState(Element q, Element r) throws Exception {
        String state = server.one("SELECT State FROM bills WHERE BSID = ?", PosServer.text(q, "BSID"));
        if (state == null) throw new PosServer.Refused("账单不存在");
        PosServer.add(r, "IsSettled", state.equals("2") ? "1" : "0");
        PosServer.add(r, "Msg", state.equals("2") ? "结算成功" : "等待顾客支付");
    }

    /** ManualPay: the waiter checks the payment now: settled once it is paid, else refused. */
    private void manualPay(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID");
        if ("2".equals(server.one("SELECT State FROM bills WHERE BSID = ?", bsid))) {
            PosServer.add(r, "Msg", "结算成功");
            return;
        }
        if (server.one("SELECT PayID FROM scanpays WHERE BSID = ? AND PayWayID = ? AND Status = 1", bsid,
                PosServer.text(q, "PayWayID")) == null) throw new PosServer.Refused("顾客尚未支付，请稍后再查");
        settle(server, bsid, r);
    }

    /**
     * EnforceSettle: settles the pre-settled bill without the payment, on an authorisation code (none: 405).
     * A waiting payment is cancelled.
     */
    private void enforceSettle(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID");
        if (PosServer.text(q, "AuthNo").isEmpty()) throw coded("请输入授权码", "405");
        server.authorize(PosServer.text(q, "AuthNo"));
        if ("2".equals(server.one("SELECT State FROM bills WHERE BSID = ?", bsid))) {
            PosServer.add(r, "Msg", "结算成功");
            return;
        }
        server.exec("UPDATE scanpays SET Status = 3 WHERE BSID = ? AND Status = 0", bsid);
        settle(server, bsid, r);
    }

    /** CancelPreSettle: the bill stays open and its waiting payment is cancelled; 412 when it is paid already. */
    private void cancelPreSettle(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID");
        paidAlready(bsid);
        server.exec("UPDATE scanpays SET Status = 3 WHERE BSID = ? AND Status = 0", bsid);
        server.exec("DELETE FROM presettles WHERE BSID = ?", bsid);
        PosServer.add(r, "Msg", "已取消支付");
    }

    /** Settles a pre-settled bill: its PreSettle request goes through the server's Settle as it stands. */
    private static void settle(PosServer server, String bsid, Element r) throws Exception {
        String request = server.one("SELECT Request FROM presettles WHERE BSID = ?", bsid);
        if (request == null) throw new PosServer.Refused("账单未预结");
        Element q = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(request))).getDocumentElement();
        q.setAttribute("CMD", "Settle");
        server.commands.get("Settle").run(q, r);
        server.exec("DELETE FROM presettles WHERE BSID = ?", bsid);
    }

    /**
     * For tests: the customer has paid the table's waiting scan-code payment. A bill pre-settled for it is settled
     * at once, and then the devices logged in get a settlement message for the table. False when nothing is waiting.
     */
    public static boolean markPaid(PosServer server, String pointCode) throws Exception {
        List<String[]> devices;
        synchronized (server) {
            String[] p = server.row("SELECT PayID, BSID FROM scanpays WHERE PointCode = ? AND Status = 0", pointCode);
            if (p == null) return false;
            Connection db = server.getConnection();
            db.setAutoCommit(false);
            try {
                server.exec("UPDATE scanpays SET Status = 1 WHERE PayID = ?", p[0]);
                boolean pre = server.one("SELECT BSID FROM presettles WHERE BSID = ?", p[1]) != null;
                if (pre) settle(server, p[1], DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                        .createElement("Response"));
                db.commit();
                if (!pre) return true;
                devices = server.table("SELECT DevID FROM devices WHERE UserCode IS NOT NULL");
            } catch (Exception e) {
                db.rollback();
                throw e;
            } finally {
                db.setAutoCommit(true);
            }
        }
        for (String[] dev : devices.subList(1, devices.size())) server.push.push(dev[0], pointCode, pointCode + ".wav");
        return true;
    }
}
