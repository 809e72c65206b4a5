/*
 * Checks ResultListActivity, which pages the logged-in patient's examination records from the
 * server into a WgList, twenty at a time. To add records, the test edits StubServer's private seed
 * object through reflection before opening the screen, and the server serves them on the next
 * request. Rows must come newest first, open ResultActivity with the record id and ignore a record
 * with an empty id. A patient without records gets the empty view. A refused request shows the
 * server's message, no rows and no empty view.
 */
package com.health.remode.activity.home;

import static com.health.remode.Views.rows;
import static com.health.remode.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import lib.frame.view.recyclerView.WgList;
import stubserver.StubServer;

/** Job 15: the examination records, 20 a page, a row opens its report. */
public class ResultListTest extends ServerTest {

    /** The stand-in server's seed data, to give the patient more records. */
    private JsonObject seed() throws Exception {
        Field f = StubServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        // Returns the server's live object, so changes made to it appear in later replies.
        return (JsonObject) f.get(server);
    }

    private WgList open() {
        return start(ResultListActivity.class).findViewById(R.id.result_list);
    }

    @Test
    public void pagedRowsOpenTheirReport() throws Exception {
        login();
        JsonArray recs = seed().getAsJsonArray("records");
        // Twenty copies plus the patient's own three records make 23: a full first page of 20 and
        // a second page of 3.
        for (int i = 0; i < 20; i++) { // older records, and a newest one without id
            JsonObject r = recs.get(0).getAsJsonObject().deepCopy();
            r.addProperty("recordId", i == 0 ? "" : "R2" + i);
            // The empty-id copy gets the latest time so it sorts to row 0; the others get earlier
            // times than the seeded records.
            r.addProperty("createTime", i == 0 ? "2026-01-01 08:00" : "2024-01-01 08:" + (10 + i));
            recs.add(r);
        }
        WgList list = open();
        RecyclerView rv = rows(list);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 20);
        // Scrolling far past the end makes the list request the next page.
        rv.scrollBy(0, 100000);
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 23);
        // Back to the top so rows 0 and 1 have bound views to read and click.
        rv.scrollToPosition(0);
        waitFor("rows shown", () -> rv.findViewHolderForAdapterPosition(1) != null);
        String row = text(rv.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("患者：张三\n检查号：R1003\n2025-04-01 14:20\n", row);
        ResultListActivity a = (ResultListActivity) list.getContext();
        // Row 0 is the copy with an empty id; clicking it must start nothing.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.result_list_layout).performClick();
        assertNull("a record without id opens nothing", nextStarted(a));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.result_list_layout).performClick();
        Intent next = nextStarted(a);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R1003", ((Object[]) next.getSerializableExtra("values"))[0]);
    }

    @Test
    public void noRecordsShowTheEmptyView() throws Exception {
        loginAs("13800138002"); // 王五 has no examinations
        WgList list = open();
        // The empty view is found through the visible text of the whole list.
        waitFor("empty view", () -> text(list).contains("暂无报告"));
    }

    @Test
    public void withoutTokenTheServersMessageIsShown() {
        WgList list = open();
        waitFor("toast", () -> "未登录或登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list).getAdapter().getItemCount());
        // A failed request must not be shown as an empty result.
        assertFalse(text(list).contains("暂无报告"));
    }
}
