/*
 * Draws one joint-angle curve per row in a line chart. setInfo parses the model's x and y string
 * lists into chart points and finds the axis bounds. It then picks a colour pair from the angle
 * name, passes the bounds to initChart and the points and colours to initLine, and finally sets
 * the data on the chart. Both helpers are static and keep no state. initLine only fills the
 * LineData passed in, so setData has to come after it.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.ResultInfoModle;
import com.health.remode.play.R;

import java.util.ArrayList;
import java.util.List;

import lib.frame.module.ui.BindView;

public class AngleListItem  extends BaseItem<ResultInfoModle.Angle> {

    @BindView(R.id.angle_name)
    TextView mName;//名字
    @BindView(R.id.angle)
    LineChart angle;

    /**
     * These are parallel tables: index 0, 1 and 2 give a line colour and its matching fill
     * drawable, so a colour and its background are always picked with the same index.
     */
    private int[]color={R.color.angle_yellow,R.color.angle_blue,R.color.angle_green};
    private int[]bg={R.drawable.angle_yellow,R.drawable.angle_blue,R.drawable.angle_green};

    /**
     * Every branch in setInfo reassigns these, so a recycled row never keeps the previous row's
     * colours.
     */
    private int color_res=color[0];
    private int bg_res=bg[0];
    public AngleListItem(Context context) {
        super(context);
    }
    @Override
    protected int getLayout() {
        return R.layout.item_angle_list;
    }

    @Override
    public void setInfo(ResultInfoModle.Angle item) {
        mName.setText(item.name);//名字
        LineData lineData = new LineData();
        List<Entry> values = new ArrayList<>();

        //x轴最大值
        float x_max=0;
        // The x bound starts at 0 and only grows, so the x axis runs from 0 up to the largest x; x
        // values "0", "2.5" and "7" make it 7. Each string goes through Float.parseFloat.
        for (int i = 0; i < item.x.size(); i++) {
            if(x_max<Float.parseFloat(item.x.get(i))){
                x_max=Float.parseFloat(item.x.get(i));
            }
        }
        //y轴最大值,值是正的
        float y_max=0;
        //y轴最小值，值是负的，也是统一显示成0下面的字符
        float y_min=0;
        //循环读取数据
        for (int i = 0; i < item.y.size(); i++) {
            // Both y bounds start at 0, so the y axis always includes 0. For example, y values
            // "-5", "10" and "3" give y_max 10 and y_min -5, while all-positive data leaves y_min
            // at 0.
            if(y_max<Float.parseFloat(item.y.get(i))){
                y_max=Float.parseFloat(item.y.get(i));
            }
            //如果是负值
            if(Float.parseFloat(item.y.get(i))<0){
                if(y_min>Float.parseFloat(item.y.get(i))){
                    y_min=Float.parseFloat(item.y.get(i));
                }
            }
            // Points are paired by index. When y is longer than x, the extra y values still widen
            // the axis but add no point.
            if(i<item.x.size()) {
                values.add(new Entry(Float.parseFloat(item.x.get(i)), Float.parseFloat(item.y.get(i))));
            }
        }
        //判断不同的名词使用不同的颜色，默认黄色
        //肩外展 肩屈曲 踝背屈      ，yellow
        // 肘关节屈曲 髋屈曲  :蓝色，blue
        //水平外展,屈膝          green  .
        if(TextUtils.equals("肩外展",item.name)||TextUtils.equals("肩屈曲",item.name)||TextUtils.equals("踝背屈",item.name)){

            // Names are matched exactly, and any name outside the listed ones falls back to index
            // 0.
            color_res=color[0];
            bg_res=bg[0];
        }else if(TextUtils.equals("肘关节屈曲",item.name)||TextUtils.equals("髋屈曲",item.name)){
            color_res=color[1];
            bg_res=bg[1];
        }else if(TextUtils.equals("水平外展",item.name)||TextUtils.equals("屈膝",item.name)){
            color_res=color[2];
            bg_res=bg[2];
        }else{
            color_res=color[0];
            bg_res=bg[0];
        }



        // The axis ranges are fixed from the bounds computed above before the data is attached.
        initChart(mContext, angle,x_max,y_max,y_min);
        initLine(mContext, angle, lineData, values,color_res,bg_res);
        angle.setData(lineData);
    }

    static void initChart( Context context,LineChart mChart,float x_max,float y_max,float y_min){
        Description mDescription = mChart.getDescription();
        mDescription.setEnabled(false);  //不显示图表描述
        mChart.setNoDataText("暂无数据");
        mChart.setDrawGridBackground(false);
        // With drag and scale turned off, the chart is a static picture inside the list row.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setDrawBorders(false);           //设置是否在图表上绘制边框线
        mChart.getAxisRight().setEnabled(false);// 把图表的右边第二个y轴隐藏起来
        mChart.getLegend().setEnabled(false);   // 不显示标签


        // 配置X轴
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴位置在底部
        xAxis.enableGridDashedLine(0f,10f,0f);//设置表格的虚线
        xAxis.setTextColor(context.getResources().getColor(R.color.gray_9999));//字体颜色
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.angle_axis_line));//轴线的颜色
        xAxis.setTextSize(8.5f);
        xAxis.setAxisMinimum(  0f);//轴的最小，从坐标轴 0点开始
        xAxis.setAxisMaximum(x_max);//设置表格最大值，
        // 配置y轴
        YAxis yAxis_left = mChart.getAxisLeft();
        yAxis_left.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//刻度位于表的左边
        yAxis_left.setTextColor(context.getResources().getColor(R.color.gray_9999));//字体颜色
        yAxis_left.setAxisLineColor(context.getResources().getColor(R.color.angle_axis_line));//轴线的颜色
        yAxis_left.setTextSize(8.5f);
        yAxis_left.enableGridDashedLine(0f,10f,0f);
        yAxis_left.setAxisMinimum(  y_min);
        yAxis_left.setAxisMaximum(y_max);
        mChart.invalidate();
    }

    /**
     * LineChart
     * @param color 线的颜色
     * @param bg 线的背景
     */
    static void initLine( Context context, LineChart mChart, LineData lineData, List<Entry> values,int color,int bg) {

        // Each call makes one data set. The empty label is never visible because initChart turns
        // the legend off.
        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setColor(context.getResources().getColor(color));//设置线的颜色为自定义的颜色
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);//设置为折线
        lineDataSet.setDrawCircles(false); //设置不显示点
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(true);
        // Returning 0 makes the filled area reach from the curve to y = 0, so negative stretches
        // are shaded between the curve and the zero line.
        lineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider lineDataProvider) {
                return 0;
            }
        });
        //判断api的版本 version >=4.3 设置背景 ，4.3以下设置背景色
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(context, bg);//设置背景
            lineDataSet.setFillDrawable(drawable);
        } else {
            lineDataSet.setFillColor(Color.YELLOW);//设置背景颜色
        }
        lineDataSet.setHighlightEnabled(true);

        // This appends to the caller's LineData. setInfo creates a fresh one on each call, so a
        // row holds exactly one line.
        lineData.addDataSet(lineDataSet);
    }


}
