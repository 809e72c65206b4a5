/*
 * Drives the SMS login flow against the test server. The login screen enables its code button only
 * for a well-formed phone and moves on only once the agreement box is ticked. Without granted
 * permissions, a tip dialog and a system request come first. The code screen then runs a resend
 * countdown and logs in as soon as the server's code is typed. Helpers build the steps: login()
 * fills the phone and ticks the box, codeScreen() grants permissions and opens the code screen
 * from the intent the login screen started, and answer() replies to the permission request.
 */
package com.health.remode.activity.login;

import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.health.remode.ServerTest;
import com.health.remode.activity.home.HomeActivity;
import com.health.remode.base.Constants;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import lib.frame.utils.SpHelper;

/** Job 3: SMS login from the phone field to Home. */
public class LoginTest extends ServerTest {

    /**
     * Starts the login screen, enters the phone and taps the agreement check box once; it does not
     * tap the code button.
     */
    private LoginActivity login(String phone) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_check).performClick();
        return login;
    }

    /**
     * Permissions are granted first, so the code button skips the tip dialog and goes straight to
     * the code screen, built here from the intent the login screen started.
     */
    private GetCodeActivity codeScreen(String phone) {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_WIFI_STATE);
        LoginActivity login = login(phone);
        login.findViewById(R.id.login_getcode).performClick();
        return Robolectric.buildActivity(GetCodeActivity.class, nextStarted(login)).setup().get();
    }

    /**
     * No submit tap follows; the tests just wait for a toast or for the screen to finish, so the
     * screen reacts to the typed text itself.
     */
    private void type(GetCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.phone_code_input)).setText(code);
    }

    @Test
    public void smsCodeLogsInAndOpensHome() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_WIFI_STATE);
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.login_phone);
        TextView getCode = login.findViewById(R.id.login_getcode);
        // A ten-digit number leaves the code button disabled, while PHONE enables it.
        phone.setText("2380013800");
        assertFalse(getCode.isEnabled());
        phone.setText(PHONE);
        assertTrue(getCode.isEnabled());
        // With the agreement not yet ticked, the tap only shows a toast and starts nothing.
        getCode.performClick();
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
        login.findViewById(R.id.login_check).performClick();
        getCode.performClick();
        Intent next = nextStarted(login);
        assertEquals(GetCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, app.getUserInfo().phone);

        GetCodeActivity screen = Robolectric.buildActivity(GetCodeActivity.class, next).setup().get();
        assertEquals("验证码已发送至" + PHONE, ((TextView) screen.findViewById(R.id.getcode_tips)).getText().toString());
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView time = screen.findViewById(R.id.getcode_time);
        // One second into the countdown, the resend label is disabled and shows seconds left
        // beginning with 5; sixty seconds later it is enabled again with its retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(time.isEnabled());
        assertTrue(time.getText().toString().startsWith("重新发送  5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(time.isEnabled());
        assertEquals("重新获取验证码", time.getText().toString());

        // The code the test server issued for this phone is typed; login finishes this screen and
        // opens Home.
        type(screen, server.lastCode(PHONE));
        waitFor("login", screen::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The saved token must match the user info and be accepted by the server's patient
        // endpoint.
        String token = SpHelper.getInstance(app).getString("token", "");
        assertEquals(token, app.getUserInfo().getToken());
        assertEquals("H001", SpHelper.getInstance(app).getString(Constants.HOSP_ID, ""));
        assertTrue("the server knows the token", call("GET", "/uc/patient?", null, token).contains("\"code\":200"));
    }

    @Test
    public void permissionTipsThenRequest() {
        LoginActivity login = login(PHONE);
        login.findViewById(R.id.login_getcode).performClick();
        // Without granted permissions, the tap first shows a tip dialog; its next button closes it
        // and raises the system request that answer() replies to.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tips.findViewById(R.id.play_msg)).getText().toString().contains("需要申请您的相关权限"));
        tips.findViewById(R.id.play_next).performClick();
        assertFalse(tips.isShowing());
        // A denial shows a dialog whose right button opens the system settings.
        answer(login, PackageManager.PERMISSION_DENIED);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("手机相关权限被禁止，去设置?", ((TextView) refused.findViewById(R.id.main_tips_msg)).getText().toString());
        refused.findViewById(R.id.main_tips_right).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(login).getAction());

        // A second try goes through the tip again, and this time a grant opens the code screen.
        login.findViewById(R.id.login_getcode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.play_next).performClick();
        answer(login, PackageManager.PERMISSION_GRANTED);
        assertEquals(GetCodeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /** Answers the permission request as the system's permission screen does. */
    private void answer(LoginActivity login, int result) {
        // Six permissions are expected in the request, and every one gets the same result. The
        // reply goes back as the result of the activity the request started, with names and
        // results in the extras the system permission screen uses.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(6, asked.requestedPermissions.length);
        int[] results = new int[6];
        Arrays.fill(results, result);
        shadowOf(login).receiveResult(nextStarted(login), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void wrongCodeIsRefused() {
        GetCodeActivity screen = codeScreen(PHONE);
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Picks whichever of two fixed codes differs from the issued one, so the typed code is
        // always wrong.
        type(screen, server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        waitFor("refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the screen open and stores no token.
        assertFalse(screen.isFinishing());
        assertEquals("", SpHelper.getInstance(app).getString("token", ""));
    }

    /** A device set to Arabic, whose digits are not Latin, still sends its requests. */
    @Test
    public void arabicDeviceGetsTheCode() {
        // The old default locale is kept and restored in finally, so later tests do not run in
        // Arabic.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            codeScreen(PHONE);
            waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        // An unregistered phone gets a refusal toast, the resend label stays enabled because no
        // countdown starts, and the server holds no code for it.
        GetCodeActivity screen = codeScreen("13900000000");
        waitFor("refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("no countdown", screen.findViewById(R.id.getcode_time).isEnabled());
        assertNull(server.lastCode("13900000000"));
    }
}
