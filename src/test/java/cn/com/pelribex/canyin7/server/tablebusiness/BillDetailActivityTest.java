/*
 * Drives each action of the bill detail screen against the local server and checks both the screen
 * and the rows the server stored. Each test builds a BillFixture, which logs in and fills table
 * 101, then opens the bill from the map and taps an action by its label. It fills the screen that
 * action starts through f.sub, confirms dialogs by their text and hands results back with f.back
 * so the bill reloads. The two private helpers wrap the remark and change-table flows that several
 * tests share. The qualifier gives a 1600dp tall screen, and the helpers search only laid-out
 * children.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.device.PrinterManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.pay.PreSettlementActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

/** The actions of the bill detail screen, reached from the table map, on table 101 with 2 宫保鸡丁 and 1 水煮鱼. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class BillDetailActivityTest {
    private BillFixture f;
    private PosFixture pos;
    private BillDetailActivity bill;

    @Before
    public void setUp() throws Exception {
        f = new BillFixture();
        // pos is taken from the fixture so tearDown stops the server that the fixture started.
        pos = f.pos;
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    @Test
    public void returningOneOfTwoDishesLowersTheBill() throws Exception {
        bill = f.open("大厅1号");
        // The 144.00 is two 宫保鸡丁 and one 水煮鱼. Returning one 宫保鸡丁 leaves 106.00, so a 宫保鸡丁 costs
        // 38.00 and the 水煮鱼 68.00, and giving the 水煮鱼 away leaves 76.00.
        assertEquals("总金额：￥144.00", f.total());
        f.act("退单");
        RecallOrderActivity recall = f.sub(RecallOrderActivity.class);
        ListView list = recall.findViewById(R.id.lv_orders);
        // One click on the row's add button sets the return quantity to one, as the exits row with
        // Qty 1.0 shows.
        BillFixture.row(list, R.id.tv_item_name, "宫保鸡丁", R.id.btn_item_add).performClick();
        // Reason position 1 shows 客人不要了 and is stored in exits as code 02.
        BillFixture.reason(recall, R.id.rl_recall_reason, 1);
        assertEquals("客人不要了", ((TextView) recall.findViewById(R.id.tv_recall_reason)).getText().toString());
        ((EditText) recall.findViewById(R.id.et_auth_no)).setText("8888");
        recall.findViewById(R.id.btn_commit_recall).performClick();
        // confirm matches dialogs by their exact text, so each step taps only the dialog showing
        // that message: first the question from resources, then the success message.
        BillFixture.confirm(recall.getString(R.string.confirm_recall));
        BillFixture.confirm("退单成功");
        f.back(recall);
        // After back() the bill reloads on its own, so the total is polled rather than read at
        // once.
        AppTestSupport.waitFor(() -> f.total().equals("总金额：￥106.00"), 10000);
        assertEquals("宫保鸡丁 1.0 02 8888", pos.sql("SELECT ItemName || ' ' || Qty || ' ' || Reason || ' ' || AuthNO"
                + " FROM exits"));
        // The line stays, with its quantity down from 2 to 1.0.
        assertEquals("1.0", pos.sql("SELECT Qty FROM billlines WHERE ItemName = '宫保鸡丁'"));
    }

    @Test
    public void presentingADishWithTheAuthCodeTakesItOffTheTotal() throws Exception {
        bill = f.open("大厅1号");
        f.act("赠单");
        PresentOrderActivity present = f.sub(PresentOrderActivity.class);
        // Presenting ticks a row instead of counting, so the whole 水煮鱼 line of quantity 1 is given
        // away.
        BillFixture.row(present.findViewById(R.id.lv_orders), R.id.tv_item_name, "水煮鱼", R.id.cb_select).performClick();
        BillFixture.reason(present, R.id.rl_present_reason, 1);
        ((EditText) present.findViewById(R.id.et_auth_no)).setText("8888");
        present.findViewById(R.id.btn_commit_present).performClick();
        BillFixture.confirm("赠送成功");
        f.back(present);
        AppTestSupport.waitFor(() -> f.total().equals("总金额：￥76.00"), 10000);
        assertEquals("水煮鱼 1 02 8888", pos.sql("SELECT ItemName || ' ' || Present || ' ' || Reason || ' ' || AuthNO"
                + " FROM billlines JOIN presents USING (SCID)"));
    }

    @Test
    public void urgingRecordsTheChosenDish() throws Exception {
        bill = f.open("大厅1号");
        f.act("催单");
        RiseUrgeActivity urge = f.sub(RiseUrgeActivity.class);
        BillFixture.row(urge.findViewById(R.id.lv_orders), R.id.tv_name, "宫保鸡丁", R.id.cb_item).performClick();
        urge.findViewById(R.id.btn_done).performClick();
        BillFixture.confirm("催单成功");
        f.back(urge);
        // group_concat over the urges joined to their lines lists every urged dish, so a second
        // urged dish would show up in a comma list.
        assertEquals("宫保鸡丁", pos.sql("SELECT group_concat(ItemName) FROM urges JOIN billlines USING (SCID)"));
    }

    @Test
    public void weighingSetsTheQuantityOfTheWeighedDish() throws Exception {
        bill = f.open("大厅1号");
        f.act("称重确认");
        WeightConfirmActivity weigh = f.sub(WeightConfirmActivity.class);
        RecyclerView dishes = weigh.findViewById(R.id.rv_dish_info);
        // Only one of the two dishes is offered for weighing: the test waits for exactly one row
        // and expects it to be 水煮鱼.
        AppTestSupport.waitFor(() -> dishes.getChildCount() == 1, 10000);
        assertEquals("水煮鱼", ((TextView) dishes.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        dishes.getChildAt(0).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_content)).setText("1.5");
        input.findViewById(R.id.input_ok).performClick();
        weigh.findViewById(R.id.btn_commit).performClick();
        BillFixture.confirm("称重确认成功");
        f.back(weigh);
        AppTestSupport.waitFor(() -> f.total().equals("总金额：￥178.00"), 10000);
        assertEquals("1.5", pos.sql("SELECT Qty FROM weighs"));
    }

    @Test
    public void thePeopleCountAndTheRemarkAreStoredAndShownAgain() throws Exception {
        bill = f.open("大厅1号");
        f.act("修改开单");
        Dialog count = ShadowDialog.getLatestDialog();
        // The count dialog starts from the 2 people the fixture opened the bill with.
        assertEquals("2", ((EditText) count.findViewById(R.id.et_person_count)).getText().toString());
        ((EditText) count.findViewById(R.id.et_person_count)).setText("4");
        count.findViewById(R.id.btn_finish).performClick();
        BillFixture.confirm("修改成功");
        remark("靠窗");
        assertEquals("4|靠窗", pos.sql("SELECT PeopQty || '|' || Remark FROM bills"));

        // Reopening from the map fetches the bill again, so the remark and count now shown come
        // from the server.
        bill = f.open("大厅1号");
        assertEquals("靠窗", ((TextView) bill.findViewById(R.id.tvAllRemark)).getText().toString());
        f.act("修改开单");
        assertEquals("4", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_person_count)).getText()
                .toString());

        // a remark of two free texts comes back whole when the remark screen opens again
        remark("靠窗,安静");
        bill = f.open("大厅1号");
        f.act("整单备注");
        FullMarkActivity mark = f.sub(FullMarkActivity.class);
        assertEquals("靠窗,安静", ((EditText) mark.findViewById(R.id.fullmark_edit)).getText().toString());
    }

    /** saves that text as the bill's remark through 整单备注 */
    private void remark(String text) {
        f.act("整单备注");
        FullMarkActivity mark = f.sub(FullMarkActivity.class);
        ((EditText) mark.findViewById(R.id.fullmark_edit)).setText(text);
        mark.findViewById(R.id.titlebar_btn_commit).performClick();
        f.back(mark);
        BillFixture.confirm("整单备注已保存");
    }

    /** picks the target table in the change-table dialog through the table picker and confirms */
    private void changeTo(String table) {
        f.act("更换客位");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the target field starts the table picker for a result from the bill, which f.sub
        // then shows.
        dialog.findViewById(R.id.tv_target_table).performClick();
        SelectTableActivity picker = f.sub(SelectTableActivity.class);
        PosFixture.waitForTableStates();
        PosFixture.tapTable((ElasticScrollView) picker.findViewById(R.id.table_state_grid), table);
        // The picked table goes back to the bill, and btn_finish then sends the change.
        f.back(picker);
        dialog.findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void changingTheTableMovesTheBillAndFreesTheOldTable() throws Exception {
        bill = f.open("大厅1号");
        changeTo("大厅2号");
        BillFixture.confirm("换台成功");
        assertTrue(bill.isFinishing());
        // The old table's flag becomes 1 and the new one's 2, and the open bill (State 1) moves to
        // 102 with its 144.0 total.
        assertEquals("101:1 102:2", pos.sql("SELECT group_concat(cCode || ':' || iCurrStateFlg, ' ') FROM TCB_Point"
                + " WHERE cCode IN ('101', '102')"));
        assertEquals("102 144.0", pos.sql("SELECT PointCode || ' ' || LastTotal FROM bills WHERE State = 1"));
    }

    @Test
    public void anEmptyBillClosesAndFreesItsTable() throws Exception {
        // Table 102 is opened for 3 people with no lines, because 关账 refuses a bill that has
        // lines, as the last test shows.
        pos.send(new AddBillRequest("102", 3, "001", "", "", "", false));
        bill = f.open("大厅2号");
        f.act("关账");
        BillFixture.confirm(bill.getString(R.string.CloseTable));
        BillFixture.confirm("关账成功");
        assertTrue(bill.isFinishing());
        // After closing, the bill's State is 0 and table 102's flag is 1, the same flag the old
        // table got in the change-table test.
        assertEquals("0 1", pos.sql("SELECT b.State || ' ' || p.iCurrStateFlg FROM bills b JOIN TCB_Point p ON p.cCode ="
                + " b.PointCode WHERE b.PointCode = '102'"));
    }

    @Test
    public void theGuestBillPrintsOnTheDeviceOrAtThePos() throws Exception {
        bill = f.open("大厅1号");
        f.act("打印客单");
        // The first print runs with the fixture's archive version, so it lands on the device
        // printer, with an amount due of 144.00 equal to the bill total.
        BillFixture.confirm(bill.getString(R.string.PrintBill));
        AppTestSupport.waitForMessage(bill.getString(R.string.print_success));
        String printed = PrinterManager.printed.toString();
        assertTrue(printed, printed.contains("宫保鸡丁") && printed.contains("水煮鱼") && printed.contains("应付：144.00"));

        pos.session.setVersion("1.1.45"); // an archive of 1.1.45 leaves the printing to the POS
        Thread.sleep(1000); // a second tap within a second counts as repeated
        f.act("打印客单");
        BillFixture.confirm(bill.getString(R.string.PrintBill));
        AppTestSupport.waitForMessage("客单已送POS打印");
        assertEquals("客单 1", pos.sql("SELECT Kind || ' ' || BSID FROM prints"));
    }

    @Test
    public void settlingNeedsTheRightAndOpensThePreSettlementWithTheUsersLimits() throws Exception {
        // Rights are changed straight in the server's database. The refusal, and the success after
        // the update, show that the settle right is read from the server when 结算 is tapped.
        pos.server.getConnection().createStatement().executeUpdate("UPDATE rights SET AllowSett = '0'");
        bill = f.open("大厅1号");
        f.act("结算");
        AppTestSupport.waitForMessage("抱歉，您没有结算权限");
        pos.server.getConnection().createStatement().executeUpdate("UPDATE rights SET AllowSett = '1'");
        // A one-second pause keeps the second tap from counting as a repeat, as in the printing
        // test.
        Thread.sleep(1000);
        f.act("结算");
        AppTestSupport.waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null, 10000);
        assertEquals(PreSettlementActivity.class.getName(),
                shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        // Settling also stores the user's limits in the session: a discount scale of 80 and a
        // maximum of 20.
        assertEquals("80 20", pos.session.getDiscScale() + " " + pos.session.getMaxDisc());
    }

    @Test
    public void returnsBeyondTheLineTableChangesToATakenTableAndClosingABillWithLinesAreRefused() throws Exception {
        bill = f.open("大厅1号");
        f.act("退单");
        RecallOrderActivity recall = f.sub(RecallOrderActivity.class);
        // Ticking the row's checkbox asks to return the whole line of 2.
        BillFixture.row(recall.findViewById(R.id.lv_orders), R.id.tv_item_name, "宫保鸡丁", R.id.cb_select).performClick();
        BillFixture.reason(recall, R.id.rl_recall_reason, 0);
        ((EditText) recall.findViewById(R.id.et_auth_no)).setText("8888");
        // meanwhile another device returns one of the two
        pos.send(new RawXmlRequest("<Request CMD=\"AddExitBill\" DevID=\"" + pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><AuthNO>8888</AuthNO><ItemList><Item SCID=\"1\" Quantity=\"1\"/></ItemList></Request>"));
        recall.findViewById(R.id.btn_commit_recall).performClick();
        BillFixture.confirm(recall.getString(R.string.confirm_recall));
        // The other device's return left 1, so asking for 2 is refused with both quantities named,
        // and the line keeps 1.0.
        AppTestSupport.waitForMessage("宫保鸡丁退单数量2超过已点数量1");
        assertEquals("1.0", pos.sql("SELECT Qty FROM billlines WHERE SCID = 1"));

        // Table 102 is opened so that the change to it meets a taken table.
        pos.send(new AddBillRequest("102", 3, "001", "", "", "", false));
        bill = f.open("大厅1号");
        changeTo("大厅2号");
        AppTestSupport.waitForMessage("台位102不是空闲台位，不能换台");
        Thread.sleep(1000);
        f.act("关账");
        BillFixture.confirm(bill.getString(R.string.CloseTable));
        AppTestSupport.waitForMessage("账单已有品项，不能关账");
        // Both bills are still open, so none of the three refusals changed the server.
        assertEquals("101 102", pos.sql("SELECT group_concat(PointCode, ' ') FROM bills WHERE State = 1"));
    }
}
