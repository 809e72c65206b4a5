/*
 * Opens ResultActivity for a record and compares what it renders from the server's report. The
 * report covers the score ring and number, the patient and examination fields, the summary counts
 * and advice, and a body figure whose findings are coloured by severity. It also has a list of
 * angle line charts and a list of level scales. Private view state, such as the ring's progress
 * and a chart's data, is read through reflection. The activity sets the angle list's height
 * through its layout params, and an unknown record must yield the no-report toast and no charts.
 */
package com.health.remode.activity.home;

import static com.health.remode.Views.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.health.remode.ServerTest;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import lib.frame.view.recyclerView.WgList;

/** Job 16: one examination report from the server. */
public class ResultTest extends ServerTest {

    private static String t(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a field by name after making it accessible, so private view state can be compared.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private ResultActivity open(String recordId) throws Exception {
        login();
        return start(ResultActivity.class, recordId);
    }

    /**
     * The activity sizes the list through its layout params, so the wait is on the params height,
     * not on a measured one.
     */
    private void waitHeight(WgList list, int px) {
        waitFor("list height " + px, () -> list.getLayoutParams().height == px);
    }

    @Test
    public void reportShowsScorePatientFindingsChartsAndLevels() throws Exception {
        ResultActivity a = open("R1001");
        waitFor("report", () -> t(a, R.id.result_score_num).equals("62"));
        // The ring's progress holds the same score as the text, 62.
        assertEquals(62, field(a.findViewById(R.id.result_score), "progress"));
        assertEquals("| 男 (第1次检测)", t(a, R.id.result_sex));
        assertEquals("张三 13800138000 年龄： 60 出生日期： 1965-05-12 体重： 68KG 身高： 170CM", t(a, R.id.result_name) + " "
                + t(a, R.id.result_phone) + " " + t(a, R.id.result_age) + " " + t(a, R.id.result_brith) + " "
                + t(a, R.id.result_weight) + " " + t(a, R.id.result_height));
        assertEquals("科别：  康复科|申请医生：  李医生|检查项目：  上肢功能评估|检查日期：  2025-03-01|检查号：  R1001|检查设备：  步态评估仪",
                t(a, R.id.result_pos) + "|" + t(a, R.id.result_doc) + "|" + t(a, R.id.result_sub) + "|" + t(a, R.id.result_date)
                        + "|" + t(a, R.id.result_num) + "|" + t(a, R.id.result_device));
        assertEquals("5 2 3", t(a, R.id.result_all) + " " + t(a, R.id.result_bad) + " " + t(a, R.id.result_soft));
        assertEquals("加强肩关节主动活动度训练。", t(a, R.id.result_tips_4));
        assertEquals("上肢协调性较差，下肢基本正常。", t(a, R.id.result_tips));
        // 左侧偏瘫: the left figure, findings coloured 1 red / 2 orange / 3 main
        assertEquals(View.VISIBLE, a.findViewById(R.id.result_body_left).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.result_body_right).getVisibility());
        TextView shoulder = a.findViewById(R.id.result_shoulder_l), elbow = a.findViewById(R.id.result_elbow_l),
                knee = a.findViewById(R.id.result_knee_l);
        // Five texts joined, so one comparison covers the three joint findings, the disease line
        // and the posture line.
        assertEquals("肩关节受限 肘关节轻度受限 膝关节正常 脑卒中 体态偏斜", shoulder.getText() + " " + elbow.getText() + " "
                + knee.getText() + " " + t(a, R.id.result_ill_l) + " " + t(a, R.id.result_shape_r));
        assertEquals(a.getColor(R.color.main_red), shoulder.getCurrentTextColor());
        assertEquals(a.getColor(R.color.main_orgle), elbow.getCurrentTextColor());
        assertEquals(a.getColor(R.color.main_color), knee.getCurrentTextColor());

        // eight angle charts: three rows shown, the rest behind 展开
        WgList angles = a.findViewById(R.id.angle_list);
        RecyclerView chartRows = rows(angles);
        // Collapsed, the eight charts take three rows of 540 px: 3 × 540 = 1620.
        waitHeight(angles, 1620);
        assertEquals(8, chartRows.getAdapter().getItemCount());
        View row = chartRows.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("水平外展", ((TextView) row.findViewById(R.id.angle_name)).getText());
        LineChart chart = row.findViewById(R.id.angle);
        // Row 3 is the fourth chart; its first data set must have six points, with the fourth at
        // 28.
        ILineDataSet set = ((LineData) field(chart, "data")).getDataSets().get(0);
        assertEquals(6, set.getEntryCount());
        assertEquals(28f, set.getEntryForIndex(3).getY(), 0f);
        assertEquals(a.getColor(R.color.angle_green), set.getColor());
        assertEquals(-5f, chart.getAxisLeft().getAxisMinimum(0), 0f);
        assertEquals(2.5f, chart.getXAxis().getAxisMaximum(0), 0f);
        TextView open = a.findViewById(R.id.result_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // Expanded, the height is 4 × 540 = 2160 px for the same eight charts.
        waitHeight(angles, 4 * 540);
        assertEquals("收起", open.getText());
        open.performClick();
        waitHeight(angles, 1620);
        assertEquals("展开", open.getText());

        // levels: upper 2 of 1-5; sitting 2 of 0-3 (4 buttons)
        RecyclerView levels = rows(a.findViewById(R.id.leaver_list));
        // Waits until all five rows are attached, so positions 0 and 3 have view holders to read.
        waitFor("level rows", () -> levels.getChildCount() == 5);
        View upper = levels.findViewHolderForAdapterPosition(0).itemView, sitting = levels.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("上肢", ((TextView) upper.findViewById(R.id.lever_body)).getText());
        assertTrue(((CompoundButton) upper.findViewById(R.id.level_bar_2)).isChecked());
        assertEquals("坐位平衡", ((TextView) sitting.findViewById(R.id.lever_body)).getText());
        // The sitting scale starts at 0, so its third button reads 2级, while the 1-5 scale starts
        // at 1, and the fifth button is hidden.
        assertEquals("2级", ((TextView) sitting.findViewById(R.id.level_bar_3)).getText());
        assertTrue(((CompoundButton) sitting.findViewById(R.id.level_bar_3)).isChecked());
        assertEquals(View.GONE, sitting.findViewById(R.id.level_bar_5).getVisibility());
        TextView five = upper.findViewById(R.id.level_bar_5); // its label has room beside or under the button
        // The label's laid-out width must hold its measured text, so the text is not cut.
        assertTrue(five.getLayout().getWidth() >= five.getPaint().measureText(five.getText().toString()));
        // the sitting row recycled for the upper limbs gets the 1-5 scale back
        levels.getAdapter().bindViewHolder(levels.findViewHolderForAdapterPosition(3), 0);
        assertEquals("上肢", ((TextView) sitting.findViewById(R.id.lever_body)).getText());
        assertEquals("1级", ((TextView) sitting.findViewById(R.id.level_bar_1)).getText());
        assertEquals(View.VISIBLE, sitting.findViewById(R.id.level_bar_5).getVisibility());
    }

    @Test
    public void fewAnglesNeedNoExpander() throws Exception {
        ResultActivity a = open("R1002");
        WgList angles = a.findViewById(R.id.angle_list);
        // R1002's charts fit in two rows, 2 × 540 = 1080 px, so no expander is shown.
        waitHeight(angles, 2 * 540);
        assertEquals(View.GONE, a.findViewById(R.id.result_open).getVisibility());
    }

    @Test
    public void unknownRecordHasNoReport() throws Exception {
        ResultActivity a = open("R9999");
        waitFor("toast", () -> "暂无报告".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown id gives the no-report toast and leaves the angle list without items.
        assertEquals(0, rows(a.findViewById(R.id.angle_list)).getAdapter().getItemCount());
    }
}
