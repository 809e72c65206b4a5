/*
 * Shows one video's details and plays it. handleObject stores the video id, initData requests the
 * details under code 2, and onHttpCallBack fills the text fields and sets up the JzvdStd player
 * with the cover image and video path. Back presses go to Jzvd first so fullscreen can be left,
 * onPause releases all players, and event 3 closes the page.
 */
package com.health.remode.activity.home;

import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.modle.home.VideoPlanModle;
import com.health.remode.play.R;
import com.health.remode.view.widget.JzvdStd;

import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;

public class VideoActivity extends BaseActivity {
    @BindView(R.id.teach_detail_content)
    TextView mContent;
    @BindView(R.id.teach_detail_inter)
    TextView mInter;
    @BindView(R.id.playerView)
    JzvdStd mPlayerView;
    @BindView(R.id.teach_detail_start)
    TextView mStart;
    @BindView(R.id.teach_detail_tag)
    TextView mTag;
    @BindView(R.id.teach_detail_tips)
    TextView mTips;
    private String videoId = "";

    @Override
    public void handleEvent(int event, Object[] objects) {
        super.handleEvent(event, objects);
        // Event 3 from the app's event bus closes this page. Other events go only to the base
        // class.
        if (event == 3) {
            finish();
        }
    }

    @Override
    public void handleObject(String tagString, Object... objects) {
        super.handleObject(tagString, objects);
        if (TextUtils.equals(tagString, "intent_tag_")) {
            // The cast requires the caller to pass the video id as a String first extra.
            videoId = (String) objects[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_video;
    }

    @Override
    public void initData() {
        super.initData();
        // Request code 2 must match the requestCode checked in onHttpCallBack.
        LogicRequest.videoDetial(2,videoId, getHttpHelper());
        // FULLSCREEN_ORIENTATION is a static field, so landscape fullscreen applies to every Jzvd
        // player in the process, not only this one.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, HttpResult<T> result) {
        super.onHttpCallBack(status, requestCode, msg, tag, result);
        if (requestCode == 2) {
            VideoPlanModle results = (VideoPlanModle) HttpResult.getResults(result);
            // A null reply leaves the page blank and the player without a video.
            if (results != null) {
                mTag.setText(results.popularName);
                // profile, description and takeCareMatter are rendered as HTML; popularName is
                // shown as plain text.
                mContent.setText(Html.fromHtml(results.profile));
                mInter.setText(Html.fromHtml(results.description));
                mTips.setText(Html.fromHtml(results.takeCareMatter));
                LogicImgShow.getInstance(mContext).showImage(results.coverPhoto, mPlayerView.thumbImageView);
                // FIT_XY stretches the cover to fill the player's thumbnail area.
                mPlayerView.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The player receives the video path with an empty title, and its top bar is
                // hidden.
                mPlayerView.setUp(results.path, "");
                mPlayerView.setTopVisible(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player used the press itself, such as leaving
        // fullscreen, and then the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing in onPause stops playback whenever the page leaves the foreground, not only
        // when it is closed.
        Jzvd.releaseAllVideos();
    }

}
