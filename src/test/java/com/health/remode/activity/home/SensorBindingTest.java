package com.health.remode.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.health.remode.ServerTest;
import com.health.remode.base.App;
import com.health.remode.base.Constants;
import com.health.remode.ict.ScanActivity;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import lib.frame.utils.SpHelper;
import lib.frame.utils.SystemTool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Job 10: the last binding is shown, a new group, insole, size and side are saved, the scan screen opens. */
public class SensorBindingTest extends ServerTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until every request sent so far has had its reply handled, as replies may come back in any order. */
    private void settle() {
        Dispatcher d = ReflectionHelpers.<OkHttpClient>getStaticField(lib.frame.module.http.HttpHelper.class, "CLIENT").dispatcher();
        waitFor("replies", () -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        idle(0);
    }

    /** The row of a shown list that carries the text. */
    private static View row(View v, String text) {
        if (v.getId() == R.id.add_device_layout) {
            return text.equals(((TextView) v.findViewById(R.id.add_device_name)).getText().toString()) ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** Opens a list with its ▼ and taps the row. */
    private void pick(Activity a, int open, int list, String text) {
        a.findViewById(open).performClick();
        waitFor(text, () -> {
            idle(20);
            return row(a.findViewById(list), text) != null;
        });
        row(a.findViewById(list), text).performClick();
        assertEquals(View.GONE, a.findViewById(list).getVisibility());
    }

    @Test
    public void lastBindingShownThenNewOneSavedAndScanOpened() throws Exception {
        String token = login();
        AddDeviceActivity a = start(AddDeviceActivity.class, "PL001");
        TextView group = a.findViewById(R.id.add_info_device), insole = a.findViewById(R.id.add_info_foot);
        View save = a.findViewById(R.id.add_info_save);
        waitFor("last binding", () -> insole.getText().length() > 0);
        assertEquals("1号传感器套装", group.getText().toString());
        assertEquals("37码左", insole.getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.add_info_foot_37)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.add_info_side_left)).isChecked());
        assertTrue(save.isEnabled());
        // let the insole lists asked for while the last binding was shown come in
        settle();

        // another side or size drops the insole chosen, and save waits for a new one
        a.findViewById(R.id.add_info_side_right).performClick();
        assertEquals("", insole.getText().toString());
        assertFalse(save.isEnabled());
        settle();
        a.findViewById(R.id.add_info_foot_39).performClick();
        assertFalse(save.isEnabled());
        pick(a, R.id.add_info_device_set, R.id.add_info_device_list, "2号传感器套装");
        assertFalse(save.isEnabled());
        pick(a, R.id.add_info_foot_set, R.id.add_info_foot_list, "39码右");
        assertEquals("2号传感器套装", group.getText().toString());
        assertTrue(save.isEnabled());

        idle(600);
        save.performClick();
        save.performClick(); // a second tap within 500 ms is ignored
        waitFor("scan screen", a::isFinishing);
        Intent next = nextStarted(a);
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PL001", ((Object[]) next.getSerializableExtra("values"))[0]);
        Thread.sleep(300);
        idle(0);
        assertNull(nextStarted(a));
        assertEquals(Arrays.asList("D0:00:00:00:02:01", "D0:00:00:00:02:02", "D0:00:00:00:02:03", "D0:00:00:00:02:04",
                "D0:00:00:00:02:05", "D0:00:00:00:39:02"), App.DEVICE_LIST);
        assertEquals("D0:00:00:00:02:03", App.DEVICE_HIP_MAC);
        assertEquals("right", SpHelper.getInstance(app).getString(Constants.SIDE, ""));
        assertEquals("39", SpHelper.getInstance(app).getString(Constants.SIZE, ""));

        // the server hands this binding back next time
        JsonObject last = new Gson().fromJson(call("GET", "/rec/eqp/last?code=&hospId=&ipadMac="
                + SystemTool.getUniqueId(app), null, token), JsonObject.class).getAsJsonObject("data");
        assertEquals("GRP-2", last.get("sensorGroupCode").getAsString());
        assertEquals("INS-39R", last.get("lastSensorInsoleCode").getAsString());
        assertEquals("right", last.get("lastAffectedSide").getAsString());
    }
}
