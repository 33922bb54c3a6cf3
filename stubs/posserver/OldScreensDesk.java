/*
 * Stands in for the POS back end's answers to the commands only the older table, order and reservation screens
 * send (server/Mob_* and their requests): temporary dishes (NEWTEMPITEM, Menu), the customer search (CXHY) and
 * the transfer of a table's bill onto another open table (BT), kept in the stand-in's own database. The bill
 * commands the older table screen shares with the bill detail are BillDesk's.
 */
package posserver;

import java.sql.Statement;

import org.w3c.dom.Element;

class OldScreensDesk {
    private final PosServer server;

    OldScreensDesk(PosServer server) throws Exception {
        this.server = server;
        Statement st = server.getConnection().createStatement();
        // members (customers) the CXHY search finds
        st.executeUpdate("CREATE TABLE IF NOT EXISTS customers (ID TEXT PRIMARY KEY, Name TEXT, Sex TEXT, Mobile TEXT)");
        st.executeUpdate("INSERT OR IGNORE INTO customers VALUES ('C001', '张伟', '男', '13800000001'),"
                + " ('C002', '刘洋', '女', '13900000002'), ('C003', '张敏', '女', '13700000003')");
        st.close();
        server.answer("NEWTEMPITEM", this::newTempItem);
        server.answer("Menu", this::menu);
        server.answer("CXHY", this::customers);
        server.answer("BT", this::transfer);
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

    /** BT: moves the open bill of PointCode (lines, batches, guests) onto the open bill of DestPointCode. */
    private void transfer(Element q, Element r) throws Exception {
        server.user(q);
        String from = PosServer.text(q, "PointCode"), to = PosServer.text(q, "DestPointCode");
        if (from.equals(to)) throw new PosServer.Refused("不能转到同一客位");
        String a = server.bill(from), b = server.bill(to);
        server.exec("UPDATE billlines SET BSID = ? WHERE BSID = ?", b, a);
        server.exec("UPDATE batches SET BSID = ? WHERE BSID = ?", b, a);
        server.exec("UPDATE bills SET PeopQty = PeopQty + (SELECT PeopQty FROM bills WHERE BSID = ?) WHERE BSID = ?", a, b);
        server.exec("UPDATE bills SET State = 0, OriTotal = 0, LastTotal = 0 WHERE BSID = ?", a);
        server.exec("UPDATE TCB_Point SET iCurrStateFlg = 1, PeopleQty = 0, LastTotal = 0 WHERE cCode = ?", from);
        server.exec("UPDATE TCB_Point SET PeopleQty = (SELECT PeopQty FROM bills WHERE BSID = ?) WHERE cCode = ?", b, to);
        server.total(b);
        PosServer.add(r, "Msg", "转台成功");
    }
}
