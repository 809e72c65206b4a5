/*
 * Checks the teaching video screen for exercise V103 after a login. The texts and the player's
 * source come from the test server's reply, the player's title is hidden, its cover loads as a
 * bitmap, and its back button finishes the screen.
 */
package com.health.remode.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.health.remode.ServerTest;
import com.health.remode.base.App;

import org.junit.Test;

/** Job 8: one exercise's teaching video. */
public class VideoTest extends ServerTest {

    @Test
    public void textsAndPlayerFromReplyBackFinishes() throws Exception {
        login();
        VideoActivity a = start(VideoActivity.class, "V103");
        waitFor("texts", () -> a.mTag.getText().toString().equals("肘关节屈曲"));
        assertEquals("肘关节屈曲：缓慢完成动作，保持呼吸平稳。", a.mContent.getText().toString().trim());
        assertEquals("肘关节屈曲：跟随视频完成12次/组。", a.mInter.getText().toString().trim());
        assertEquals("肘关节屈曲：出现疼痛请立即停止。", a.mTips.getText().toString().trim());
        assertEquals(App.HOST + "/media/video/V103.mp4", a.mPlayerView.jzDataSource.getCurrentUrl().toString());
        assertEquals(View.GONE, a.mPlayerView.titleTextView.getVisibility());
        waitFor("cover", () -> a.mPlayerView.thumbImageView.getDrawable() instanceof BitmapDrawable);

        // The screen must still be open before the tap, so the finish below comes from the back
        // button alone.
        assertFalse(a.isFinishing());
        a.mPlayerView.backButton.performClick();
        assertTrue(a.isFinishing());
    }
}
