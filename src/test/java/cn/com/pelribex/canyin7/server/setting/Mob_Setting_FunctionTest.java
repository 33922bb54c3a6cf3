/*
 * Robolectric tests that drive the Mob_Setting_Function switches by clicking their rows and then
 * check two things: the flags kept in the shared AppSession, and what the screen shows. The
 * session comes from the application instance, so clicks made on one screen instance can be read
 * back directly, and they can be seen again by a second instance started later in the same test.
 */
package cn.com.pelribex.canyin7.server.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;

@RunWith(RobolectricTestRunner.class)
public class Mob_Setting_FunctionTest {
    private final AppSession session = TCSLApplication.getInstance().getAppConfig();

    /**
     * Returns the drawable resource id the ImageView was created from, using Robolectric's
     * drawable shadow. Switch states can then be compared as R.drawable ids.
     */
    private static int image(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesAreSavedAndShownAgainWhenTheScreenReopens() {
        Mob_Setting_Function screen = AppTestSupport.start(new Intent(), Mob_Setting_Function.class);
        // On first start the seat-management switch must show switch_off. The click below is
        // expected to turn it on.
        assertEquals(R.drawable.switch_off, image(screen.getWindow().getDecorView(), R.id.iv_seat_manage));
        screen.findViewById(R.id.rl_seat_manage).performClick();
        // The audit row is a nested layout, so the click goes to its inner group view. After this
        // one click the session must report audit as not shown.
        screen.findViewById(R.id.lr_audit).findViewById(R.id.group).performClick();
        assertTrue(session.isSeatManage());
        assertFalse(session.isShowAudit());

        // A new activity instance has to read its state back from the session. A switch_on
        // drawable here therefore proves the value was saved, not just drawn by the first
        // instance.
        View again = AppTestSupport.start(new Intent(), Mob_Setting_Function.class).getWindow().getDecorView();
        assertEquals(R.drawable.switch_on, image(again, R.id.iv_seat_manage));
        // The audit row shows its state through the selected state of iv_save_code rather than
        // through a drawable.
        assertFalse(again.findViewById(R.id.lr_audit).findViewById(R.id.iv_save_code).isSelected());
    }

    @Test
    public void fiveTapsOnKeepEmployeeCodeRevealTheDemoModeSwitch() {
        Mob_Setting_Function screen = AppTestSupport.start(new Intent(), Mob_Setting_Function.class);
        View demo = screen.findViewById(R.id.rl_demo_mode);
        // Four taps must leave the demo row GONE and the fifth must make it VISIBLE, so the reveal
        // happens on exactly the fifth tap.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.rl_save_code).performClick();
        }
        assertEquals(View.GONE, demo.getVisibility());
        screen.findViewById(R.id.rl_save_code).performClick();
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertTrue(session.isKeepEmployeeCode());
        // The revealed row is itself clickable. One click sets demo mode in the session and swaps
        // iv_demo_mode to switch_on.
        demo.performClick();
        assertTrue(session.isDemoMode());
        assertEquals(R.drawable.switch_on, image(screen.getWindow().getDecorView(), R.id.iv_demo_mode));
    }
}
