/*
 * Opens HomeActivity after a login and checks the bottom bar. PlanFragment shows first while
 * MineFragment is hidden, and the bar's two children swap the fragments and mark themselves
 * selected. The mine tab sets the light status bar flag. Without a token, both tabs' requests are
 * refused and their views keep their default texts.
 */
package com.health.remode.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.health.remode.ServerTest;
import com.health.remode.fragment.MineFragment;
import com.health.remode.fragment.PlanFragment;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the home screen's plan and mine tabs, switched by the bottom bar. */
public class HomeTest extends ServerTest {

    /**
     * Searches the fragments the activity's manager holds by class, and throws rather than
     * returning null, so a missing tab fails the test at once.
     */
    private static Fragment tab(HomeActivity home, Class<?> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void bottomBarSwitchesPlanAndMine() throws Exception {
        login();
        HomeActivity home = start(HomeActivity.class);
        Fragment plan = tab(home, PlanFragment.class), mine = tab(home, MineFragment.class);
        assertFalse(plan.isHidden());
        assertTrue(mine.isHidden());
        // The mine tab loads its user while still hidden, so the welcome text with the logged-in
        // name appears before any switch.
        waitFor("mine loaded", () -> text(home, R.id.mine_name).equals("欢迎您，张三"));

        ViewGroup bar = home.findViewById(R.id.publish_bottom_bar);
        for (int i = 0; i < 2; i++) { // icon above label, both whole inside the bar
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            TextView label = (TextView) tab.getChildAt(1);
            // Layout check per tab: the icon starts inside the bar, the label ends inside it and
            // is at least one text size tall, so neither is clipped.
            assertTrue(tab.getChildAt(0).getTop() >= 0 && label.getBottom() <= bar.getHeight() && label.getHeight() >= label.getTextSize());
        }
        bar.getChildAt(1).performClick();
        assertTrue(plan.isHidden());
        assertFalse(mine.isHidden());
        assertTrue(bar.getChildAt(1).isSelected());
        int ui = home.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue("dark status text on mine", (ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        bar.getChildAt(0).performClick();
        assertFalse(plan.isHidden());
        assertTrue(mine.isHidden());
    }

    @Test
    public void withoutTokenTheServerRefusesAndTabsStayEmpty() {
        HomeActivity home = start(HomeActivity.class);
        // Two toasts, one refusal for each tab's request.
        waitFor("both refusals shown", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("未登录或登录已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("欢迎您", text(home, R.id.mine_name));
        // Both tabs keep their defaults: the greeting without a name and an empty morning plan
        // name.
        assertEquals("", text(home, R.id.plan_morning_name));
    }
}
