/*
 * Stands in for the POS back end's answers to the commands only the older pay screens send (server/Mob_Pay_List and
 * Mob_Pay_Online): the table's online payment (ZZMD locks the table for one online pay way, PSPayInfo gives the
 * amount and the code to scan, CXKW reports its state, CXMD ends it). Like any online payment here it stays unpaid
 * until a test's own call marks it paid (markOnlinePaid), which settles the bill and frees the table.
 */
package posserver;

import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

public class OldPayDesk {
    private final PosServer server;

    OldPayDesk(PosServer server) throws Exception {
        this.server = server;
        Statement st = server.getConnection().createStatement();
        // online payments of a bill: Status 0 waiting, 1 paid, 3 cancelled
        st.executeUpdate("CREATE TABLE IF NOT EXISTS onlinepays (PayID INTEGER PRIMARY KEY, BSID INTEGER, PointCode TEXT,"
                + " PayWayID TEXT, PayWayName TEXT, Amount REAL, Status INTEGER DEFAULT 0, Time TEXT)");
        st.close();
        server.answer("ZZMD", this::lock);
        server.answer("PSPayInfo", this::payInfo);
        server.answer("CXKW", this::state);
        server.answer("CXMD", this::end);
    }

    /** ZZMD: locks the table's open bill for an online payment of what is left to pay, with the pay way given. */
    private void lock(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode");
        String bsid = server.bill(pc);
        String name = server.one("SELECT cPayWayName FROM TCB_PayWay WHERE cPayWayID = ?", PosServer.text(q, "PayWayID"));
        if (name == null) throw new PosServer.Refused("支付方式不存在");
        double left = PosServer.dbl(server.one("SELECT LastTotal - (SELECT ifnull(sum(PayMoney), 0) FROM payments p"
                + " WHERE p.BSID = bills.BSID) FROM bills WHERE BSID = ?", bsid));
        if (left <= 0) throw new PosServer.Refused("账单没有待付金额");
        server.exec("UPDATE onlinepays SET Status = 3 WHERE BSID = ? AND Status = 0", bsid);
        server.exec("INSERT INTO onlinepays (BSID, PointCode, PayWayID, PayWayName, Amount, Time) VALUES (?, ?, ?, ?, ?,"
                + " datetime('now', 'localtime'))", bsid, pc, PosServer.text(q, "PayWayID"), name, left);
        server.setTableState(pc, 5);
    }

    /** PSPayInfo: the waiting payment of the table as MainBill's one child (amount, pay way, remark, code to scan). */
    private void payInfo(Element q, Element r) throws Exception {
        String[] p = waiting(PosServer.text(q, "PointCode"));
        Element bill = PosServer.add(PosServer.add(r, "MainBill", null), "Bill", null);
        bill.setAttribute("mAR", PosServer.num(PosServer.dbl(p[2])));
        bill.setAttribute("cPayWayName", p[1]);
        bill.setAttribute("cPayRemark", "请顾客使用" + p[1] + "扫码支付");
        bill.setAttribute("cPayUrl", "PAY" + p[3] + "-" + p[0]);
    }

    /** CXKW: the state of the table's last online payment as the root's PointStatus (1 paid, 3 cancelled, 0 waiting). */
    private void state(Element q, Element r) throws Exception {
        String s = server.one("SELECT Status FROM onlinepays WHERE PointCode = ? ORDER BY PayID DESC LIMIT 1",
                PosServer.text(q, "PointCode"));
        if (s == null) throw new PosServer.Refused("台位没有线上支付");
        r.setAttribute("PointStatus", s);
    }

    /** CXMD: the waiter ends the waiting payment: it is cancelled and the table is open again. */
    private void end(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode");
        if (server.exec("UPDATE onlinepays SET Status = 3 WHERE PointCode = ? AND Status = 0", pc) > 0)
            server.setTableState(pc, 2);
    }

    /** PayID, pay way name, amount and bill code of the table's waiting payment. */
    private String[] waiting(String pc) throws Exception {
        String[] p = server.row("SELECT o.PayID, o.PayWayName, o.Amount, b.BSCode FROM onlinepays o JOIN bills b ON"
                + " b.BSID = o.BSID WHERE o.PointCode = ? AND o.Status = 0", pc);
        if (p == null) throw new PosServer.Refused("台位" + pc + "没有待支付的线上账单");
        return p;
    }

    /**
     * For tests: the customer has paid the table's waiting online payment. It is recorded as a payment of the bill,
     * which is settled, and the table is free again. False when nothing is waiting.
     */
    public static boolean markOnlinePaid(PosServer server, String pointCode) throws SQLException {
        synchronized (server) {
            String[] p = server.row("SELECT PayID, BSID, PayWayID, PayWayName, Amount FROM onlinepays WHERE PointCode = ?"
                    + " AND Status = 0", pointCode);
            if (p == null) return false;
            server.exec("UPDATE onlinepays SET Status = 1 WHERE PayID = ?", p[0]);
            server.exec("INSERT INTO payments (BSID, PayWayID, PayWayName, PayMoney, PayTime) VALUES (?, ?, ?, ?,"
                    + " datetime('now', 'localtime'))", p[1], p[2], p[3], PosServer.dbl(p[4]));
            server.exec("UPDATE bills SET State = 2, SettleTime = datetime('now', 'localtime') WHERE BSID = ?", p[1]);
            server.exec("UPDATE TCB_Point SET iCurrStateFlg = 1, PeopleQty = 0, LastTotal = 0 WHERE cCode = ?", pointCode);
            return true;
        }
    }
}
