/*
 * Drives the feedback screen end to end against the test server. After login, typing updates the
 * character counter and enables the send button only for non-empty text. A blank submission gets
 * the server's refusal toast while the screen stays open. A real submission closes the screen and
 * leaves exactly one server record carrying its content, category and patient id.
 */
package com.health.remode.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 21: feedback with its n/200 counter, sent as PUT /asso/proposal. */
public class FeedBackTest extends ServerTest {

    @Test
    public void counterEmptyRefusedSentAndClosed() throws Exception {
        login();
        FeedBackActivity a = start(FeedBackActivity.class);
        EditText content = a.findViewById(R.id.feed_back_content);
        TextView save = a.findViewById(R.id.feed_back_save), num = a.findViewById(R.id.feed_back_num);
        assertFalse(save.isEnabled());
        content.setText("视频太快");
        // Four typed characters give 4/200, so the counter counts characters, not the bytes of the
        // encoded text.
        assertEquals("4/200", num.getText().toString());
        assertTrue(save.isEnabled());
        content.setText("");
        assertEquals("0/200", num.getText().toString());
        assertFalse("empty text cannot be sent", save.isEnabled());

        content.setText("   "); // blank: the server refuses it and the screen stays
        save.performClick();
        waitFor("refusal", () -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        content.setText("希望增加下肢训练视频");
        save.performClick();
        waitFor("reply", a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.feedback().get(0);
        // Joining the three sent fields with spaces lets one assertion check content, category and
        // patient id together.
        assertEquals("希望增加下肢训练视频 01 P1001", sent.get("content").getAsString() + " " + sent.get("category").getAsString()
                + " " + sent.get("patientId").getAsString());
        // The refused blank attempt added no record: only the accepted text is stored.
        assertEquals(1, server.feedback().size());
    }
}
