/*
 * Part of the POS server stand-in (see PosServer): members' cards in settlement. Members, their cards (kind,
 * password, stored value, points) and the cards' coupons live in its own tables. CRMCard looks a card up by its
 * number or its member's mobile, VerifyPass checks a card's password, CRMDiscount binds a card to the table's bill
 * (or frees it). When the bill is settled with a card, charge() takes the stored value, points and coupons off it.
 */
package posserver;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class MemberDesk {
    private final PosServer server;

    MemberDesk(PosServer server) throws Exception {
        this.server = server;
        server.getConnection().createStatement().executeUpdate(""
                // a kind's member discount (percent kept) and how many points make one yuan; MaxTicketCount 0 = no limit
                + "CREATE TABLE IF NOT EXISTS cardkinds (CardKindID TEXT PRIMARY KEY, KindName TEXT, DiscScale REAL"
                + " DEFAULT 100, ScoreMoneyScale REAL DEFAULT 1, IsScoreMoney TEXT DEFAULT '1', MaxTicketCount INTEGER"
                + " DEFAULT 0);"
                + "CREATE TABLE IF NOT EXISTS members (MemberId TEXT PRIMARY KEY, Name TEXT, Mobile TEXT);"
                // Pwd '' = a card without password
                + "CREATE TABLE IF NOT EXISTS cards (CardNO TEXT PRIMARY KEY, MemberId TEXT, CardKindID TEXT, Pwd TEXT"
                + " DEFAULT '', Balance REAL DEFAULT 0, Points REAL DEFAULT 0);"
                // a card's coupons: Marking groups those of one kind, MaxCount how many of a kind a bill takes (0 = any)
                + "CREATE TABLE IF NOT EXISTS cardtickets (Code TEXT PRIMARY KEY, CardNO TEXT, Name TEXT, Money REAL,"
                + " Marking TEXT, MaxCount INTEGER DEFAULT 0, Used INTEGER DEFAULT 0);"
                // the card bound to an open bill
                + "CREATE TABLE IF NOT EXISTS billcards (BSID INTEGER PRIMARY KEY, CardNO TEXT, CardKindID TEXT,"
                + " MemPrice TEXT, PrevScale REAL);"
                + "INSERT OR IGNORE INTO cardkinds VALUES ('01', '金卡', 90, 100, '1', 2), ('02', '储值卡', 100, 1, '0', 0);"
                + "INSERT OR IGNORE INTO members VALUES ('M001', '张伟', '13800000001'), ('M002', '刘洋', '13800000002');"
                + "INSERT OR IGNORE INTO cards VALUES ('6600000000000001', 'M001', '01', '', 500, 2000),"
                + " ('6600000000000002', 'M002', '01', '123456', 300, 0), ('6600000000000003', 'M002', '02', '', 100, 0);"
                + "INSERT OR IGNORE INTO cardtickets VALUES ('Q0001', '6600000000000001', '10元代金券', 10, 'A', 1, 0),"
                + " ('Q0002', '6600000000000001', '10元代金券', 10, 'A', 1, 0),"
                + " ('Q0003', '6600000000000001', '20元代金券', 20, 'B', 0, 0);");
        server.answer("CRMCard", this::crmCard);
        server.answer("VerifyPass", this::verifyPass);
        server.answer("CRMDiscount", this::crmDiscount);
    }

    /** The card of that number, refusing an unknown one. */
    private static String[] card(PosServer server, String cardNo) throws Exception {
        String[] c = server.row("SELECT c.CardNO, c.CardKindID, k.KindName, m.MemberId, m.Name, m.Mobile, c.Pwd,"
                + " printf('%.2f', c.Balance), " + PosServer.num("c.Points") + ", " + PosServer.num("k.ScoreMoneyScale")
                + ", k.IsScoreMoney, k.MaxTicketCount, k.DiscScale FROM cards c JOIN cardkinds k ON k.CardKindID ="
                + " c.CardKindID JOIN members m ON m.MemberId = c.MemberId WHERE c.CardNO = ?", cardNo);
        if (c == null) throw new PosServer.Refused("会员卡不存在：" + cardNo);
        return c;
    }

    /**
     * CRMCard: the card of that number, or the cards of the member with that mobile; several give RetType 1 and their
     * numbers (CardList), one gives RetType 0 with its kind, member, balances and unused coupons (TicketList).
     */
    private void crmCard(Element q, Element r) throws Exception {
        String no = PosServer.text(q, "CardNO");
        List<String[]> found = server.table("SELECT c.CardNO FROM cards c JOIN members m ON m.MemberId = c.MemberId"
                + " WHERE c.CardNO = ?1 OR m.Mobile = ?1 ORDER BY c.CardNO", no);
        if (found.size() == 1) throw new PosServer.Refused("会员卡不存在：" + no);
        if (found.size() > 2) {
            PosServer.add(r, "RetType", "1");
            Element list = PosServer.add(r, "CardList", null);
            for (String[] c : found.subList(1, found.size())) PosServer.add(list, "Card", null).setAttribute("CardNO", c[0]);
            return;
        }
        String[] c = card(server, found.get(1)[0]);
        String[] names = {"CardNO", "CardKindID", "CardKindName", "MemberId", "MemberName", "Mobile", null,
                "CardLeftMoney", "CardLeftIntegral", "ScoreMoneyScale", "IsScoreMoney", "MaxTicketCount"};
        PosServer.add(r, "RetType", "0");
        PosServer.add(r, "HasPasswdStatu", c[6].isEmpty() ? "0" : "1");
        for (int i = 0; i < names.length; i++) if (names[i] != null) PosServer.add(r, names[i], c[i]);
        PosServer.add(r, "MemPrice", "0");
        PosServer.add(r, "CRMVersion", "1");
        PosServer.add(r, "CardType", "0");
        server.list(PosServer.add(r, "TicketList", null), "Ticket", "SELECT Code, Name, " + PosServer.num("Money")
                + " AS Money, Marking, MaxCount FROM cardtickets WHERE CardNO = ? AND Used = 0 ORDER BY Code", c[0]);
    }

    /** VerifyPass: the card's password; a wrong one is refused with ErrorCode -1 (the app asks again). */
    private void verifyPass(Element q, Element r) throws Exception {
        String[] c = card(server, PosServer.text(q, "CardNO"));
        if (!c[6].equals(PosServer.text(q, "CardPwd"))) {
            PosServer.Refused wrong = new PosServer.Refused("会员卡密码错误");
            wrong.code = "-1";
            throw wrong;
        }
        PosServer.add(r, "Msg", "密码正确");
    }

    /**
     * CRMDiscount: DiscountType 1 binds the card to the table's open bill, whose percent discount (SettleDesk's
     * billdisc) becomes the card kind's member discount (HasReduction 1 when there is one); 0 frees the bill of the
     * card and gives it back the percent it had.
     */
    private void crmDiscount(Element q, Element r) throws Exception {
        String bsid = server.bill(PosServer.text(q, "PointCode"));
        server.exec("INSERT OR IGNORE INTO billdisc (BSID) VALUES (?)", bsid);
        String prev = server.one("SELECT PrevScale FROM billcards WHERE BSID = ?", bsid);
        if (prev != null) server.exec("UPDATE billdisc SET DiscScale = ? WHERE BSID = ?", prev, bsid);
        server.exec("DELETE FROM billcards WHERE BSID = ?", bsid);
        if (PosServer.text(q, "DiscountType").equals("1")) {
            String[] c = card(server, PosServer.text(q, "CardNO"));
            server.exec("INSERT INTO billcards SELECT ?, ?, ?, ?, DiscScale FROM billdisc WHERE BSID = ?", bsid, c[0],
                    c[1], PosServer.text(q, "MemPrice"), bsid);
            server.exec("UPDATE billdisc SET DiscScale = min(DiscScale, ?) WHERE BSID = ?", PosServer.dbl(c[12]), bsid);
            PosServer.add(r, "HasReduction", PosServer.dbl(c[12]) < 100 ? "1" : "0");
        }
        PosServer.add(r, "Msg", "");
    }

    /**
     * Settle of a bill paid with a card (CardNO; not one the CRM7 page has charged itself, CRMRSStr): checks the
     * card's password (Result -3), takes the stored value (CRMRealMoney), the points (CRMmIntegral) and the coupons
     * (TicketList) off the card, refusing more than it holds, and adds what the consume slip shows.
     */
    static void charge(PosServer server, Element q, Element r) throws Exception {
        String no = PosServer.text(q, "CardNO");
        if (no.isEmpty() || q.getElementsByTagName("CRMRSStr").getLength() > 0) return;
        String[] c = card(server, no);
        if (!c[6].isEmpty() && !c[6].equals(PosServer.text(q, "CardPwd"))) throw new PosServer.Refused("会员卡密码错误", "-3");
        double money = PosServer.dbl(PosServer.text(q, "CRMRealMoney")), points = PosServer.dbl(PosServer.text(q,
                "CRMmIntegral")), tickets = 0;
        if (money > PosServer.dbl(c[7]) + 0.005) throw new PosServer.Refused("会员卡余额不足");
        if (points > PosServer.dbl(c[8])) throw new PosServer.Refused("会员卡积分不足");
        NodeList list = q.getElementsByTagName("Ticket");
        for (int i = 0; i < list.getLength(); i++) {
            String code = ((Element) list.item(i)).getAttribute("Code");
            if (server.exec("UPDATE cardtickets SET Used = 1 WHERE Code = ? AND CardNO = ? AND Used = 0", code, no) == 0)
                throw new PosServer.Refused("券不可用：" + code);
            tickets += PosServer.dbl(server.one("SELECT Money FROM cardtickets WHERE Code = ?", code));
        }
        server.exec("UPDATE cards SET Balance = Balance - ?, Points = Points - ? WHERE CardNO = ?", money, points, no);
        String[] left = server.row("SELECT printf('%.2f', Balance), " + PosServer.num("Points") + " FROM cards WHERE"
                + " CardNO = ?", no);
        String[] slip = {"CardNO", no, "BusiMoney", String.format(java.util.Locale.US, "%.2f", money), "GiftMoney", "0",
                "BusiTickert", PosServer.num(tickets), "BusiIntegral", PosServer.num(points), "AddIntegral", "0",
                "LeftMonry", left[0], "LeftIntegral", left[1]};
        for (int i = 0; i < slip.length; i += 2) PosServer.add(r, slip[i], slip[i + 1]);
    }
}
