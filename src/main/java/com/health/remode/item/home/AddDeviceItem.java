/*
 * Shows one device row: setInfo writes the model's name into the label, and a tap on the row
 * layout sends code 8, the row position and the bound model to the owner's callback.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.AddDeviceModle;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class AddDeviceItem extends BaseItem<AddDeviceModle> {

    @BindView(R.id.add_device_name)
    TextView mName;//名字

    public AddDeviceItem(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.item_add_device;
    }

    @Override
    public void setInfo(AddDeviceModle info) {
        mName.setText(info.name);
    }

    @OnClick(R.id.add_device_layout)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.add_device_layout){
            // The position and model come from the base item, so the listener can tell which
            // device row was tapped.
            mCallBack.callback(8,mCurPos,mInfo);
        }
    }
}
