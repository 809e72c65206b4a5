/*
 * Checks VideoFreeActivity, which plays plan PL001's videos in turn while a 1 s timer task reads
 * the player's state and reports each start and end to the server. Playback is not real here, so
 * the tests write Jzvd states into mPlayerView and wait for the activity to react. The reaction is
 * read through reflection from its executeId and isEnd fields, and a changed executeId counts as a
 * reported start. Results are checked against StubServer's training records and its execution
 * summary for the day, and the end and back dialogs are driven through their buttons.
 */
package com.health.remode.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.remode.ServerTest;
import com.health.remode.base.App;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cn.jzvd.Jzvd;
import lib.frame.utils.SpHelper;

/** Job 9: free training. The stand-in videos cannot play here, so the test sets the player state
 *  that the screen's 1 s poll reads. PL001 lasts 30 min: six videos. */
public class FreeTrainingTest extends ServerTest {
    /**
     * Expected play order, grouped by body part; each id must match both the loaded media URL and
     * the reported videoId.
     */
    private static final List<String> ORDER = Arrays.asList("V101", "V102", "V103", "V201", "V202", "V301");
    private String token;
    private VideoFreeActivity a;

    private VideoFreeActivity open() throws Exception {
        token = login();
        a = start(VideoFreeActivity.class, "PL001");
        return a;
    }

    private void waitPlaying(String videoId) {
        // Waits until the player holds this video's media URL, so the PLAYING state is set only on
        // the expected video.
        waitFor(videoId + " set up", () -> a.mPlayerView.jzDataSource != null && a.mPlayerView.jzDataSource.getCurrentUrl()
                .toString().equals(App.HOST + "/media/video/" + videoId + ".mp4"));
        // executeId before the state change; a different value afterwards is taken as the start
        // having been reported.
        String before = ReflectionHelpers.getField(a, "executeId");
        a.mPlayerView.state = Jzvd.STATE_PLAYING;
        waitFor("start reported", () -> !before.equals(ReflectionHelpers.getField(a, "executeId")));
    }

    private void polls() {
        // Lets more than one 1 s poll period pass while waitFor keeps idling the main looper.
        long until = System.currentTimeMillis() + 1500;
        waitFor("polls", () -> System.currentTimeMillis() > until);
    }

    /** Today's ended executions at the server. */
    private JsonObject trainedToday() {
        try {
            JsonArray days = new Gson().fromJson(call("GET", "/rec/plan/execute/info?patientId=", null, token), JsonObject.class)
                    .getAsJsonArray("data");
            return days.size() == 0 ? new JsonObject() : days.get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void videosInOrderReportedAndUploadedThenEndDialog() throws Exception {
        // Forces the afternoon part of the day, so the summary counts land in pmSize and
        // pmExecuteTime.
        SpHelper.getInstance(app).setString("day_part_sp", "pm");
        open();
        for (int i = 0; i < ORDER.size(); i++) {
            waitPlaying(ORDER.get(i));
            a.mPlayerView.state = Jzvd.STATE_AUTO_COMPLETE;
            int n = i + 1;
            // Each completion must raise the record count to exactly n after the n-th video and
            // set isEnd before the next video is faked.
            waitFor("record " + n, () -> server.trainRecords().size() == n && (boolean) ReflectionHelpers.getField(a, "isEnd"));
        }
        List<JsonObject> records = server.trainRecords();
        for (int i = 0; i < ORDER.size(); i++) assertEquals(ORDER.get(i), records.get(i).get("videoId").getAsString());
        JsonObject first = records.get(0);
        assertEquals("肩屈曲", first.get("videoName").getAsString());
        assertEquals("PL001", first.get("planId").getAsString());
        assertEquals("上下肢综合康复训练", first.get("planName").getAsString());
        assertEquals("0", first.get("aiPlotType").getAsString());
        assertEquals("自由训练", first.get("aiPlotTypeName").getAsString());
        assertTrue(first.get("startTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(first.get("endTime").getAsString().compareTo(first.get("startTime").getAsString()) >= 0);
        // The first and last records carry the same mark value.
        assertEquals(first.get("mark"), records.get(5).get("mark"));
        // The trailing space is part of the expected toast text.
        waitFor("upload answered", () -> "数据上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
        // each start and end reported, as afternoon, each end with the video's duration
        JsonObject day = trainedToday();
        assertEquals("6", day.get("pmSize").getAsString());
        // Eight minutes is the sum of the group durations PlanDetailTest shows for PL001 (04:00 +
        // 03:10 + 00:50), so each end reports its video's length rather than the near-zero time
        // spent.
        assertEquals("00:08:00", day.get("pmExecuteTime").getAsString());

        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        assertEquals("本次训练已完成", ((TextView) end.findViewById(R.id.play_msg)).getText().toString());
        end.findViewById(R.id.play_next).performClick();
        assertTrue(a.isFinishing());
    }

    /** The next video plays before the last end is answered: its start is reported once the answer comes. */
    @Test
    public void nextVideoPlayingBeforeTheEndAnswerGetsItsStart() throws Exception {
        open();
        waitPlaying("V101");
        ((Timer) ReflectionHelpers.getField(a, "timer")).cancel(); // the test polls from here
        TimerTask poll = ReflectionHelpers.getField(a, "timerTask");
        String first = ReflectionHelpers.getField(a, "executeId");
        a.mPlayerView.state = Jzvd.STATE_AUTO_COMPLETE;
        // This poll sees completion and sends the end. The next runs before the main looper is
        // idled, so the end's reply cannot have been handled yet.
        poll.run();
        a.mPlayerView.state = Jzvd.STATE_PLAYING;
        poll.run();
        // Even so, the start of V102 must be reported once the pending reply is handled, giving a
        // new executeId.
        waitFor("V102's start reported", () -> !first.equals(ReflectionHelpers.getField(a, "executeId")));
    }

    @Test
    public void backAsksFirstThenEndsTraining() throws Exception {
        open();
        waitPlaying("V101");
        String ex = ReflectionHelpers.getField(a, "executeId");
        // A pause and a resume, each with a full poll after it, must keep the same execution.
        a.mPlayerView.state = Jzvd.STATE_PAUSE;
        polls();
        a.mPlayerView.state = Jzvd.STATE_PLAYING;
        polls();
        assertEquals("a pause and resume starts nothing new", ex, ReflectionHelpers.getField(a, "executeId"));
        a.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("确定结束训练吗？", ((TextView) ask.findViewById(R.id.play_msg)).getText().toString());
        ask.findViewById(R.id.play_replay).performClick(); // cancel
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        // The same dialog instance is shown again by the player's back button.
        a.mPlayerView.backButton.performClick(); // the player's back asks too
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.play_next).performClick();
        assertTrue(a.isFinishing());
        waitFor("end reported", () -> trainedToday().has("day"));
        JsonObject day = trainedToday();
        // Exactly one execution ended, counted in whichever part of the day the clock falls.
        assertEquals(1, day.get("amSize").getAsInt() + day.get("pmSize").getAsInt());
        assertEquals("00:00:00", day.get("executeTime").getAsString()); // nothing really played
        // Ending early uploads no training record.
        assertTrue(server.trainRecords().isEmpty());
    }
}
