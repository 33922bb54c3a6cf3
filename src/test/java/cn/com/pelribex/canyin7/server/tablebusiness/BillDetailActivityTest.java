package cn.com.pelribex.canyin7.server.tablebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.dragrid.DragGridAdapter;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.request.XmlRequest;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.pay.PreSettlementActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

/** The actions of the bill detail screen, reached from the table map, on table 101 with 2 宫保鸡丁 and 1 水煮鱼. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class BillDetailActivityTest {
    private PosFixture pos;
    private BillDetailActivity bill;
    private Intent asked;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture();
        // told at login: server level 4 (weighing), archive 1.1.50 (guest bills print on the device)
        pos.server.set("VersionToIPOS", "4");
        pos.server.set("Versions", "1.1.50.0");
        pos.session.setEquipment(9);
        PrinterManager.printed.clear();
        pos.logIn();
        send(new AddBillRequest("101", 2, "001", "", "", "", false));
        send(new RawXmlRequest("<Request CMD=\"AddOrder\" DevID=\"" + pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><ItemList><Item ItemCode=\"1001\" Quantity=\"2\" ItemSizeID=\"-1\"/><Item ItemCode=\"1002\""
                + " Quantity=\"1\" ItemSizeID=\"-1\"/></ItemList></Request>"));
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    private void send(XmlRequest request) {
        final Element[] done = new Element[1];
        new ServiceClient(request, pos.session, new Handler()).doRequest(pos.login, new ServiceClient.ResponseListener() {
            public void onSuccess(Element e) {
                done[0] = e;
            }

            public void onError(boolean retry, Element e, IOException x) {
                throw new AssertionError(e == null ? "no answer" : e.getTextContent(), x);
            }
        });
        AppTestSupport.waitFor(() -> done[0] != null, 10000);
    }

    /** taps the table on the map and waits for its bill */
    private BillDetailActivity open(String table) {
        HomeTableActivity home = pos.start(new Intent(), HomeTableActivity.class);
        PosFixture.waitForTableStates();
        PosFixture.tapTable((ElasticScrollView) home.findViewById(R.id.table_state_grid), table);
        bill = pos.start(shadowOf(home).getNextStartedActivity(), BillDetailActivity.class);
        AppTestSupport.waitFor(() -> total().startsWith("总金额"), 10000);
        return bill;
    }

    private String total() {
        List<String> money = PosFixture.texts(bill.getWindow().getDecorView(), R.id.tvAllMoney); // rows, then the bill's
        return money.get(money.size() - 1);
    }

    /** taps the action of that label in either grid */
    private void act(String label) {
        for (int id : new int[]{R.id.userGridView, R.id.dg_other}) {
            AdapterView<?> grid = bill.findViewById(id);
            DragGridAdapter a = (DragGridAdapter) grid.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getDragItem(i).getName().equals(label)) {
                    grid.performItemClick(null, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no action " + label);
    }

    /** the screen the bill detail started for a result */
    private <T extends Activity> T sub(Class<T> cls) {
        asked = shadowOf(bill).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), asked.getComponent().getClassName());
        shadowOf(bill).getNextStartedActivityForResult();
        return pos.start(asked, cls);
    }

    /** hands the finished screen's result back to the bill detail */
    private void back(Activity a) {
        assertTrue(a.isFinishing());
        shadowOf(bill).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** waits for the message and taps its confirm button */
    private static void confirm(String text) {
        AppTestSupport.waitForMessage(text);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView info = d.findViewById(R.id.info);
            if (d.isShowing() && info != null && info.getText().toString().equals(text)) {
                d.findViewById(R.id.confirm).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** the view with that id in the list row showing that name */
    private static View row(ListView list, int nameId, String name, int id) {
        AppTestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(nameId)).getText().toString().equals(name)) return v.findViewById(id);
        }
        throw new AssertionError("no row " + name);
    }

    /** picks a reason in the list dialog the reason row opens */
    private static void reason(Activity a, int rowId, int position) {
        a.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void returningOneOfTwoDishesLowersTheBill() throws Exception {
        open("大厅1号");
        assertEquals("总金额：￥144.00", total());
        act("退单");
        RecallOrderActivity recall = sub(RecallOrderActivity.class);
        ListView list = recall.findViewById(R.id.lv_orders);
        row(list, R.id.tv_item_name, "宫保鸡丁", R.id.btn_item_add).performClick();
        reason(recall, R.id.rl_recall_reason, 1);
        assertEquals("客人不要了", ((TextView) recall.findViewById(R.id.tv_recall_reason)).getText().toString());
        ((EditText) recall.findViewById(R.id.et_auth_no)).setText("8888");
        recall.findViewById(R.id.btn_commit_recall).performClick();
        confirm(recall.getString(R.string.confirm_recall));
        confirm("退单成功");
        back(recall);
        AppTestSupport.waitFor(() -> total().equals("总金额：￥106.00"), 10000);
        assertEquals("宫保鸡丁 1.0 02 8888", pos.sql("SELECT ItemName || ' ' || Qty || ' ' || Reason || ' ' || AuthNO"
                + " FROM exits"));
        assertEquals("1.0", pos.sql("SELECT Qty FROM billlines WHERE ItemName = '宫保鸡丁'"));
    }

    @Test
    public void presentingADishWithTheAuthCodeTakesItOffTheTotal() throws Exception {
        open("大厅1号");
        act("赠单");
        PresentOrderActivity present = sub(PresentOrderActivity.class);
        row(present.findViewById(R.id.lv_orders), R.id.tv_item_name, "水煮鱼", R.id.cb_select).performClick();
        reason(present, R.id.rl_present_reason, 1);
        ((EditText) present.findViewById(R.id.et_auth_no)).setText("8888");
        present.findViewById(R.id.btn_commit_present).performClick();
        confirm("赠送成功");
        back(present);
        AppTestSupport.waitFor(() -> total().equals("总金额：￥76.00"), 10000);
        assertEquals("水煮鱼 1 02 8888", pos.sql("SELECT ItemName || ' ' || Present || ' ' || Reason || ' ' || AuthNO"
                + " FROM billlines JOIN presents USING (SCID)"));
    }

    @Test
    public void urgingRecordsTheChosenDish() throws Exception {
        open("大厅1号");
        act("催单");
        RiseUrgeActivity urge = sub(RiseUrgeActivity.class);
        row(urge.findViewById(R.id.lv_orders), R.id.tv_name, "宫保鸡丁", R.id.cb_item).performClick();
        urge.findViewById(R.id.btn_done).performClick();
        confirm("催单成功");
        back(urge);
        assertEquals("宫保鸡丁", pos.sql("SELECT group_concat(ItemName) FROM urges JOIN billlines USING (SCID)"));
    }

    @Test
    public void weighingSetsTheQuantityOfTheWeighedDish() throws Exception {
        open("大厅1号");
        act("称重确认");
        WeightConfirmActivity weigh = sub(WeightConfirmActivity.class);
        RecyclerView dishes = weigh.findViewById(R.id.rv_dish_info);
        AppTestSupport.waitFor(() -> dishes.getChildCount() == 1, 10000);
        assertEquals("水煮鱼", ((TextView) dishes.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        dishes.getChildAt(0).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_content)).setText("1.5");
        input.findViewById(R.id.input_ok).performClick();
        weigh.findViewById(R.id.btn_commit).performClick();
        confirm("称重确认成功");
        back(weigh);
        AppTestSupport.waitFor(() -> total().equals("总金额：￥178.00"), 10000);
        assertEquals("1.5", pos.sql("SELECT Qty FROM weighs"));
    }

    @Test
    public void thePeopleCountAndTheRemarkAreStoredAndShownAgain() throws Exception {
        open("大厅1号");
        act("修改开单");
        Dialog count = ShadowDialog.getLatestDialog();
        assertEquals("2", ((EditText) count.findViewById(R.id.et_person_count)).getText().toString());
        ((EditText) count.findViewById(R.id.et_person_count)).setText("4");
        count.findViewById(R.id.btn_finish).performClick();
        confirm("修改成功");
        act("整单备注");
        FullMarkActivity mark = sub(FullMarkActivity.class);
        ((EditText) mark.findViewById(R.id.fullmark_edit)).setText("靠窗");
        mark.findViewById(R.id.titlebar_btn_commit).performClick();
        back(mark);
        confirm("整单备注已保存");
        assertEquals("4|靠窗", pos.sql("SELECT PeopQty || '|' || Remark FROM bills"));

        open("大厅1号");
        assertEquals("靠窗", ((TextView) bill.findViewById(R.id.tvAllRemark)).getText().toString());
        act("修改开单");
        assertEquals("4", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_person_count)).getText()
                .toString());
    }

    /** picks the target table in the change-table dialog through the table picker and confirms */
    private void changeTo(String table) {
        act("更换客位");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_target_table).performClick();
        SelectTableActivity picker = sub(SelectTableActivity.class);
        PosFixture.waitForTableStates();
        PosFixture.tapTable((ElasticScrollView) picker.findViewById(R.id.table_state_grid), table);
        back(picker);
        dialog.findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void changingTheTableMovesTheBillAndFreesTheOldTable() throws Exception {
        open("大厅1号");
        changeTo("大厅2号");
        confirm("换台成功");
        assertTrue(bill.isFinishing());
        assertEquals("101:1 102:2", pos.sql("SELECT group_concat(cCode || ':' || iCurrStateFlg, ' ') FROM TCB_Point"
                + " WHERE cCode IN ('101', '102')"));
        assertEquals("102 144.0", pos.sql("SELECT PointCode || ' ' || LastTotal FROM bills WHERE State = 1"));
    }

    @Test
    public void anEmptyBillClosesAndFreesItsTable() throws Exception {
        send(new AddBillRequest("102", 3, "001", "", "", "", false));
        open("大厅2号");
        act("关账");
        confirm(bill.getString(R.string.CloseTable));
        confirm("关账成功");
        assertTrue(bill.isFinishing());
        assertEquals("0 1", pos.sql("SELECT b.State || ' ' || p.iCurrStateFlg FROM bills b JOIN TCB_Point p ON p.cCode ="
                + " b.PointCode WHERE b.PointCode = '102'"));
    }

    @Test
    public void theGuestBillPrintsOnTheDeviceOrAtThePos() throws Exception {
        open("大厅1号");
        act("打印客单");
        confirm(bill.getString(R.string.PrintBill));
        AppTestSupport.waitForMessage(bill.getString(R.string.print_success));
        String printed = PrinterManager.printed.toString();
        assertTrue(printed, printed.contains("宫保鸡丁") && printed.contains("水煮鱼") && printed.contains("应付：144.00"));

        pos.session.setVersion("1.1.45"); // an archive of 1.1.45 leaves the printing to the POS
        Thread.sleep(1000); // a second tap within a second counts as repeated
        act("打印客单");
        confirm(bill.getString(R.string.PrintBill));
        AppTestSupport.waitForMessage("客单已送POS打印");
        assertEquals("客单 1", pos.sql("SELECT Kind || ' ' || BSID FROM prints"));
    }

    @Test
    public void settlingNeedsTheRightAndOpensThePreSettlementWithTheUsersLimits() throws Exception {
        pos.server.getConnection().createStatement().executeUpdate("UPDATE rights SET AllowSett = '0'");
        open("大厅1号");
        act("结算");
        AppTestSupport.waitForMessage("抱歉，您没有结算权限");
        pos.server.getConnection().createStatement().executeUpdate("UPDATE rights SET AllowSett = '1'");
        Thread.sleep(1000);
        act("结算");
        AppTestSupport.waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null, 10000);
        assertEquals(PreSettlementActivity.class.getName(),
                shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        assertEquals("80 20", pos.session.getDiscScale() + " " + pos.session.getMaxDisc());
    }

    @Test
    public void returnsBeyondTheLineTableChangesToATakenTableAndClosingABillWithLinesAreRefused() throws Exception {
        open("大厅1号");
        act("退单");
        RecallOrderActivity recall = sub(RecallOrderActivity.class);
        row(recall.findViewById(R.id.lv_orders), R.id.tv_item_name, "宫保鸡丁", R.id.cb_select).performClick();
        reason(recall, R.id.rl_recall_reason, 0);
        ((EditText) recall.findViewById(R.id.et_auth_no)).setText("8888");
        // meanwhile another device returns one of the two
        send(new RawXmlRequest("<Request CMD=\"AddExitBill\" DevID=\"" + pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><AuthNO>8888</AuthNO><ItemList><Item SCID=\"1\" Quantity=\"1\"/></ItemList></Request>"));
        recall.findViewById(R.id.btn_commit_recall).performClick();
        confirm(recall.getString(R.string.confirm_recall));
        AppTestSupport.waitForMessage("宫保鸡丁退单数量2超过已点数量1");
        assertEquals("1.0", pos.sql("SELECT Qty FROM billlines WHERE SCID = 1"));

        send(new AddBillRequest("102", 3, "001", "", "", "", false));
        open("大厅1号");
        changeTo("大厅2号");
        AppTestSupport.waitForMessage("台位102不是空闲台位，不能换台");
        Thread.sleep(1000);
        act("关账");
        confirm(bill.getString(R.string.CloseTable));
        AppTestSupport.waitForMessage("账单已有品项，不能关账");
        assertEquals("101 102", pos.sql("SELECT group_concat(PointCode, ' ') FROM bills WHERE State = 1"));
    }
}
