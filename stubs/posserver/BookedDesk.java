/*
 * Stands in for the online-order part of the restaurant's POS back end, which cannot be had: it keeps the dishes of
 * each online order (reserves row) with sizes, set-meal items and make methods, answers GetWuuOrderDetail, and takes
 * an AddOrder with an RvID as that order's submission: the dishes go on the table's bill (the order's own dishes when
 * the request carries none) and the order is marked taken, so it leaves BillList.
 */
package posserver;

import static posserver.PosServer.add;
import static posserver.PosServer.num;
import static posserver.PosServer.text;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.w3c.dom.Element;

public class BookedDesk {
    private final PosServer server;

    BookedDesk(PosServer server) throws SQLException {
        this.server = server;
        Statement s = server.getConnection().createStatement();
        // SMItemFlg 0 dish, 1 set meal, 2 its item (the lines after it); MakeMeth: TCB_MO codes joined by ","
        s.executeUpdate("CREATE TABLE IF NOT EXISTS reserveitems (LineID INTEGER PRIMARY KEY, RvID TEXT, ItemCode TEXT,"
                + " ItemName TEXT, UnitName TEXT, Price REAL, SizeID TEXT, SizeName TEXT, Qty REAL, SMItemFlg INTEGER,"
                + " MakeMeth TEXT)");
        // the submissions of online orders: RvType 1 as ordered, 2 changed on the device
        s.executeUpdate("CREATE TABLE IF NOT EXISTS reservetakes (RvID TEXT PRIMARY KEY, RvType TEXT, BSID INTEGER,"
                + " SSID INTEGER, Time TEXT)");
        s.close();
        server.answer("GetWuuOrderDetail", this::detail);
        server.answer("AddOrder", this::addOrder);
    }

    /**
     * Adds a dish to an online order: price as the order was paid, sizeId "-1" for none, smItemFlg 0 dish, 1 set
     * meal, 2 an item of the set meal added before it, makeMeth TCB_MO codes joined by ",". Name, unit and size name
     * come from the menu; a code the menu lacks keeps the code as its name.
     */
    public static void addOrderItem(PosServer server, String rvId, String code, String sizeId, double qty,
            double price, int smItemFlg, String makeMeth) throws SQLException {
        synchronized (server) {
            server.exec("INSERT INTO reserveitems (RvID, ItemCode, ItemName, UnitName, Price, SizeID, SizeName, Qty,"
                    + " SMItemFlg, MakeMeth) SELECT ?1, ?2, ifnull(i.cName, ?2), ifnull(i.cUnitName, ''), ?3, ?4,"
                    + " ifnull(z.cSizeName, ''), ?5, ?6, ?7 FROM (SELECT 1) LEFT JOIN TCB_Item i ON i.cCode = ?2"
                    + " LEFT JOIN TCB_Size z ON z.cSizeID = ?4", rvId, code, price, sizeId, qty, smItemFlg, makeMeth);
        }
    }

    /** ItemList/Item@cCode,Name,mQty,Price,UnitName,ItemSizeId,ItemSizeName,SMItemFlg with MakeMethList/MakeMeth. */
    private void detail(Element q, Element r) throws Exception {
        String rv = order(q);
        Element list = add(r, "ItemList", null);
        List<String[]> t = server.table("SELECT ItemCode AS cCode, ItemName AS Name, " + num("Qty") + " AS mQty,"
                + " printf('%.2f', Price) AS Price, UnitName, SizeID AS ItemSizeId, SizeName AS ItemSizeName, SMItemFlg,"
                + " MakeMeth FROM reserveitems WHERE RvID = ? ORDER BY LineID", rv);
        for (String[] v : t.subList(1, t.size())) {
            Element item = add(list, "Item", null);
            for (int i = 0; i < v.length - 1; i++) item.setAttribute(t.get(0)[i], v[i]);
            server.list(add(item, "MakeMethList", null), "MakeMeth", "SELECT cMOID AS ID, cCode AS Code, cName AS Name,"
                    + " printf('%.2f', CASE iChgMode WHEN 1 THEN mMakeFee ELSE 0 END) AS Price FROM TCB_MO WHERE"
                    + " instr(',' || ? || ',', ',' || cCode || ',') > 0 ORDER BY cCode", v[v.length - 1]);
        }
    }

    /** The RvID of a request, refusing an unknown order. */
    private String order(Element q) throws Exception {
        String rv = text(q, "RvID");
        if (server.one("SELECT RvID FROM reserves WHERE RvID = ?", rv) == null) throw new PosServer.Refused("预点单不存在");
        return rv;
    }

    /** AddOrder: with an RvID, the submission of that online order (a repeat of the same PDAIndex answers it again). */
    private void addOrder(Element q, Element r) throws Exception {
        if (text(q, "RvID").isEmpty()) {
            server.addOrder(q, r);
            return;
        }
        String rv = order(q);
        if (server.one("SELECT t.RvID FROM reservetakes t JOIN batches b ON b.SSID = t.SSID WHERE t.RvID = ? AND"
                + " b.PDAIndex <> ?", rv, text(q, "PDAIndex")) != null) throw new PosServer.Refused("预点单已下单");
        if (q.getElementsByTagName("Item").getLength() == 0) dishes(q, rv);
        server.addOrder(q, r);
        server.exec("UPDATE reserves SET State = 1, PointCode = ? WHERE RvID = ?", text(q, "PointCode"), rv);
        server.exec("INSERT OR REPLACE INTO reservetakes VALUES (?, ?, ?, ?, datetime('now', 'localtime'))", rv,
                text(q, "RvType"), text(r, "BSID"), text(r, "SSID"));
    }

    /** Puts the order's own dishes in the request as the app sends them: Item, a set meal's items in its PkgList. */
    private void dishes(Element q, String rv) throws SQLException {
        Element list = add(q, "ItemList", null), pkg = null;
        List<String[]> t = server.table("SELECT ItemCode, " + num("Qty") + ", SizeID, MakeMeth, SMItemFlg FROM"
                + " reserveitems WHERE RvID = ? ORDER BY LineID", rv);
        for (String[] v : t.subList(1, t.size())) {
            boolean sub = v[4].equals("2") && pkg != null;
            Element e = add(sub ? pkg : list, sub ? "SMItem" : "Item", null);
            String[] names = sub ? new String[]{"SMItemCode", "SMQty", "SMItemSizeID", "SMMakeMeth"}
                    : new String[]{"ItemCode", "Quantity", "ItemSizeID", "MakeMeth"};
            for (int i = 0; i < names.length; i++) e.setAttribute(names[i], v[i]);
            if (!sub) pkg = v[4].equals("1") ? add(e, "PkgList", null) : null;
        }
    }
}
