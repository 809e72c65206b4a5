/*
 * Checks the personal-info screen and logout. The test fetches the patient record, maps its data
 * member onto a UserInfoModle and passes that to the screen, then checks the shown fields and the
 * fallbacks for a zero age and an empty sex. Logout asks in a dialog: cancel keeps the stored
 * token, while confirm clears it, finishes the screen and starts login on a cleared task. Last, it
 * drops the App's cached user and runs the launch screen to show that the next start goes to
 * login.
 */
package com.health.remode.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.health.remode.ServerTest;
import com.health.remode.activity.LaunchActivity;
import com.health.remode.activity.login.LoginActivity;
import com.health.remode.base.App;
import com.health.remode.modle.UserInfoModle;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import lib.frame.utils.SpHelper;

/** Job 18: personal info from the UserInfoModle the mine tab hands over; log out. */
public class MineInfoTest extends ServerTest {

    /**
     * Reads the text currently shown by the TextView with that id.
     */
    private static String t(MineInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShownThenLogoutRoutesToLogin() throws Exception {
        String token = login();
        // The server wraps the record in a data member, and only that part is mapped onto
        // UserInfoModle.
        UserInfoModle info = new Gson().fromJson(JsonParser.parseString(call("GET", "/uc/patient?phone=", null, token))
                .getAsJsonObject().get("data"), UserInfoModle.class);
        MineInfoActivity a = start(MineInfoActivity.class, info);
        assertEquals("张三 男 60岁 13800138000", t(a, R.id.mine_info_name) + " " + t(a, R.id.mine_info_sex) + " "
                + t(a, R.id.mine_info_age) + " " + t(a, R.id.mine_info_phone));
        // The same object is changed and handed to a second screen: an age of 0 must show -- and
        // an empty sex must show nothing.
        info.age = "0";
        info.sex = "";
        MineInfoActivity unknown = start(MineInfoActivity.class, info);
        assertEquals("--", t(unknown, R.id.mine_info_age));
        assertEquals("", t(unknown, R.id.mine_info_sex));

        a.findViewById(R.id.mine_info_login_out).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否确认退出当前登录账号？", ((TextView) ask.findViewById(R.id.play_msg)).getText());
        ask.findViewById(R.id.play_replay).performClick(); // 取消
        assertFalse(ask.isShowing());
        // Cancel only dismisses the dialog: the token in SpHelper is unchanged.
        assertEquals(token, SpHelper.getInstance(app).getString("token", ""));
        a.findViewById(R.id.mine_info_login_out).performClick();
        ask.findViewById(R.id.play_next).performClick(); // 确定
        assertTrue(a.isFinishing());
        assertEquals("", SpHelper.getInstance(app).getString("token", ""));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK leaves login as the only screen, so back cannot return to the
        // signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // a later start reads the user store again: nobody is stored, so the launch goes to Login
        Field cached = App.class.getDeclaredField("userInfo");
        cached.setAccessible(true);
        // App caches the logged-in user in a private field. Setting it to null by reflection
        // forces the launch screen to read the user store, which logout emptied.
        cached.set(app, null);
        SpHelper.getInstance(app).setBoolean("is_first", true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch screen routes after a delay; advancing the main looper 3.1 s lets that
        // routing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(LoginActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
    }
}
