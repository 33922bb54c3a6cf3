/*
 * Part of the stand-in for the restaurant's POS back end (see PosServer): settlement. The bill as the settlement
 * screens see it (QuerySettItem), the settle lock of a table, percent, plan and fixed discounts, the pre-bill, Settle
 * with its pay ways, the pay bill and consume voucher as print content, and the settled bills (the CRM settings are
 * CrmDesk's).
 */
package posserver;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SettleDesk {
    private final PosServer server;

    /** The lines of bill ?1 that count, each with its discount Disc at scale ?2 (a presented line is all discount). */
    private static final String LINES = " FROM (SELECT l.*, CASE Present WHEN 1 THEN Amount ELSE round(Amount - round(Amount"
            + " * ?2 / 100, 2), 2) END AS Disc FROM billlines l WHERE BSID = ?1 AND Qty > 0) l";

    SettleDesk(PosServer server) throws Exception {
        this.server = server;
        server.getConnection().createStatement().executeUpdate(""
                // the discounts on a bill; the scale of each discount plan; a table being settled on a device
                + "CREATE TABLE IF NOT EXISTS billdisc (BSID INTEGER PRIMARY KEY, DiscScale REAL DEFAULT 100,"
                + " DiscPlanID TEXT DEFAULT '', FixDisc REAL DEFAULT 0);"
                + "CREATE TABLE IF NOT EXISTS plandiscs (PlanID TEXT PRIMARY KEY, Scale REAL);"
                + "INSERT OR IGNORE INTO plandiscs VALUES ('01', 90);"
                + "CREATE TABLE IF NOT EXISTS settlelocks (PointCode TEXT PRIMARY KEY, Device TEXT, Time TEXT);"
                // settled bills (payments holds their pay ways)
                + "CREATE TABLE IF NOT EXISTS settles (BSID INTEGER PRIMARY KEY, TSCode TEXT, OrderCode TEXT,"
                + " SaleType TEXT, OriTotal REAL, Discont REAL, LastTotal REAL, TakeMoney REAL, GiveChange REAL,"
                + " CardNO TEXT, UserCode TEXT, PDAIndex TEXT, Status INTEGER DEFAULT 0, Time TEXT);"
                // a bill's highest fixed discount
                + "INSERT OR IGNORE INTO settings VALUES ('MaxFixDisc', '100');");
        server.answer("QuerySettItem", this::querySettItem);
        server.answer("AddSettleLock", this::addSettleLock);
        server.answer("RemoveSettleLock", this::removeSettleLock);
        server.answer("Discount", this::discount);
        server.answer("FixDiscOp", this::fixDiscOp);
        server.answer("PrintPreBill", this::printPreBill);
        server.answer("LklPrintPreBill", this::preBill);
        server.answer("Settle", this::settle);
        server.answer("PrintminBill", this::minBill);
        server.answer("LklPrintOrder2", this::payBill);
        server.answer("QuerySettledBills", this::querySettledBills);
        server.answer("QuerySettledBillDetails", this::querySettledBillDetails);
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The requesting device. */
    private static String device(Element q) {
        return q.getAttribute("DevID").isEmpty() ? q.getAttribute("DevCode") : q.getAttribute("DevID");
    }

    /** Refuses when another device holds the table's settle lock (renewed within 3 minutes). */
    private void unlocked(Element q, String pc) throws Exception {
        if (server.one("SELECT 1 FROM settlelocks WHERE PointCode = ? AND Device <> ? AND Time > datetime('now',"
                + " 'localtime', '-3 minutes')", pc, device(q)) != null)
            throw new PosServer.Refused("台位" + pc + "正在其他设备上结算");
    }

    /**
     * A bill's discounts and totals: percent scale, plan, fixed discount, the scale in effect (the plan's or the
     * percent), OriTotal, Discont, LastTotal.
     */
    private String[] totals(String bsid) throws Exception {
        String[] d = server.row("SELECT ifnull(d.DiscScale, 100), ifnull(d.DiscPlanID, ''), ifnull(d.FixDisc, 0),"
                + " ifnull(p.Scale, ifnull(d.DiscScale, 100)) FROM bills b LEFT JOIN billdisc d ON d.BSID = b.BSID"
                + " LEFT JOIN plandiscs p ON p.PlanID = d.DiscPlanID WHERE b.BSID = ?", bsid);
        String[] s = server.row("SELECT ifnull(sum(Amount), 0), ifnull(sum(Amount - Disc), 0)" + LINES, bsid, d[3]);
        double ori = PosServer.dbl(s[0]), last = Math.max(0, PosServer.dbl(s[1]) - PosServer.dbl(d[2]));
        return new String[]{PosServer.num(PosServer.dbl(d[0])), d[1], money(PosServer.dbl(d[2])), d[3], money(ori),
                money(ori - last), money(last)};
    }

    /** QuerySettItem: the table's bill with its discounts and its lines as settlement sees them. */
    private void querySettItem(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), bsid = server.bill(pc);
        String[] t = totals(bsid);
        Element b = PosServer.add(PosServer.add(r, "BillList", null), "Bill", null);
        String[] names = {"DiscScale", "DiscPlanID", "FixDisc", null, "OriTotal", "Discont", "LastTotal"};
        for (int i = 0; i < names.length; i++) if (names[i] != null) b.setAttribute(names[i], t[i]);
        b.setAttribute("BSID", bsid);
        b.setAttribute("BSCode", server.one("SELECT BSCode FROM bills WHERE BSID = ?", bsid));
        b.setAttribute("MaxFixDisc", server.get("MaxFixDisc"));
        b.setAttribute("PointState", server.point(pc));
        b.setAttribute("OnlineAdvancePayment", "0");
        server.list(PosServer.add(b, "ItemList", null), "Item", "SELECT SCID, l.ItemID, ItemCode, ItemName || CASE WHEN"
                + " SizeName <> '' THEN '(' || SizeName || ')' ELSE '' END AS ItemName, ItemName AS ItemNameOnly, SizeID AS"
                + " ItemSizeID, SizeName AS ItemSizeName, " + PosServer.num("Qty") + " AS Qty, printf('%.2f', Price) AS"
                + " Price, printf('%.2f', CASE Present WHEN 1 THEN 0 ELSE Price * ?2 / 100 END) AS lastPrice,"
                + " printf('%.2f', Amount - Disc) AS LastTotal, printf('%.2f', Disc) AS DiscMoney, SMItemFlg,"
                + " ifnull(c.cCode, '') AS classCode, ifnull(c.cItemClasID, '') AS classId, ifnull(c.cName, '') AS"
                + " className" + LINES + " LEFT JOIN TCB_Item i ON i.cItemID = l.ItemID LEFT JOIN TCB_ItemClass c ON"
                + " c.cItemClasID = i.cItemClasID ORDER BY SCID", bsid, t[3]);
    }

    /** AddSettleLock: the table is being settled on this device (renewed every minute while its screen is open). */
    private void addSettleLock(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode");
        server.bill(pc);
        unlocked(q, pc);
        server.exec("INSERT OR REPLACE INTO settlelocks VALUES (?, ?, datetime('now', 'localtime'))", pc, device(q));
        PosServer.add(r, "Msg", "");
    }

    /** RemoveSettleLock: this device leaves the table's settlement. */
    private void removeSettleLock(Element q, Element r) throws Exception {
        server.exec("DELETE FROM settlelocks WHERE PointCode = ? AND Device = ?", PosServer.text(q, "PointCode"),
                device(q));
        PosServer.add(r, "Msg", "");
    }

    /** The user's limits: MinDiscScale and FixDisc (BillDesk's rights). */
    private String[] rights(Element q) throws Exception {
        String[] u = server.row("SELECT MinDiscScale, FixDisc FROM rights WHERE UserCode = ?", server.user(q));
        return u == null ? new String[]{"100", "0"} : u;
    }

    /**
     * Discount: DiscType 0 cancels the percent and plan discount, 1 takes DiscScale (1-99; below the user's
     * MinDiscScale only with an auth code), 2 takes the plan DiscPlanID (an auth code given is checked).
     */
    private void discount(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), bsid = server.bill(pc), type = PosServer.text(q, "DiscType");
        unlocked(q, pc);
        String auth = PosServer.text(q, "AuthNo"), plan = "";
        double scale = 100;
        if (type.equals("1")) {
            scale = PosServer.dbl(PosServer.text(q, "DiscScale"));
            if (scale < 1 || scale > 99 || scale != Math.floor(scale)) throw new PosServer.Refused("请输入正确的比例值");
            if (scale < PosServer.dbl(rights(q)[0])) server.authorize(auth);
        } else if (type.equals("2")) {
            plan = PosServer.text(q, "DiscPlanID");
            if (server.one("SELECT 1 FROM TCB_PlanItemDisc t JOIN plandiscs p ON p.PlanID = t.cPlanID WHERE"
                    + " t.cPlanID = ?", plan) == null) throw new PosServer.Refused("优惠方案不存在：" + plan);
            if (!auth.isEmpty()) server.authorize(auth);
        } else if (!type.equals("0")) {
            throw new PosServer.Refused("不支持的优惠类型：" + type);
        }
        server.exec("INSERT OR IGNORE INTO billdisc (BSID) VALUES (?)", bsid);
        server.exec("UPDATE billdisc SET DiscScale = ?, DiscPlanID = ? WHERE BSID = ?", scale, plan, bsid);
        PosServer.add(r, "Msg", "优惠成功");
    }

    /**
     * FixDiscOp: a fixed discount (0 removes it), at most the bill's amount; above the lower of the user's FixDisc
     * and the bill's MaxFixDisc only with an auth code.
     */
    private void fixDiscOp(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), bsid = server.bill(pc);
        unlocked(q, pc);
        double fix = PosServer.dbl(PosServer.text(q, "FixDisc"));
        String[] t = totals(bsid);
        if (fix < 0) throw new PosServer.Refused("请输入优惠金额");
        if (fix > PosServer.dbl(t[6]) + PosServer.dbl(t[2]) + 0.001) throw new PosServer.Refused("定额优惠值超过账单金额");
        if (fix > Math.min(PosServer.dbl(rights(q)[1]), PosServer.dbl(server.get("MaxFixDisc"))) + 0.001)
            server.authorize(PosServer.text(q, "AuthNo"));
        server.exec("INSERT OR IGNORE INTO billdisc (BSID) VALUES (?)", bsid);
        server.exec("UPDATE billdisc SET FixDisc = ? WHERE BSID = ?", fix, bsid);
        PosServer.add(r, "Msg", "优惠成功");
    }

    /** PrintPreBill: the table's pre-bill goes to the POS's printer (recorded in prints). */
    private void printPreBill(Element q, Element r) throws Exception {
        server.exec("INSERT INTO prints (Kind, BSID, UserCode, Time) VALUES ('预结单', ?, ?, datetime('now',"
                + " 'localtime'))", server.bill(PosServer.text(q, "PointCode")), server.user(q));
        PosServer.add(r, "Msg", "预结单已送POS打印");
    }

    /** The head of a bill's prints: table, bill code, people, waiter. */
    private String[] head(String bsid) throws Exception {
        return server.row("SELECT b.PointCode || '-' || ifnull(p.cName, ''), b.BSCode, b.PeopQty, ifnull(u.UserName,"
                + " b.UserCode), b.UserCode, b.Remark FROM bills b LEFT JOIN TCB_Point p ON p.cCode = b.PointCode LEFT"
                + " JOIN users u ON u.UserCode = b.UserCode WHERE b.BSID = ?", bsid);
    }

    private static void lines(Element r, String tag, String... texts) {
        for (String s : texts) PosServer.add(r, tag, null).setAttribute("Content", s);
    }

    /** LklPrintPreBill: the table's pre-bill as print content (P-pre). */
    private void preBill(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        String[] h = head(bsid), t = totals(bsid);
        lines(r, "TopInfo", "预结单", "台位：" + h[0], "账单号：" + h[1], "人数：" + h[2], "时间："
                + server.one("SELECT datetime('now', 'localtime')"));
        server.list(r, "Item", "SELECT CASE SMItemFlg WHEN 2 THEN '>' ELSE '' END AS PkgFlg, ItemName || CASE WHEN"
                + " SizeName <> '' THEN '(' || SizeName || ')' ELSE '' END AS ItemName, " + PosServer.num("Qty") + " AS"
                + " LastQty, printf('%.2f', Price) AS Price, printf('%.2f', CASE WHEN Qty > 0 THEN (Amount - Disc) / Qty"
                + " ELSE 0 END) AS DiscountPrice, printf('%.2f', Amount - Disc) AS Total, CASE WHEN Present = 1 THEN '赠'"
                + " WHEN Disc > 0 THEN '折' ELSE '' END AS DiscFlg" + LINES + " ORDER BY SCID", bsid, t[3]);
        lines(r, "BottomInfo", "合计：" + t[4], "优惠：" + t[5], "应付：" + t[6]);
    }

    /**
     * Settle: records the pay ways (PayMoney, the part each pays of the bill) of the table's bill, refusing a payment
     * short of it; the bill is settled and the table freed. A bill no longer open on the table is -2. A repeated
     * PDAIndex answers the earlier settlement. A member card pays its part through MemberDesk.charge.
     */
    private void settle(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), pda = PosServer.text(q, "PDAIndex");
        if (pda.isEmpty() || server.one("SELECT BSID FROM settles WHERE PDAIndex = ?", pda) == null) {
            String bsid = server.one("SELECT BSID FROM bills WHERE PointCode = ? AND State = 1", pc);
            if (bsid == null || !bsid.equals(PosServer.text(q, "BSID")))
                throw new PosServer.Refused("账单已结算或已变更，请去前台处理", "-2");
            unlocked(q, pc);
            String[] t = totals(bsid);
            String user = server.user(q);
            NodeList ways = q.getElementsByTagName("SettlePayWay");
            double paid = 0;
            for (int i = 0; i < ways.getLength(); i++) {
                Element w = (Element) ways.item(i);
                double money = PosServer.dbl(w.getAttribute("PayMoney"));
                if (money == 0) continue;
                if (server.exec("INSERT INTO payments (BSID, PayWayID, PayWayName, PayMoney, UserCode, PayTime) SELECT"
                        + " ?, cPayWayID, cPayWayName, ?, ?, datetime('now', 'localtime') FROM TCB_PayWay_ALL WHERE"
                        + " cPayWayID = ?", bsid, money, user, w.getAttribute("PayWayID")) == 0)
                    throw new PosServer.Refused("支付方式不存在：" + w.getAttribute("PayWayID"));
                paid += money;
            }
            double due = PosServer.dbl(t[6]);
            if (paid < due - 0.005) throw new PosServer.Refused("已付金额不足，应付" + t[6] + "，已付" + money(paid));
            MemberDesk.charge(server, q, r);
            server.exec("INSERT INTO settles (BSID, TSCode, OrderCode, SaleType, OriTotal, Discont, LastTotal, TakeMoney,"
                    + " GiveChange, CardNO, UserCode, PDAIndex, Time) VALUES (?1, 'TS' || strftime('%Y%m%d', 'now',"
                    + " 'localtime') || printf('%04d', ?1), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))",
                    bsid, PosServer.text(q, "OrderCode"), PosServer.text(q, "SaleTpye"), t[4], t[5], t[6],
                    PosServer.dbl(PosServer.text(q, "TakeMoney")), PosServer.dbl(PosServer.text(q, "GiveChange")),
                    PosServer.text(q, "CardNO"), user, pda);
            server.exec("UPDATE bills SET State = 2, LastTotal = ?, SettleTime = datetime('now', 'localtime') WHERE"
                    + " BSID = ?", due, bsid);
            server.exec("UPDATE TCB_Point SET iCurrStateFlg = 1, PeopleQty = 0, LastTotal = 0 WHERE cCode = ?", pc);
            server.exec("DELETE FROM settlelocks WHERE PointCode = ?", pc);
        }
        PosServer.add(r, "Msg", "结算成功");
    }

    /** A settled bill's settlement: TSCode, OrderCode, OriTotal, Discont, LastTotal, TakeMoney, GiveChange. */
    private String[] settled(String bsid) throws Exception {
        String[] s = server.row("SELECT TSCode, OrderCode, printf('%.2f', OriTotal), printf('%.2f', Discont),"
                + " printf('%.2f', LastTotal), printf('%.2f', TakeMoney), printf('%.2f', GiveChange) FROM settles WHERE"
                + " BSID = ?", bsid);
        if (s == null) throw new PosServer.Refused("账单未结算：" + bsid);
        return s;
    }

    /** The settled lines of a bill at the scale it was settled with. */
    private String settledLines(String bsid, String cols) throws Exception {
        return "SELECT " + cols + LINES + " ORDER BY SCID";
    }

    /** PrintminBill: the consume voucher of a settled bill (P-min). */
    private void minBill(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID");
        String[] s = settled(bsid), h = head(bsid);
        String[] tags = {"BSCODE", h[1], "TSCODE", s[0], "PeopleQty", h[2], "OrderCode", s[1], "Remark", h[5],
                "EmpName", h[3], "EmpCode", h[4], "PrintDate", server.one("SELECT datetime('now', 'localtime')")};
        for (int i = 0; i < tags.length; i += 2) PosServer.add(r, tags[i], tags[i + 1]);
        server.list(r, "Item", settledLines(bsid, "CASE SMItemFlg WHEN 2 THEN '>' ELSE '' END AS PkgFlg, ItemName ||"
                + " CASE WHEN SizeName <> '' THEN '(' || SizeName || ')' ELSE '' END AS ItemName, " + PosServer.num("Qty")
                + " AS LastQty, printf('%.2f', Price) AS Price, printf('%.2f', Amount - Disc) AS Total, ServeWayName,"
                + " MakeMethText AS MethodText"), bsid, totals(bsid)[3]);
        PosServer.add(r, "DisInfo", null).setAttribute("Content", "优惠：" + s[3]);
        server.list(r, "PayWay", "SELECT PayWayName AS PaywayName, printf('%.2f', PayMoney) AS Money FROM payments"
                + " WHERE BSID = ? ORDER BY PayID", bsid);
        String[] totals = {"OrigTotal", s[2], "DiscTotal", s[3], "LastTotal", s[4], "TakeMoney", s[5], "GiveChange",
                s[6]};
        for (int i = 0; i < totals.length; i += 2) PosServer.add(r, totals[i], totals[i + 1]);
    }

    /** LklPrintOrder BillType 2: the pay bill of a settled bill (P-pay). */
    private void payBill(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID");
        String[] s = settled(bsid), h = head(bsid);
        lines(r, "TopInfo", "结账单", "台位：" + h[0], "账单号：" + h[1], "结算流水号：" + s[0], "人数：" + h[2],
                "服务员：" + h[3]);
        server.list(r, "Item", settledLines(bsid, "ItemName || CASE WHEN SizeName <> '' THEN '(' || SizeName || ')'"
                + " ELSE '' END AS ItemName, " + PosServer.num("Qty") + " AS CQty, printf('%.2f', Price) AS Price,"
                + " printf('%.2f', Amount - Disc) AS Total"), bsid, totals(bsid)[3]);
        PosServer.add(r, "DisInfo", null).setAttribute("Content", "优惠：" + s[3]);
        server.list(r, "Pay", "SELECT PayWayName AS Name, printf('%.2f', PayMoney) AS Money FROM payments WHERE"
                + " BSID = ? ORDER BY PayID", bsid);
        Element b = PosServer.add(r, "BottomInfo", null);
        b.setAttribute("AllMoney", s[2]);
        b.setAttribute("Discont", s[3]);
        b.setAttribute("AR", s[4]);
        b.setAttribute("AA", s[5]);
        b.setAttribute("GiveChange", s[6]);
    }

    /**
     * QuerySettledBills: a page (PageNo from 0, PageNum bills) of the settled bills, newest first, searched by bill
     * (QueryCondition: BSID or bill code), plate (OrderCode) or card number (CardNo); each with its pay ways.
     */
    private void querySettledBills(Element q, Element r) throws Exception {
        int size = (int) PosServer.dbl(PosServer.text(q, "PageNum"));
        java.util.List<String[]> t = server.table("SELECT s.BSID, s.OrderCode, s.Time, printf('%.2f', s.LastTotal),"
                + " s.Status, s.TSCode FROM settles s JOIN bills b ON b.BSID = s.BSID WHERE (?1 = '' OR s.BSID = ?1 OR"
                + " b.BSCode = ?1) AND (?2 = '' OR s.OrderCode = ?2) AND (?3 = '' OR s.CardNO = ?3) ORDER BY s.Time DESC,"
                + " s.BSID DESC LIMIT ?4 OFFSET ?5", PosServer.text(q, "QueryCondition"), PosServer.text(q, "OrderCode"),
                PosServer.text(q, "CardNo"), size, size * (int) PosServer.dbl(PosServer.text(q, "PageNo")));
        Element list = PosServer.add(r, "BillList", null);
        for (String[] v : t.subList(1, t.size())) {
            Element b = PosServer.add(list, "Bill", null);
            String[] names = {"BSID", "OrderCode", "SettleTime", "BillMoney", "Status", "TSCode"};
            for (int i = 0; i < names.length; i++) b.setAttribute(names[i], v[i]);
            server.list(PosServer.add(b, "PayWayList", null), "PayWay", "SELECT PayWayName, printf('%.2f', PayMoney) AS"
                    + " PayMoney FROM payments WHERE BSID = ? ORDER BY PayID", v[0]);
        }
    }

    /** QuerySettledBillDetails: a settled bill's lines and payments. */
    private void querySettledBillDetails(Element q, Element r) throws Exception {
        String bsid = PosServer.text(q, "BSID");
        settled(bsid);
        server.list(PosServer.add(r, "ItemList", null), "Item", settledLines(bsid, "ItemName, " + PosServer.num("Qty")
                + " AS Count, printf('%.2f', Price) AS Price, SizeName AS ItemSizeName, printf('%.2f', Amount - Disc) AS"
                + " TotalPrice"), bsid, totals(bsid)[3]);
        server.list(PosServer.add(r, "PayWayList", null), "PayWay", "SELECT PayWayName, printf('%.2f', PayMoney) AS"
                + " PayMoney FROM payments WHERE BSID = ? ORDER BY PayID", bsid);
    }
}
