/*
 * Stands in for the POS back end's answers to the commands only the older table, order and reservation screens
 * send (server/Mob_* and their requests): temporary dishes (NEWTEMPITEM, Menu) and the customer search (CXHY),
 * kept in the stand-in's own database. It also answers the bill commands the older table screen shares with the
 * bill detail (Querybill BillType 2 and 3, Hasten, PresentItem) in their plainest form.
 */
package posserver;

import java.sql.Statement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class OldScreensDesk {
    private final PosServer server;

    OldScreensDesk(PosServer server) throws Exception {
        this.server = server;
        Statement st = server.getConnection().createStatement();
        // members (customers) the CXHY search finds; urges: the lines urged, with time and user
        st.executeUpdate("CREATE TABLE IF NOT EXISTS customers (ID TEXT PRIMARY KEY, Name TEXT, Sex TEXT, Mobile TEXT)");
        st.executeUpdate("INSERT OR IGNORE INTO customers VALUES ('C001', '张伟', '男', '13800000001'),"
                + " ('C002', '刘洋', '女', '13900000002'), ('C003', '张敏', '女', '13700000003')");
        st.executeUpdate("CREATE TABLE IF NOT EXISTS urges (SCID INTEGER, UserCode TEXT, Time TEXT)");
        st.close();
        server.answer("NEWTEMPITEM", this::newTempItem);
        server.answer("Menu", this::menu);
        server.answer("CXHY", this::customers);
        server.answer("Querybill", this::querybill);
        server.answer("Hasten", this::hasten);
        server.answer("PresentItem", this::presentItem);
    }

    /** NEWTEMPITEM: a temporary dish (iTempItemFlg 1) of the class with that code, coded T and a number. */
    private void newTempItem(Element q, Element r) throws Exception {
        server.user(q);
        String name = PosServer.text(q, "cItemName").trim(), unit = PosServer.text(q, "cUnitName").trim();
        if (name.isEmpty()) throw new PosServer.Refused("请输入品项名称");
        String cls = server.one("SELECT cItemClasID FROM TCB_ItemClass WHERE cCode = ?", PosServer.text(q, "cItemClassCode"));
        if (cls == null) throw new PosServer.Refused("品项类别不存在");
        double price = PosServer.dbl(PosServer.text(q, "mPrice"));
        String code = "T" + server.one("SELECT count(*) + 1 FROM TCB_Item WHERE iTempItemFlg = 1");
        server.exec("INSERT INTO TCB_Item (cItemID, cCode, cName, cKeyWD, cUnitName, cItemClasID, mStdPr, iTempItemFlg)"
                + " VALUES (?, ?, ?, '', ?, ?, ?, 1)", code, code, name, unit, cls, price);
        PosServer.add(r, "Msg", "临时菜" + name + "已添加");
    }

    /** Menu: the temporary dishes. */
    private void menu(Element q, Element r) throws Exception {
        server.user(q);
        server.list(PosServer.add(r, "ItemList", null), "Item", "SELECT cItemID, cName, cCode, ifnull(cKeyWD, '') AS"
                + " cKeyWD, cUnitName, cItemClasID, mStdPr FROM TCB_Item WHERE iTempItemFlg = 1 ORDER BY cCode");
        PosServer.add(r, "Msg", "临时菜已更新");
    }

    /** CXHY: the members whose name, mobile or number contains the filter. */
    private void customers(Element q, Element r) throws Exception {
        String f = PosServer.text(q, "CustomerFilter").trim();
        if (f.isEmpty()) throw new PosServer.Refused("请输入查询条件");
        server.list(PosServer.add(r, "CustomerList", null), "Customer", "SELECT ID, Name, Sex, Mobile FROM customers"
                + " WHERE instr(Name, ?1) > 0 OR instr(Mobile, ?1) > 0 OR instr(ID, ?1) > 0 ORDER BY ID", f);
    }

    /** Querybill BillType 2 (lines to urge) and 3 (lines not yet presented) of the table's open bill. */
    private void querybill(Element q, Element r) throws Exception {
        String type = PosServer.text(q, "BillType");
        if (!type.equals("2") && !type.equals("3")) throw new PosServer.Refused("不支持的账单类型：" + type);
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        server.list(PosServer.add(r, "ItemList", null), "Item", "SELECT SCID, ItemID, ItemCode, ItemName, SizeID,"
                + " SizeName, SMItemFlg, " + PosServer.num("Qty") + " AS Count FROM billlines WHERE BSID = ? AND Qty > 0"
                + (type.equals("3") ? " AND Present = 0" : "") + " ORDER BY SCID", bsid);
    }

    /** Hasten: records an urge of each listed line of the table's open bill. */
    private void hasten(Element q, Element r) throws Exception {
        String user = server.user(q), bsid = server.bill(PosServer.text(q, "PointCode"));
        NodeList items = q.getElementsByTagName("Item");
        if (items.getLength() == 0) throw new PosServer.Refused("请选择要催的菜");
        for (int i = 0; i < items.getLength(); i++) {
            String scid = ((Element) items.item(i)).getAttribute("SCID");
            if (server.one("SELECT SCID FROM billlines WHERE SCID = ? AND BSID = ?", scid, bsid) == null)
                throw new PosServer.Refused("品项不在账单中");
            server.exec("INSERT INTO urges VALUES (?, ?, datetime('now', 'localtime'))", scid, user);
        }
        PosServer.add(r, "Msg", "催菜成功");
    }

    /**
     * PresentItem (authorised by PresentAuthNo): presents Quantity of each listed line of the table's open bill; a
     * part of a line is split off as a presented line.
     */
    private void presentItem(Element q, Element r) throws Exception {
        server.user(q);
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        server.authorize(PosServer.text(q, "PresentAuthNo"));
        NodeList items = q.getElementsByTagName("Item");
        if (items.getLength() == 0) throw new PosServer.Refused("请选择要赠送的菜");
        for (int i = 0; i < items.getLength(); i++) {
            Element it = (Element) items.item(i);
            String scid = it.getAttribute("SCID");
            String qty = server.one("SELECT Qty FROM billlines WHERE SCID = ? AND BSID = ? AND Present = 0", scid, bsid);
            double n = PosServer.dbl(it.getAttribute("Quantity"));
            if (qty == null) throw new PosServer.Refused("品项不在账单中或已赠送");
            if (n <= 0 || n > PosServer.dbl(qty)) throw new PosServer.Refused("赠送数量不正确");
            if (n < PosServer.dbl(qty)) {
                server.exec("INSERT INTO billlines (BSID, SSID, ItemID, ItemCode, ItemName, UnitName, SizeID, SizeName, Qty,"
                        + " Price, FeeEach, FeeOnce, MakeMeth, MakeMethText, ServeWay, ServeWayName, SMItemFlg, ParentSCID,"
                        + " Present) SELECT BSID, SSID, ItemID, ItemCode, ItemName, UnitName, SizeID, SizeName, ?, Price,"
                        + " FeeEach, 0, MakeMeth, MakeMethText, ServeWay, ServeWayName, SMItemFlg, ParentSCID, 1 FROM"
                        + " billlines WHERE SCID = ?", n, scid);
                server.exec("UPDATE billlines SET Qty = Qty - ? WHERE SCID = ?", n, scid);
            } else {
                server.exec("UPDATE billlines SET Present = 1 WHERE SCID = ?", scid);
            }
        }
        server.total(bsid);
        PosServer.add(r, "Msg", "赠送成功");
    }
}
