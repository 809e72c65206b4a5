/*
 * Lists past training records page by page and opens a record's report on tap. WgList drives the
 * paging: its load listener asks LogicRequest.getTrainList for page i, and its handle listener
 * unpacks TrainListModle.records as the rows for that page. loadData starts the first fetch
 * through the list, and a tap on a row opens ResultActivity with that row's record id.
 */
package com.health.remode.activity.home;

import android.content.Context;
import android.text.TextUtils;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.item.home.ResultListItem;
import com.health.remode.modle.home.TrainListModle;
import com.health.remode.play.R;

import java.util.List;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.http.HttpHelper;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

public class ResultListActivity extends BaseActivity {
    @BindView(R.id.result_list)
    WgList mResultList;

    @Override
    public void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_result_list;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        mResultList.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context context) {
                return new ResultListItem(context).setCallBack(new ItemBase.ItemCallback() {
                    @Override
                    public void callback(int id, int index, Object[] objects) {
                        // Callback id 44 is the one acted on here, and index selects the row from
                        // the adapter's mList. Rows without a record id do not navigate.
                        if (id == 44) {
                            TrainListModle.TainListData data = (TrainListModle.TainListData) mList.get(index);
                            if (!TextUtils.isEmpty(data.recordId)) {
                                // The id goes under "intent_tag_", the tag
                                // ResultActivity.handleObject reads before it requests the report.
                                ResultListActivity.this.goToActivity(ResultActivity.class, "intent_tag_", data.recordId);
                            }
                        }
                    }
                });
            }
        });
        mResultList.setLoadDataListener(new WgList.OnLoadDataListener() {
            @Override
            public void onLoadData(HttpHelper httpHelper, int i) {
                // Uses request code 0 and an empty string filter. The page index i comes from
                // WgList, so the list decides which page to fetch.
                LogicRequest.getTrainList(0, "",i, httpHelper);
            }
        });
        mResultList.setHandleDataListener(new WgList.OnHandleDataListener() {
            @Override
            public List dealData(HttpResult httpResult) {
                TrainListModle data = (TrainListModle) HttpResult.getResults(httpResult);
                List<TrainListModle.TainListData> recocrds = data.records;
                // An empty or missing page installs the empty-result layout, and the list is still
                // returned as received, null included.
                if (recocrds == null || recocrds.size() == 0) {
                    mResultList.setEmptyView(R.layout.view_empty_result);
                }
                return recocrds;
            }
        });
        // Both load-more and pull-to-refresh are turned on, so new pages come back through the
        // same load and handle listeners.
        mResultList.setLoadMore();
        mResultList.setRefreshEnable(true);
    }

    @Override
    public void loadData() {
        super.loadData();
        mResultList.loadData();
    }
}
