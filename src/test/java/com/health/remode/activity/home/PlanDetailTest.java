package com.health.remode.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: plan detail, header and the video groups of the plan's duration (PL001 lasts 30 min: slot 1). */
@Config(qualifiers = "w600dp-h2400dp")
public class PlanDetailTest extends ServerTest {

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static void assertOpened(Activity from, Class<?> cls, Object... values) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertArrayEquals(values, (Object[]) i.getSerializableExtra("values"));
    }

    private static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    @Test
    public void headerGroupsAndOpenings() throws Exception {
        login();
        PlanDetialActivity a = start(PlanDetialActivity.class, "PL001");
        waitFor("plan", () -> a.mName.getText().toString().equals("上下肢综合康复训练"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> shown = new ArrayList<>();
        texts(a.mList, shown);
        assertEquals(Arrays.asList("上下肢综合康复训练", "训练时长约为30分钟", "6组动作",
                "上肢", "3组动作  00:04:00", "肩屈曲", "10次/组", "肩外展", "10次/组", "肘关节屈曲", "12次/组",
                "下肢", "2组动作  00:03:10", "屈膝", "10次/组", "髋屈曲", "10次/组",
                "手部", "1组动作  00:00:50", "握拳伸指", "20次/组"), shown);

        View row = a.mList.findViewById(R.id.plan_view_layout); // the first video row
        click(row);
        assertOpened(a, VideoActivity.class, "V101");
        click(a.findViewById(R.id.plan_detial_free));
        assertOpened(a, VideoFreeActivity.class, "PL001");
        click(a.findViewById(R.id.plan_detial_play));
        assertOpened(a, AddDeviceActivity.class, "PL001");
    }

    @Test
    public void withoutPlanIdRefusedAndButtonsIdle() throws Exception {
        login();
        PlanDetialActivity a = start(PlanDetialActivity.class);
        waitFor("refusal", () -> "训练计划不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", a.mName.getText().toString());
        click(a.findViewById(R.id.plan_detial_free));
        click(a.findViewById(R.id.plan_detial_play));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
