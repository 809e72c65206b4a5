/*
 * Checks the training history screen. train records an execution on the server in the same three
 * calls the training screens make. The screen for patient P1001 starts empty, then shows a single
 * day row after three trainings. Expanding that row shows morning and afternoon totals with their
 * video rows; collapsing hides them; scrolling to the end loads no further page.
 */
package com.health.remode.activity.mine;

import static com.health.remode.Views.rows;
import static com.health.remode.Views.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;

import java.time.LocalDate;

import lib.frame.view.recyclerView.WgList;

/** Job 19: training history by day, from the executions recorded at the server. */
public class TrainInfoTest extends ServerTest {

    /** One video trained as the training screens report it: start, end with its duration, record. */
    private void train(String token, String videoId, String dayPart, String duration) throws Exception {
        // Starting an execution returns its id in data; end and record both need that id, so start
        // must come first.
        String id = JsonParser.parseString(call("POST", "/rec/plan/execute/start", "{\"planId\":\"PL001\",\"videoId\":\""
                + videoId + "\",\"type\":\"" + dayPart + "\"}", token)).getAsJsonObject().get("data").getAsString();
        // endTime carries the session's duration, not a clock time.
        call("POST", "/rec/plan/execute/end", "{\"executeId\":\"" + id + "\",\"endTime\":\"" + duration + "\"}", token);
        call("POST", "/rec/execute/record/train", "[{\"executeId\":\"" + id + "\",\"videoId\":\"" + videoId + "\"}]", token);
    }

    private WgList open() {
        // Each call builds a new screen, so the second open loads the history again after the
        // trainings.
        return start(TrainInfoActivity.class, "P1001").findViewById(R.id.train_info_list);
    }

    @Test
    public void daysWithMorningAndAfternoonDetails() throws Exception {
        String token = login();
        WgList none = open();
        waitFor("empty view", () -> text(none).contains("暂无训练记录"));

        train(token, "V101", "am", "00:01:30");
        train(token, "V201", "am", "00:01:40");
        train(token, "V102", "pm", "00:01:20");
        RecyclerView days = rows(open());
        waitFor("a day", () -> days.getChildCount() == 1);
        View day = days.getChildAt(0), details = day.findViewById(R.id.train_info_layout);
        assertEquals(LocalDate.now().toString() + "\n详情\n", text(day));
        day.findViewById(R.id.check_info_check).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        WgList am = day.findViewById(R.id.train_info_am_list), pm = day.findViewById(R.id.train_info_pm_list);
        waitFor("am/pm rows", () -> rows(am).getChildCount() == 4 && rows(pm).getChildCount() == 2);
        // Morning 00:03:10 is 1:30 + 1:40, afternoon 00:01:20 is the single pm session, and the
        // day's 00:04:30 is their sum. The (dd:dd) times differ per run, so they are masked as
        // (HH:mm) before comparing; the (dd:dd:dd) durations do not match the pattern and stay.
        assertEquals("训练时长  00:04:30\n共2组动作  00:03:10\n上肢  (00:01:30)\n1.肩屈曲  (HH:mm)\n下肢  (00:01:40)\n1.屈膝  (HH:mm)\n"
                + "共1组动作  00:01:20\n上肢  (00:01:20)\n1.肩外展  (HH:mm)\n", text(details).replaceAll("\\(\\d\\d:\\d\\d\\)", "(HH:mm)"));
        // The morning list is given an explicit height from its content, and for its four rows
        // that height must come to 360.
        assertEquals(70 * 2 + 2 * 70 + 80, am.getLayoutParams().height);
        days.scrollBy(0, 100000); // the history comes whole: the end asks for nothing more
        long until = System.currentTimeMillis() + 1000;
        // Waits a full second of wall time so a page request, had scrolling to the end started
        // one, would have had time to answer.
        waitFor("a page's time", () -> System.currentTimeMillis() > until);
        // A single item after that wait shows that no page was appended.
        assertEquals(1, days.getAdapter().getItemCount());
        day.findViewById(R.id.check_info_check).performClick();
        assertEquals(View.GONE, details.getVisibility());
    }
}
