/*
 * Shows a paged list of training records for one patient whose id the caller passes in. initData
 * sets up TrainItem rows, a load listener that requests data with flag 1, load-more and an empty
 * layout, and loadData starts the first load through the list.
 */
package com.health.remode.activity.mine;

import android.content.Context;
import android.text.TextUtils;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.item.mine.TrainItem;
import com.health.remode.play.R;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.http.HttpHelper;
import lib.frame.module.ui.BindView;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

public class TrainInfoActivity extends BaseActivity {

    @BindView(R.id.train_info_list)
    WgList mList;

    /**
     * Starts empty and stays empty if the intent tag differs, in which case requests go out with
     * an empty id.
     */
    private String patientId = "";

    @Override
    public void handleObject(String intentTag, Object... params) {
        super.handleObject(intentTag, params);
        if (TextUtils.equals(intentTag, "intent_tag_")) {
            patientId = (String) params[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();

        rootViewId = R.layout.activity_train_info;
    }

    @Override
    public void initData() {
        super.initData();

        mList.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context context) {
                return new TrainItem(context);
            }
        });
        mList.setLoadDataListener(new WgList.OnLoadDataListener() {
            @Override
            public void onLoadData(HttpHelper httpHelper, int i) {
                // The int and the HttpHelper that WgList supplies are forwarded unchanged together
                // with the stored patient id.
                LogicRequest.getTrainData(1, patientId, i, httpHelper);
            }
        });

        mList.setLoadMore();
        mList.setEmptyView(R.layout.view_empty_train);
    }

    @Override
    public void loadData() {
        super.loadData();
        mList.loadData();
    }

}
