package com.health.remode.activity.home;

import static com.health.remode.ict.Dongle.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.alnenor.gaitboter.BleCallback;
import com.alnenor.gaitboter.JointResult;
import com.alnenor.gaitboter.UsbHost;
import com.google.gson.JsonObject;
import com.health.remode.ServerTest;
import com.health.remode.base.App;
import com.health.remode.ict.Dongle;
import com.health.remode.play.R;
import com.health.remode.view.widget.JzvdStd;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 13: sensor training records during each video, computes the joint curves, uploads them and the records. */
public class SensorTrainingTest extends ServerTest {
    /** The five body sensors as the scan screen hands them on: channel, advertised name. */
    private static final int[] CHANNELS = {12, 14, 6, 4, 2};
    private static final String[] NAMES = {"L_Calf", "L_Thigh", "Hip", "R_Thigh", "R_Calf"};
    private final Dongle dongle = new Dongle();
    private String token;
    private JzvdStd player;
    private UsbHost host;
    private ActivityController<?> connect, training;

    @After
    public void close() {
        training.destroy();
        connect.destroy();
        host.onDestroy();
    }

    private static byte[] mac(int channel) {
        return new byte[]{10, 11, 12, 0, 0, (byte) channel};
    }

    private boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** Moves the clock on without running the main looper: a frame that waits for it runs at the next idle. */
    private boolean advance() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        return false;
    }

    /**
     * Connects the five sensors through the connect screen (the dongle reports them ready, then their
     * services) and opens training from it; the first video plays (60 s long).
     */
    private VideoAllActivity train() throws Exception {
        token = login();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a new process: no sensor session running
        BleCallback.initStatus();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(60_000, 0);
            video.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return video;
        });
        dongle.plug(app, true);
        host = Robolectric.buildService(UsbHost.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UsbHost.class),
                new ComponentName(app, UsbHost.class), host.onBind(null));
        dongle.openedBy(host);
        App.DEVICE_HIP_MAC = "0A:0B:0C:00:00:06";
        Intent scan = new Intent(app, ConnetActivity.class).putExtra("key", "intent_tag_").putExtra("values", new Object[]{"PL001"});
        for (int k = 0; k < 5; k++) {
            int ch = CHANNELS[k];
            scan.putExtra("" + ch, String.format("0A:0B:0C:00:00:%02X", ch)).putExtra(ch + "name", NAMES[k]).putExtra(ch + "mac", mac(ch));
        }
        connect = Robolectric.buildActivity(ConnetActivity.class, scan).setup();
        ConnetActivity c = (ConnetActivity) connect.get();
        for (int ch : CHANNELS) dongle.send('@', field(1, mac(ch)), field(4, new byte[3]));
        waitFor("device list sent", () -> dongle.sent().size() == 1);
        for (int ch : CHANNELS) dongle.send('A', field(3, mac(ch), 1));
        TextView state = c.findViewById(R.id.connet_state);
        waitFor("all connected", () -> tick() && state.getText().toString().equals("连接成功"));
        tap(c.findViewById(R.id.connet_save));
        training = Robolectric.buildActivity(VideoAllActivity.class, nextStarted(c)).setup();
        VideoAllActivity v = (VideoAllActivity) training.get();
        player = v.findViewById(R.id.playerView);
        waitFor("first video set up", () -> player.mediaInterface != null);
        // An advance of the clock while the media thread's start() reads it would skip the rendering start at
        // 1 ms. So until start() is handled frames wait for the clock, and only advance() moves it, before the
        // player is prepared (which hands start() on).
        ShadowChoreographer.setPaused(true);
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor("prepared", () -> player.state == Jzvd.STATE_PREPARED || advance());
        AtomicBoolean started = new AtomicBoolean();
        player.mediaInterface.mMediaHandler.post(() -> started.set(true));
        waitFor("start handled", started::get);
        ShadowChoreographer.setPaused(false);
        waitFor("playing", () -> tick() && player.state == Jzvd.STATE_PLAYING);
        waitFor("start reported", () -> !ReflectionHelpers.<String>getField(v, "executeId").isEmpty());
        return v;
    }

    /** A gait data packet (its last byte the sum of the others) from one sensor, through the dongle. */
    private void packet(int channel, int times) {
        for (int i = 0; i < times; i++) dongle.send('B', field(1, mac(channel)), field(2, new byte[]{6, 49, 0, 1, 2, 3, 4, 65}));
    }

    private void complete() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("video completed", () -> tick() && player.state != Jzvd.STATE_PLAYING);
    }

    @Test
    public void recordsDuringTheVideoThenUploadsCurvesAndRecords() throws Exception {
        train();
        waitFor("measuring started", () -> dongle.sent().size() == 7);
        byte[] start = {9, 'B', 1, 0, 5, 2, 2, 49, 1, 52, 0};
        for (int i = 0; i < 10; i++) start[10] += start[i];
        assertArrayEquals(start, dongle.sent.get(6));
        packet(12, 11); // each sensor warms up for 11 packets, then three are kept
        packet(14, 11);
        packet(12, 2);
        waitFor("3 packets kept", () -> JointResult.getJointAngle() != null && JointResult.getJointAngle().length == 3);
        complete();
        waitFor("records uploaded", () -> "数据上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, server.trainRecords().size());
        List<String> types = new ArrayList<>();
        for (JsonObject r : server.trainRecords()) {
            types.add(r.get("aiPlotType").getAsString());
            assertEquals("PL001 V101", r.get("planId").getAsString() + " " + r.get("videoId").getAsString());
            assertEquals("0.0,0.05,0.1", call("GET", r.get("dataX").getAsString().substring(App.HOST.length()), null, ""));
            String y = call("GET", r.get("dataY").getAsString().substring(App.HOST.length()), null, "");
            assertEquals(types.size() == 8 ? "0.0" : "0.0,0.0,0.0", y);
        }
        assertEquals(List.of("103", "102", "104", "101", "201", "203", "202", "301"), types);
        String info = call("GET", "/rec/plan/execute/info?patientId=", null, token);
        assertTrue(info.contains("\"videoId\":\"V101\""));
        assertTrue("the end carries the video's length", info.contains("\"executeTime\":\"00:01:00\""));
    }

    @Test
    public void withoutSensorDataTheVideoEndEndsTraining() throws Exception {
        VideoAllActivity v = train();
        complete();
        waitFor("closed", v::isFinishing);
        assertEquals("传感器缺失:-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostSensorEndsTraining() throws Exception {
        VideoAllActivity v = train();
        dongle.send('A', field(0, mac(6), 0)); // the hip sensor's link is lost
        waitFor("closed", v::isFinishing);
        assertEquals("Hip传感器断了~~~", ShadowToast.getTextOfLatestToast());
        assertTrue(server.trainRecords().isEmpty());
    }
}
