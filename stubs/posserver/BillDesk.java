/*
 * Part of the stand-in for the restaurant's POS back end (see PosServer): the actions on an open bill that the bill
 * detail screen offers. Returns, presents, urges, weighing, people count and remark, table change, closing the bill,
 * the guest bill (printed at the POS or returned as print content) and the user's settlement rights.
 */
package posserver;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BillDesk {
    private final PosServer server;

    /** A line of the bill as the return, present and urge lists show it. */
    private static final String LINE = "SCID, ItemID, ItemCode, ItemName, SizeID, SizeName, SMItemFlg";

    BillDesk(PosServer server) throws Exception {
        this.server = server;
        server.getConnection().createStatement().executeUpdate(""
                // what a user may do at settlement (GetLoginMsg); a user without a row may not settle
                + "CREATE TABLE IF NOT EXISTS rights (UserCode TEXT PRIMARY KEY, AllowSett TEXT, UseMoney TEXT,"
                + " MinDiscScale TEXT, FixDisc TEXT, DiscPlanID TEXT);"
                + "INSERT OR IGNORE INTO rights VALUES ('001', '1', '1', '80', '20', ''), ('002', '0', '0', '100', '0', '');"
                + "INSERT OR IGNORE INTO settings VALUES ('Settflg', '1');"
                // returned quantities, presents and urges of bill lines; dishes sold by weight and weighed lines
                + "CREATE TABLE IF NOT EXISTS exits (BSID INTEGER, SCID INTEGER, ItemID TEXT, ItemName TEXT, Qty REAL,"
                + " Reason TEXT, AuthNO TEXT, UserCode TEXT, PDAIndex TEXT, Time TEXT);"
                + "CREATE TABLE IF NOT EXISTS presents (SCID INTEGER, Qty REAL, Reason TEXT, AuthNO TEXT, UserCode TEXT,"
                + " Time TEXT);"
                + "CREATE TABLE IF NOT EXISTS urges (SCID INTEGER, UserCode TEXT, Time TEXT);"
                + "CREATE TABLE IF NOT EXISTS weighitems (ItemID TEXT PRIMARY KEY);"
                + "INSERT OR IGNORE INTO weighitems VALUES ('1002');"
                + "CREATE TABLE IF NOT EXISTS weighs (SCID INTEGER PRIMARY KEY, Qty REAL, UserCode TEXT, Time TEXT);"
                // what was printed at the POS: Kind 客单 (guest bill), ...
                + "CREATE TABLE IF NOT EXISTS prints (ID INTEGER PRIMARY KEY, Kind TEXT, BSID INTEGER, UserCode TEXT,"
                + " Time TEXT);");
        server.answer("Querybill1", this::returnable);
        server.answer("Querybill2", this::urgeable);
        server.answer("Querybill3", this::presentable);
        server.answer("AddExitBill", this::addExitBill);
        server.answer("PresentItem", this::presentItem);
        server.answer("Hasten", this::hasten);
        server.answer("GetWeighItem", this::getWeighItem);
        server.answer("PutWeighItem", this::putWeighItem);
        server.answer("UpdateBill", this::updateBill);
        server.answer("UpdateBillRemarks", this::updateBillRemarks);
        server.answer("ChangePoint", this::changePoint);
        server.answer("CloseBill", this::closeBill);
        server.answer("PrintBill", this::printBill);
        server.answer("LklPrintOrder3", this::guestBill);
        server.answer("LklPrintGesutBill", this::guestBill);
        server.answer("GetLoginMsg", this::getLoginMsg);
    }

    /** Querybill BillType 1: the lines that can be returned, with what was returned of each (CSQty). */
    private void returnable(Element q, Element r) throws Exception {
        server.list(PosServer.add(r, "ItemList", null), "Item", "SELECT " + LINE + ", (SELECT CAST(ifnull(sum(x.Qty), 0)"
                + " AS INTEGER) FROM exits x WHERE x.SCID = l.SCID) AS CSQty, " + PosServer.num("Qty") + " AS Count,"
                + " 0 AS DiscFlg, 'false' AS IsChangePrice, 0 AS ItemType, MakeMethText AS MethodText, ifnull((SELECT"
                + " max(p.Reason) FROM presents p WHERE p.SCID = l.SCID), '') AS RzFreeId, ServeWay AS ServeWayId,"
                + " '' AS TempItemName, UnitName AS UnitId FROM billlines l WHERE BSID = ? AND Qty > 0 ORDER BY SCID",
                server.bill(PosServer.text(q, "PointCode")));
    }

    /** Querybill BillType 2: the lines that can be urged. */
    private void urgeable(Element q, Element r) throws Exception {
        server.list(PosServer.add(r, "ItemList", null), "Item", "SELECT " + LINE + " FROM billlines WHERE BSID = ? AND"
                + " Qty > 0 ORDER BY SCID", server.bill(PosServer.text(q, "PointCode")));
    }

    /** Querybill BillType 3: the lines not yet presented. */
    private void presentable(Element q, Element r) throws Exception {
        server.list(PosServer.add(r, "ItemList", null), "Item", "SELECT " + LINE + ", 0 AS CSQty, " + PosServer.num("Qty")
                + " AS Count FROM billlines WHERE BSID = ? AND Qty > 0 AND Present = 0 ORDER BY SCID",
                server.bill(PosServer.text(q, "PointCode")));
    }

    /** The Item elements of a request with the line of the bill each names (SCID), refusing another bill's line. */
    private List<Element> lines(Element q, String bsid) throws Exception {
        List<Element> out = new ArrayList<Element>();
        NodeList items = q.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element it = (Element) items.item(i);
            if (server.one("SELECT SCID FROM billlines WHERE SCID = ? AND BSID = ?", it.getAttribute("SCID"), bsid) == null)
                throw new PosServer.Refused("品项不在本账单中：" + it.getAttribute("SCID"));
            out.add(it);
        }
        if (out.isEmpty()) throw new PosServer.Refused("请选择品项");
        return out;
    }

    /**
     * AddExitBill: returns the given quantities of lines (a set meal takes its items along; an item sent with its set
     * meal is not returned twice), removing a line that reaches 0. A repeated PDAIndex is not returned again.
     */
    private void addExitBill(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode")), pda = PosServer.text(q, "PDAIndex");
        server.authorize(PosServer.text(q, "AuthNO"));
        if (pda.isEmpty() || server.one("SELECT 1 FROM exits WHERE BSID = ? AND PDAIndex = ?", bsid, pda) == null) {
            List<Element> items = lines(q, bsid);
            List<String> sent = new ArrayList<String>();
            for (Element it : items) sent.add(it.getAttribute("SCID"));
            for (Element it : items) {
                String[] l = server.row("SELECT ItemName, Qty, ifnull(ParentSCID, '') FROM billlines WHERE SCID = ?",
                        it.getAttribute("SCID"));
                if (sent.contains(l[2])) continue;
                double qty = PosServer.dbl(it.getAttribute("Quantity")), had = PosServer.dbl(l[1]);
                if (qty <= 0) throw new PosServer.Refused("请输入" + l[0] + "的退单数量");
                if (qty > had) throw new PosServer.Refused(l[0] + "退单数量" + PosServer.num(qty) + "超过已点数量"
                        + PosServer.num(had));
                exit(bsid, it.getAttribute("SCID"), qty / had, it.getAttribute("CancReasCode"), q, pda);
            }
            server.exec("DELETE FROM billlines WHERE BSID = ? AND Qty <= 0", bsid);
            server.total(bsid);
        }
        PosServer.add(r, "Msg", "退单成功");
    }

    /** Returns that share of a line and of the items of its set meal, recording each. */
    private void exit(String bsid, String scid, double share, String reason, Element q, String pda) throws Exception {
        String user = server.user(q);
        List<String[]> t = server.table("SELECT SCID, ItemID, ItemName, Qty FROM billlines WHERE SCID = ?1 OR"
                + " ParentSCID = ?1", scid);
        for (String[] l : t.subList(1, t.size())) {
            double qty = Math.round(PosServer.dbl(l[3]) * share * 1000) / 1000.0;
            server.exec("UPDATE billlines SET Qty = round(Qty - ?, 3) WHERE SCID = ?", qty, l[0]);
            server.exec("INSERT INTO exits VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))", bsid, l[0],
                    l[1], l[2], qty, reason, PosServer.text(q, "AuthNO"), user, pda);
        }
    }

    /**
     * PresentItem: presents the given quantity of each line (the rest stays a line of its own); a set meal presented
     * whole presents its items too. Presented lines leave the bill's total.
     */
    private void presentItem(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        server.authorize(PosServer.text(q, "PresentAuthNo"));
        for (Element it : lines(q, bsid)) {
            String scid = it.getAttribute("SCID");
            String[] l = server.row("SELECT ItemName, Qty, Present FROM billlines WHERE SCID = ?", scid);
            double qty = PosServer.dbl(it.getAttribute("Quantity")), had = PosServer.dbl(l[1]);
            if (l[2].equals("1")) throw new PosServer.Refused(l[0] + "已赠送");
            if (qty <= 0 || qty > had) throw new PosServer.Refused(l[0] + "赠送数量" + PosServer.num(qty) + "超过已点数量"
                    + PosServer.num(had));
            if (qty < had) {
                server.exec("INSERT INTO billlines (BSID, SSID, ItemID, ItemCode, ItemName, UnitName, SizeID, SizeName,"
                        + " Qty, Price, FeeEach, FeeOnce, MakeMeth, MakeMethText, ServeWay, ServeWayName, SMItemFlg,"
                        + " ParentSCID, Present) SELECT BSID, SSID, ItemID, ItemCode, ItemName, UnitName, SizeID, SizeName,"
                        + " ?, Price, FeeEach, 0, MakeMeth, MakeMethText, ServeWay, ServeWayName, SMItemFlg, ParentSCID, 1"
                        + " FROM billlines WHERE SCID = ?", qty, scid);
                String split = server.one("SELECT last_insert_rowid()");
                server.exec("UPDATE billlines SET Qty = Qty - ? WHERE SCID = ?", qty, scid);
                scid = split;
            } else {
                server.exec("UPDATE billlines SET Present = 1 WHERE SCID = ?1 OR ParentSCID = ?1", scid);
            }
            server.exec("INSERT INTO presents VALUES (?, ?, ?, ?, ?, datetime('now', 'localtime'))", scid, qty,
                    it.getAttribute("FreeReasID"), PosServer.text(q, "PresentAuthNo"), server.user(q));
        }
        server.total(bsid);
        PosServer.add(r, "Msg", "赠送成功");
    }

    /** Hasten: records an urge of each given line. */
    private void hasten(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        for (Element it : lines(q, bsid)) {
            server.exec("INSERT INTO urges VALUES (?, ?, datetime('now', 'localtime'))", it.getAttribute("SCID"),
                    server.user(q));
        }
        PosServer.add(r, "Msg", "催单成功");
    }

    /** GetWeighItem: the bill's lines of dishes sold by weight, IsWeigh 1 once weighed. */
    private void getWeighItem(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        PosServer.add(r, "BSID", bsid);
        server.list(PosServer.add(r, "ItemList", null), "Item", "SELECT l.SCID, l.ItemName, CASE WHEN w.SCID IS NULL"
                + " THEN 0 ELSE 1 END AS IsWeigh, l.ItemID AS ItemId, l.UnitName, " + PosServer.num("l.Qty") + " AS LastQty"
                + " FROM billlines l JOIN weighitems i ON i.ItemID = l.ItemID LEFT JOIN weighs w ON w.SCID = l.SCID"
                + " WHERE l.BSID = ? AND l.Qty > 0 ORDER BY l.SCID", bsid);
    }

    /** PutWeighItem: sets the weighed quantity of each given line of the bill BSID and recomputes it. */
    private void putWeighItem(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        if (!bsid.equals(PosServer.text(q, "BSID"))) throw new PosServer.Refused("账单已变更，请重新加载");
        for (Element it : lines(q, bsid)) {
            String scid = it.getAttribute("SCID");
            double qty = PosServer.dbl(it.getAttribute("LastQty"));
            if (server.one("SELECT 1 FROM billlines l JOIN weighitems i ON i.ItemID = l.ItemID WHERE l.SCID = ?", scid)
                    == null) throw new PosServer.Refused("品项不是称重品项：" + scid);
            if (qty <= 0) throw new PosServer.Refused("请输入品项数量");
            server.exec("UPDATE billlines SET Qty = ? WHERE SCID = ?", qty, scid);
            server.exec("INSERT OR REPLACE INTO weighs VALUES (?, ?, ?, datetime('now', 'localtime'))", scid, qty,
                    server.user(q));
        }
        server.total(bsid);
        PosServer.add(r, "Msg", "称重确认成功");
    }

    /** UpdateBill: the people count and the inner-price flag of the table's bill. */
    private void updateBill(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), bsid = server.bill(pc);
        int people = (int) PosServer.dbl(PosServer.text(q, "PeopQty"));
        if (people < 1) throw new PosServer.Refused("请输入就餐人数");
        server.exec("UPDATE bills SET PeopQty = ?, IsInnerPrice = ? WHERE BSID = ?", people,
                PosServer.text(q, "IsInnerPrice").equals("1") ? "1" : "0", bsid);
        server.exec("UPDATE TCB_Point SET PeopleQty = ? WHERE cCode = ?", people, pc);
        PosServer.add(r, "Msg", "修改成功");
    }

    /** UpdateBillRemarks: the whole-bill remark. */
    private void updateBillRemarks(Element q, Element r) throws Exception {
        server.exec("UPDATE bills SET Remark = ? WHERE BSID = ?", PosServer.text(q, "RemarkContent"),
                server.bill(PosServer.text(q, "PointCode")));
        PosServer.add(r, "Msg", "整单备注已保存");
    }

    /** ChangePoint: moves the table's open bill to a free table, which takes its state; the old table is freed. */
    private void changePoint(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), dest = PosServer.text(q, "DestPointCode");
        String bsid = server.bill(pc);
        if (!server.point(dest).equals("1")) throw new PosServer.Refused("台位" + dest + "不是空闲台位，不能换台");
        server.exec("UPDATE bills SET PointCode = ? WHERE BSID = ?", dest, bsid);
        server.exec("UPDATE TCB_Point SET (iCurrStateFlg, PeopleQty, LastTotal) = (SELECT iCurrStateFlg, PeopleQty,"
                + " LastTotal FROM TCB_Point WHERE cCode = ?) WHERE cCode = ?", pc, dest);
        server.exec("UPDATE TCB_Point SET iCurrStateFlg = 1, PeopleQty = 0, LastTotal = 0 WHERE cCode = ?", pc);
        PosServer.add(r, "Msg", "换台成功");
    }

    /** CloseBill: closes the table's bill when it has no lines, freeing the table. */
    private void closeBill(Element q, Element r) throws Exception {
        String pc = PosServer.text(q, "PointCode"), bsid = server.bill(pc);
        if (!server.one("SELECT count(*) FROM billlines WHERE BSID = ?", bsid).equals("0"))
            throw new PosServer.Refused("账单已有品项，不能关账");
        server.exec("UPDATE bills SET State = 0 WHERE BSID = ?", bsid);
        server.exec("UPDATE TCB_Point SET iCurrStateFlg = 1, PeopleQty = 0, LastTotal = 0 WHERE cCode = ?", pc);
        PosServer.add(r, "Msg", "关账成功");
    }

    /** PrintBill: the guest bill of the table goes to the POS's printer (recorded in prints). */
    private void printBill(Element q, Element r) throws Exception {
        server.exec("INSERT INTO prints (Kind, BSID, UserCode, Time) VALUES ('客单', ?, ?, datetime('now', 'localtime'))",
                server.bill(PosServer.text(q, "PointCode")), server.user(q));
        PosServer.add(r, "Msg", "客单已送POS打印");
    }

    /** LklPrintOrder BillType 3 and LklPrintGesutBill: the guest bill of the table as print content (P-guest). */
    private void guestBill(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        String[] b = server.row("SELECT b.PointCode || '-' || ifnull(p.cName, ''), b.BSCode, b.PeopQty, ifnull(u.UserName,"
                + " b.UserCode), printf('%.2f', b.OriTotal), printf('%.2f', b.OriTotal - b.LastTotal), printf('%.2f',"
                + " b.LastTotal), b.Remark FROM bills b LEFT JOIN TCB_Point p ON p.cCode = b.PointCode LEFT JOIN users u"
                + " ON u.UserCode = b.UserCode WHERE b.BSID = ?", bsid);
        for (String s : new String[]{"客单", "台位：" + b[0], "账单号：" + b[1], "人数：" + b[2], "服务员：" + b[3],
                "时间：" + server.one("SELECT datetime('now', 'localtime')")}) PosServer.add(r, "TopInfo", null)
                .setAttribute("Content", s);
        server.list(r, "Item", "SELECT CASE SMItemFlg WHEN 2 THEN '>' ELSE '' END AS PkFlgName, ItemName || CASE WHEN"
                + " SizeName <> '' THEN '(' || SizeName || ')' ELSE '' END AS ItemName, " + PosServer.num("Qty") + " AS CQty,"
                + " printf('%.2f', Price) AS Price, printf('%.2f', Amount) AS SubTotal, CASE Present WHEN 1 THEN '赠送'"
                + " ELSE '' END AS Discont FROM billlines WHERE BSID = ? ORDER BY SCID", bsid);
        for (String s : new String[]{"合计：" + b[4], "赠送：" + b[5], "应付：" + b[6]}) PosServer.add(r, "BottomInfo", null)
                .setAttribute("Content", s);
        if (!b[7].isEmpty()) PosServer.add(r, "BottomInfo", null).setAttribute("Content", "备注：" + b[7]);
    }

    /** GetLoginMsg: the settlement rights of the logged-in user for the table's open bill. */
    private void getLoginMsg(Element q, Element r) throws Exception {
        if (!server.bill(PosServer.text(q, "PointCode")).equals(PosServer.text(q, "BSID")))
            throw new PosServer.Refused("账单已变更，请重新加载");
        String[] u = server.row("SELECT AllowSett, UseMoney, MinDiscScale, FixDisc, DiscPlanID FROM rights WHERE"
                + " UserCode = ?", server.user(q));
        if (u == null) u = new String[]{"0", "0", "100", "0", ""};
        PosServer.add(r, "Settflg", server.get("Settflg"));
        Element config = PosServer.add(r, "Config", null);
        config.setAttribute("AllowSett", u[0]);
        config.setAttribute("UseMoney", u[1]);
        PosServer.add(r, "MinDiscScale", u[2]);
        PosServer.add(r, "FixDisc", u[3]);
        PosServer.add(r, "DiscPlanID", u[4]);
        PosServer.add(r, "Msg", "");
    }
}
