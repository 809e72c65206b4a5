/*
 * Opens PlanDetialActivity for PL001 and compares the whole visible text of its list with the
 * server's plan: the header, then one block per body-part group with its count and summed
 * duration. Tapping a video row and the two buttons must open VideoActivity, VideoFreeActivity and
 * AddDeviceActivity with the matching id. Without a plan id, the screen stays empty and the
 * buttons open nothing. The tall screen qualifier lets all rows be laid out at once.
 */
package com.health.remode.activity.home;

import static com.health.remode.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 7: plan detail, header and the video groups of the plan's duration (PL001 lasts 30 min: slot 1). */
@Config(qualifiers = "w600dp-h2400dp")
public class PlanDetailTest extends ServerTest {

    @Test
    public void headerGroupsAndOpenings() throws Exception {
        login();
        PlanDetialActivity a = start(PlanDetialActivity.class, "PL001");
        waitFor("plan", () -> a.mName.getText().toString().equals("上下肢综合康复训练"));
        // Gives the list time to lay out its rows after the header text arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(String.join("\n", "上下肢综合康复训练", "训练时长约为30分钟", "6组动作",
                "上肢", "3组动作  00:04:00", "肩屈曲", "10次/组", "肩外展", "10次/组", "肘关节屈曲", "12次/组",
                "下肢", "2组动作  00:03:10", "屈膝", "10次/组", "髋屈曲", "10次/组",
                "手部", "1组动作  00:00:50", "握拳伸指", "20次/组") + "\n", text(a.mList));

        View row = a.mList.findViewById(R.id.plan_view_layout); // the first video row
        // tap waits past the 500 ms click debounce, so each of the three taps in a row counts.
        tap(row);
        assertOpened(a, VideoActivity.class, "V101");
        tap(a.findViewById(R.id.plan_detial_free));
        assertOpened(a, VideoFreeActivity.class, "PL001");
        tap(a.findViewById(R.id.plan_detial_play));
        assertOpened(a, AddDeviceActivity.class, "PL001");
    }

    @Test
    public void withoutPlanIdRefusedAndButtonsIdle() throws Exception {
        login();
        PlanDetialActivity a = start(PlanDetialActivity.class);
        waitFor("refusal", () -> "训练计划不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", a.mName.getText().toString());
        // Both taps respect the debounce, so opening nothing can only come from the missing plan.
        tap(a.findViewById(R.id.plan_detial_free));
        tap(a.findViewById(R.id.plan_detial_play));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
