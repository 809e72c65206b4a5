/*
 * Shows a body part's icon, its name and a grade picked with radio buttons. Rows at positions 3
 * and 4 use a four-step scale labelled 0 to 3 with the fifth button hidden. Every other position
 * uses five steps labelled 1 to 5. The item's level string is compared with each label's digit,
 * and only the matching button is checked.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.LevelData;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;

public class LevelListItem extends BaseItem<LevelData> {

    @BindView(R.id.lever_body_img)
    ImageView mImg;
    @BindView(R.id.lever_body)
    TextView mName;
    @BindView(R.id.level_bar)
    RadioGroup mLevel;
    @BindView(R.id.level_bar_1)
    RadioButton mLevel_1;
    @BindView(R.id.level_bar_2)
    RadioButton mLevel_2;
    @BindView(R.id.level_bar_3)
    RadioButton mLevel_3;
    @BindView(R.id.level_bar_4)
    RadioButton mLevel_4;
    @BindView(R.id.level_bar_5)
    RadioButton mLevel_5;

    public LevelListItem(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.item_level_list;
    }

    @Override
    public void setInfo(LevelData item) {
        mImg.setImageResource(item.icon);
        mName.setText(item.name);

        // The scale depends on the list position, not on the model, so reordering the list changes
        // which rows get the 0–3 scale.
        if(mCurPos==3||mCurPos==4){
        mLevel_1.setText("0级");
        mLevel_2.setText("1级");
        mLevel_3.setText("2级");
        mLevel_4.setText("3级");
        mLevel_5.setVisibility(View.GONE);

        // 0级、1级、2级、3级
        mLevel_1.setChecked(TextUtils.equals("0",item.level));
        mLevel_2.setChecked(TextUtils.equals("1",item.level));
        mLevel_3.setChecked(TextUtils.equals("2",item.level));
        mLevel_4.setChecked(TextUtils.equals("3",item.level));
        }else{
            // A recycled row may come from position 3 or 4, so the 1–5 labels and the fifth
            // button are put back.
            mLevel_1.setText("1级");
            mLevel_2.setText("2级");
            mLevel_3.setText("3级");
            mLevel_4.setText("4级");
            mLevel_5.setVisibility(View.VISIBLE);
            mLevel_1.setChecked(TextUtils.equals("1",item.level));
            mLevel_2.setChecked(TextUtils.equals("2",item.level));
            mLevel_3.setChecked(TextUtils.equals("3",item.level));
            mLevel_4.setChecked(TextUtils.equals("4",item.level));
            mLevel_5.setChecked(TextUtils.equals("5",item.level));
        }
    }

}
