/*
 * Checks the mine tab of the home screen. After login the tab shows a welcome line and a header
 * picture from the patient record. Each menu entry either opens its screen or shows a toast, and
 * the online-service sheet closes, dials, or shows a toast on a device without telephony. click
 * goes through tap, while the bare performClick calls probe the double-tap guard. opened pairs a
 * tap with the check that the given screen started and returns that intent so its extras can be
 * read.
 */
package com.health.remode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.remode.ServerTest;
import com.health.remode.activity.home.HomeActivity;
import com.health.remode.activity.home.ResultListActivity;
import com.health.remode.activity.mine.AgreementActivity;
import com.health.remode.activity.mine.FeedBackActivity;
import com.health.remode.activity.mine.MineDoctorActivity;
import com.health.remode.activity.mine.MineInfoActivity;
import com.health.remode.activity.mine.TrainInfoActivity;
import com.health.remode.modle.UserInfoModle;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Job 17: the mine tab of Home: welcome header from /uc/patient, the menu, the online-service sheet. */
public class MineTest extends ServerTest {
    /**
     * Assigned at the start of the test; click, opened and openSheet read it, so they work only
     * after that.
     */
    private HomeActivity home;

    private void click(int id) {
        tap(home.findViewById(id));
    }

    private Intent opened(int id, Class<?> screen) {
        click(id);
        return assertOpened(home, screen);
    }

    private Dialog openSheet() {
        click(R.id.mine_online);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void headerMenuAndOnlineSheet() throws Exception {
        login();
        home = start(HomeActivity.class);
        ((ViewGroup) home.findViewById(R.id.publish_bottom_bar)).getChildAt(1).performClick();
        TextView name = home.findViewById(R.id.mine_name);
        waitFor("welcome", () -> name.getText().toString().equals("欢迎您，张三"));
        ImageView header = home.findViewById(R.id.mine_img);
        // Keeps polling until the loaded picture is a bitmap 48 pixels wide, so a drawable of
        // another kind or size means it has not arrived yet.
        waitFor("header picture", () -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 48);

        click(R.id.mine_about);
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        // The about entry only shows a toast: no intent was started.
        assertEquals(null, nextStarted(home));
        opened(R.id.mine_doctor, MineDoctorActivity.class);
        opened(R.id.mine_feed_back, FeedBackActivity.class);
        opened(R.id.mine_result, ResultListActivity.class);
        opened(R.id.mine_tips, AgreementActivity.class);
        // The info screen receives its arguments as a serializable Object array under values, and
        // the first one is the user record with the logged-in mobile.
        Object[] values = (Object[]) opened(R.id.mine_modify, MineInfoActivity.class).getSerializableExtra("values");
        assertEquals("13800138000", ((UserInfoModle) values[0]).mobile);
        // The training history receives the patient id as its first value.
        values = (Object[]) opened(R.id.mine_train, TrainInfoActivity.class).getSerializableExtra("values");
        assertEquals("P1001", values[0]);
        // a second tap within 500 ms is dropped
        home.findViewById(R.id.mine_tips).performClick();
        assertEquals(null, nextStarted(home));

        // 9 closes the sheet; 8 dials on a phone at rest, and only a device without telephony gets the toast
        Dialog sheet = openSheet();
        sheet.findViewById(R.id.online_close).performClick();
        assertFalse(sheet.isShowing());
        openSheet().findViewById(R.id.online_phone).performClick();
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        assertEquals("tel:4000000000", dial.getDataString());
        // Setting the shadow telephony manager to PHONE_TYPE_NONE makes the same tap take the
        // no-telephony branch.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        openSheet().findViewById(R.id.online_phone).performClick();
        assertEquals("设备无此功能", ShadowToast.getTextOfLatestToast());
        // On that branch the dialer intent is not started at all.
        assertEquals(null, nextStarted(home));
    }
}
