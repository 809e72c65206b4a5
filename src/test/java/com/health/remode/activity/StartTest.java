/*
 * Runs LaunchActivity through its splash timer, agreeing to the privacy dialog when it shows, and
 * checks where the app routes. Without a stored token it goes to LoginActivity, and once login()
 * has stored one it goes to HomeActivity. The is_first preference records consent, so a second
 * launch in the same test skips the dialog.
 */
package com.health.remode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.health.remode.ServerTest;
import com.health.remode.activity.home.HomeActivity;
import com.health.remode.activity.login.LoginActivity;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import lib.frame.utils.SpHelper;

/** Job 1: splash, privacy consent on first start, routing by token. Prints the screen it reaches. */
public class StartTest extends ServerTest {

    private Intent launch() {
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
        // 2900 ms must start nothing yet and the next 200 ms must route, so the splash delay lies
        // between 2900 and 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull("routes only after the splash", shadowOf(c.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog shows only while consent is not stored; agreeing must store is_first as true
        // and close it.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.home_privacy_agreen).performClick();
            assertTrue(SpHelper.getInstance(app).getBoolean("is_first", false));
            assertTrue(!privacy.isShowing());
        }
        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        System.out.println("LaunchActivity reached " + next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstStartAsksConsentThenLogin() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // once agreed, the dialog is not shown again
        ShadowDialog.reset();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTokenGoesHomeAfterRestart() throws Exception {
        // Consent is stored up front so the routing depends only on the token that login() saves.
        SpHelper.getInstance(app).setBoolean("is_first", true);
        login();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
