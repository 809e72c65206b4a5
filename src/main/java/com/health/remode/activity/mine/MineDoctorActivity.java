/*
 * Lists the user's doctor. initView sets up a list with refresh turned off whose rows are
 * MineDoctorItem views, and initData requests the data with flag 4. The callback for that flag
 * either renders the result or shows an empty layout and hides the tag text.
 */
package com.health.remode.activity.mine;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.item.mine.MineDoctorItem;
import com.health.remode.modle.home.DocListModle;
import com.health.remode.play.R;

import java.util.ArrayList;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

/**
 * 我的医生
 */
public class MineDoctorActivity extends BaseActivity {

    @BindView(R.id.mine_dortor_list)
    WgList mDocList;

    @BindView(R.id.mine_dortor_tag)
    TextView mTag;

    @Override
    public void setRootView() {
        super.setRootView();
        changeStatusBarTextColor(true);

        rootViewId = R.layout.activity_mine_doctor;
    }

    @Override
    public void initView() {
        super.initView();

        // The adapter only supplies the row view, and the data arrives later through handleData in
        // the callback.
        mDocList.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context context) {
                return new MineDoctorItem(context);
            }
        });
        mDocList.setRefreshEnable(false);
    }

    @Override
    public void initData() {
        super.initData();

        LogicRequest.getMimeDoc(4, getHttpHelper());
    }

    @Override
    public <T> void onHttpCallBack(int status, int flag, String describe, Object object, HttpResult<T> result) {
        super.onHttpCallBack(status, flag, describe, object, result);

        if (flag == 4) {
            // The response holds a single DocListModle, which is wrapped in a one-element list
            // because handleData takes a list.
            DocListModle modle = (DocListModle) HttpResult.getResults(result);

            ArrayList<DocListModle> modles = new ArrayList<>();
            modles.add(modle);
            // A null result shows the empty-doctor layout and hides mTag, and otherwise the
            // one-item list is rendered.
            if (modle == null || modles.size() == 0) {
                mDocList.setEmptyView(R.layout.view_empty_doc);
                mTag.setVisibility(View.GONE);
            } else {
                mDocList.handleData(modles);
            }
        }
    }
}
