/*
 * Checks the my-doctor screen for two accounts. The default patient gets one doctor row, whose
 * text joins name, title, and hospital with department, and the tag view is visible. An account
 * with no doctor gets the list's empty-view text and the tag hidden. Both tests wait for the
 * asynchronous load before asserting.
 */
package com.health.remode.activity.mine;

import static com.health.remode.Views.rows;
import static com.health.remode.Views.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;

import lib.frame.view.recyclerView.WgList;

/** Job 20: the patient's doctor, or the empty view when the server names none. */
public class MineDoctorTest extends ServerTest {

    @Test
    public void doctorShown() throws Exception {
        login();
        MineDoctorActivity a = start(MineDoctorActivity.class);
        WgList list = a.findViewById(R.id.mine_dortor_list);
        // The list fills only after the server replies, so the test polls until exactly one row
        // exists.
        waitFor("doctor row", () -> rows(list).getChildCount() == 1);
        assertEquals("李医生\n主任医师\n市康复医院   康复科\n", text(rows(list).getChildAt(0)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_dortor_tag).getVisibility());
    }

    @Test
    public void noDoctorShowsTheEmptyView() throws Exception {
        loginAs("13800138002"); // a patient with no doctor
        MineDoctorActivity a = start(MineDoctorActivity.class);
        WgList list = a.findViewById(R.id.mine_dortor_list);
        // With no doctor the list shows its empty message instead of rows, so the text of the list
        // itself is searched.
        waitFor("empty view", () -> text(list).contains("暂无医生信息"));
        assertEquals(View.GONE, a.findViewById(R.id.mine_dortor_tag).getVisibility());
    }
}
