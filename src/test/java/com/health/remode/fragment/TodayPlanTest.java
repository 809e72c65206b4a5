/*
 * Checks today's plan card on the home tab. The first test reads the card, records a 90-second
 * morning session on the server, and pauses and resumes the same activity to reload it. It then
 * checks the counters, and that each plan image stores its day part and opens plan detail once per
 * tap. The second test shows the empty card for a patient without a plan, the data card again
 * after switching to one with a plan, and the next-plan card for a patient whose cycle is done.
 * The third starts without a token and checks that the images open nothing.
 */
package com.health.remode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.health.remode.ServerTest;
import com.health.remode.activity.home.HomeActivity;
import com.health.remode.activity.home.PlanDetialActivity;
import com.health.remode.activity.home.ResultListActivity;
import com.health.remode.play.R;
import com.health.remode.view.widget.HomeNextPlanView;
import com.health.remode.view.widget.HomePlanEmptyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import lib.frame.utils.SpHelper;

/** Job 6: today's plan on the home tab. */
public class TodayPlanTest extends ServerTest {

    /**
     * Assigned in each test before text, days and click are used.
     */
    private HomeActivity home;

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The counter row's plan_day (the card holds another view with that id). */
    private String days() {
        // Searching from plan_totay's parent limits findViewById to the counter row, so the card's
        // own plan_day is skipped.
        return ((TextView) ((View) home.findViewById(R.id.plan_totay).getParent()).findViewById(R.id.plan_day)).getText().toString();
    }

    private void click(int id) {
        tap(home.findViewById(id));
    }

    @Test
    public void cardCountersReloadOnResumeAndLinks() throws Exception {
        String token = login();
        // The controller is kept so the test can pause and resume this same activity later.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        home = c.get();
        waitFor("plan card", () -> text(R.id.plan_morning_name).equals("上下肢综合康复训练"));
        assertEquals("上下肢综合康复训练", text(R.id.plan_afternoon_name));
        assertEquals("训练时长约为30分钟", text(R.id.plan_morning_time));
        assertEquals("0/28天", text(R.id.plan_size));
        assertEquals("0 分钟", text(R.id.plan_totay));
        assertEquals("0 天", days());
        assertEquals("80 分", text(R.id.plan_score));
        assertEquals(View.GONE, home.findViewById(R.id.plan_morning_done).getVisibility());

        // a morning session of 90 s done meanwhile shows when the tab comes back
        String ex = call("POST", "/rec/plan/execute/start", "{\"planId\":\"PL001\",\"type\":\"am\",\"videoId\":\"V101\"}", token)
                .replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
        call("POST", "/rec/plan/execute/end", "{\"endTime\":\"00:01:30\",\"executeId\":\"" + ex + "\"}", token);
        // Pausing and resuming is what triggers the reload; no new activity is built.
        c.pause().resume();
        waitFor("reload", () -> text(R.id.plan_size).equals("1/28天"));
        ProgressBar progress = home.findViewById(R.id.plan_progress);
        // The bar's maximum is the plan's 28 days, and its progress is the days trained, here 1.
        assertEquals(28, progress.getMax());
        assertEquals(1, progress.getProgress());
        // 90 seconds shows as 2 minutes, so the partial minute is not dropped as truncation would
        // do.
        assertEquals("2 分钟", text(R.id.plan_totay));
        assertEquals("1 天", days());
        // Only the morning done marker shows, because the session was started with type am.
        assertEquals(View.VISIBLE, home.findViewById(R.id.plan_morning_done).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.plan_afternoon_done).getVisibility());

        click(R.id.plan_morning_img);
        // Each image writes its day part under day_part_sp before opening the detail screen for
        // plan PL001.
        assertEquals("am", SpHelper.getInstance(app).getString("day_part_sp", ""));
        assertOpened(home, PlanDetialActivity.class, "PL001");
        click(R.id.plan_afternoon_img);
        assertEquals("pm", SpHelper.getInstance(app).getString("day_part_sp", ""));
        assertOpened(home, PlanDetialActivity.class, "PL001");
        // This bare performClick follows the tap right away, inside the guard's window, so no
        // second intent starts.
        home.findViewById(R.id.plan_afternoon_img).performClick(); // a double tap opens it once
        assertNull(shadowOf(home).getNextStartedActivity());
        click(R.id.plan_result);
        assertOpened(home, ResultListActivity.class);
    }

    /** A patient without a plan gets the empty card (2); one whose cycle is trained through, the next-plan card (1). */
    @Test
    public void emptyAndNextPlanCards() throws Exception {
        loginAs("13800138002");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        home = c.get();
        // The empty card takes the data card's place, so the morning name view drops out of the
        // hierarchy; its absence is what the wait detects.
        waitFor("empty card", () -> home.findViewById(R.id.plan_morning_name) == null);
        assertTrue(((ViewGroup) home.findViewById(R.id.plank_data)).getChildAt(0) instanceof HomePlanEmptyView);
        // a patient with a plan on the same screen gets the data card back on resume
        login();
        c.pause().resume();
        waitFor("data card", () -> home.findViewById(R.id.plan_morning_name) != null);

        String token = loginAs("13800138001");
        // One recorded morning session on PL002 is enough for this account to get the next-plan
        // card below.
        String ex = call("POST", "/rec/plan/execute/start", "{\"planId\":\"PL002\",\"type\":\"am\",\"videoId\":\"V201\"}", token)
                .replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
        call("POST", "/rec/plan/execute/end", "{\"endTime\":\"00:01:40\",\"executeId\":\"" + ex + "\"}", token);
        // A fresh activity is built here instead of a resume, so the card comes from a first load.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("next-plan card", () -> home.findViewById(R.id.plan_morning_name) == null);
        assertTrue(((ViewGroup) home.findViewById(R.id.plank_data)).getChildAt(0) instanceof HomeNextPlanView);
    }

    /** The cards open nothing while no plan came (here the server refuses a missing token). */
    @Test
    public void cardsStayClosedWithoutPlan() {
        home = start(HomeActivity.class);
        // Without a token the plan request is refused with a toast; waiting for it puts the clicks
        // after the failed load.
        waitFor("refusal", () -> "未登录或登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.plan_morning_img);
        click(R.id.plan_afternoon_img);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Nothing is stored under day_part_sp either, so the handlers stop before writing the day
        // part.
        assertEquals("", SpHelper.getInstance(app).getString("day_part_sp", ""));
    }
}
