/*
 * Plays a training plan's videos one after another in fullscreen landscape and reports each one to
 * the server. The plan id arrives through handleObject, and initData asks for the plan detail.
 * That answer fills parallel lists by position, then starts the first video and a one-second poll.
 * The poll, VideoStateTask, watches the player state: a move into playing records a start time and
 * sends a start report. An automatic completion sends an end report, uploads one training record
 * and moves on to the next video or the end dialog. Back presses and event 3 ask for confirmation
 * before leaving.
 */
package com.health.remode.activity.home;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.health.remode.base.BaseActivity;
import com.health.remode.base.Constants;
import com.health.remode.http.LogicRequest;
import com.health.remode.modle.home.PlanDetialModle;
import com.health.remode.modle.home.UploadDataModle;
import com.health.remode.play.R;
import com.health.remode.tools.JZTimeUtils;
import com.health.remode.view.widget.JzvdStd;
import com.health.remode.view.widget.PlayDialog;
import com.health.remode.view.widget.PlayEndDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.frame.base.BaseFrameDialog;
import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.utils.DateUtil;
import lib.frame.utils.Log;
import lib.frame.utils.SpHelper;
import lib.frame.utils.SystemTool;

/**
 * 自由训练
 */

public class VideoFreeActivity extends BaseActivity {
    @BindView(R.id.playerView)
    JzvdStd mPlayerView;

    /**
     * Kept so onDestroy can cancel it; it is only set once the plan detail has at least one video.
     */
    private TimerTask timerTask;
    private PlayDialog mNextDialog;
    private PlayEndDialog mEndDialog;

    /**
     * These five lists run in parallel: entry i of each comes from entry i of videoPlayOrders, so
     * index selects the same video in all of them.
     */
    private List<String> videos = new ArrayList<>();
    private List<String> imgs = new ArrayList<>();
    private List<String> videosID = new ArrayList<>();
    private List<String> videosNAME = new ArrayList<>();
    private List<String> videosTIME = new ArrayList<>();
    private List<PlanDetialModle.VideoPlayOrder> videoPlayOrders = new ArrayList<>();

    PlanDetialModle planDetial;
    private String planId = "";
    /**
     * Position of the current video in the lists; the poll advances it by one on each completion,
     * and uploadData reads index - 1 as the video just finished.
     */
    private int index = 0;
    /**
     * Set to 1 when the stored Constants.SIDE value is "right", otherwise stays 0.
     */
    private int side = 0;
    /**
     * Built once per screen from the device unique id plus the current time in milliseconds, and
     * sent as the mark of every upload, so all records of this session share it.
     */
    private String timeMilli = "";
    /**
     * Id returned by the start report (answer 6) and sent back with each end report.
     */
    private String executeId = "";
    private String dayPart = "";

    /**
     * One start time is appended each time a video enters playing, so entry i normally belongs to
     * video i; uploadData and the held start report both depend on that position.
     */
    private List<String> startTimes = new ArrayList<>();

    /**
     * Set from the plan duration: 15, 30, 45 and 60 give 0 to 3; any other value leaves it as it
     * was.
     */
    int pos = 0;

    /**
     * One timer for the whole screen, shared by the poll and cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private String starTime = "";
    private String endTime = "";
    /**
     * True while no end report is awaiting its answer. A completion sets it false and answer 7
     * sets it back; while it is false, the poll holds back start reports.
     */
    private boolean isEnd = true;

    /**
     * Shows the end-training confirmation without calling super, so back never closes the screen
     * directly; only the dialog's confirm choice finishes it.
     */
    @Override
    public void onBackPressed() {
        mNextDialog.show();
        mNextDialog.setMsg("确定结束训练吗？");
        mNextDialog.setLeft("取消");
        mNextDialog.setRight("确定");
    }

    @Override
    public void handleEvent(int what, Object[] datas) {
        super.handleEvent(what, datas);
        // Event 3 opens the same confirmation as the back key.
        if (what == 3) {
            mNextDialog.show();
            mNextDialog.setMsg("确定结束训练吗？");
            mNextDialog.setLeft("取消");
            mNextDialog.setRight("确定");
        }
    }

    @Override
    public void handleObject(String key, Object... datas) {
        super.handleObject(key, datas);
        // The plan id is the first datum passed under this key; with an empty id initData requests
        // no detail and nothing plays.
        if (TextUtils.equals(key, "intent_tag_")) {
            planId = (String) datas[0];
        }
    }

    @Override
    public void setRootView() {
        hideStatusBar(true);
        super.setRootView();
        rootViewId = R.layout.activity_video_all;
    }

    @Override
    public void initView() {
        super.initView();
        timeMilli = SystemTool.getUniqueId(mAppBase) + System.currentTimeMillis();
        dayPart = SpHelper.getInstance(mContext).getString("day_part_sp", "");

        if (TextUtils.equals(SpHelper.getInstance(mContext).getString(Constants.SIDE, ""), "right")) {
            side = 1;
        }

        mNextDialog = new PlayDialog(mContext);
        mNextDialog.setCallback(new BaseFrameDialog.DlgCallback() {
            @Override
            public void callback(int what, Object[] datas) {
                // Code 8 only closes the dialog, so playback continues; code 9 is the confirm
                // branch; any other code is ignored.
                if (what == 8) {
                    mNextDialog.dismiss();
                } else if (what == 9) {
                    // 上报当前播放进度并结束训练
                    LogicRequest.videoEnd(7, JZTimeUtils.stringForTime(mPlayerView.getCurProgress()), executeId, getHttpHelper());
                    mNextDialog.dismiss();
                    finish();
                }
            }
        });

        mEndDialog = new PlayEndDialog(mContext);
        mEndDialog.setCallback(new BaseFrameDialog.DlgCallback() {
            @Override
            public void callback(int what, Object[] datas) {
                // Code 6 from the end dialog closes the screen; this dialog is shown once the last
                // video completes.
                if (what == 6) {
                    mEndDialog.dismiss();
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        if (!TextUtils.isEmpty(planId)) {
            LogicRequest.planDetial(2, planId, getHttpHelper());
        }
    }

    @Override
    public <T> void onHttpCallBack(int status, int httpWhat, String msg, Object tag, HttpResult<T> httpResult) {
        super.onHttpCallBack(status, httpWhat, msg, tag, httpResult);

        if (httpWhat == 2) {// 方案详情
            // A null result leaves the lists and the player untouched.
            planDetial = (PlanDetialModle) HttpResult.getResults(httpResult);
            if (planDetial != null) {
                String planDuration = planDetial.planDuration;
                if (TextUtils.equals(planDuration, "15")) {
                    pos = 0;
                } else if (TextUtils.equals(planDuration, "30")) {
                    pos = 1;
                } else if (TextUtils.equals(planDuration, "45")) {
                    pos = 2;
                } else if (TextUtils.equals(planDuration, "60")) {
                    pos = 3;
                }

                // Clearing first keeps the lists from holding a second copy if this answer arrives
                // again.
                videos.clear();
                imgs.clear();
                videosID.clear();
                videosNAME.clear();
                videosTIME.clear();
                videoPlayOrders.clear();
                videoPlayOrders.addAll(planDetial.getVideoPlayOrder());
                for (int i = 0; i < videoPlayOrders.size(); i++) {
                    videos.add(videoPlayOrders.get(i).path);
                    imgs.add(videoPlayOrders.get(i).coverPhoto);
                    videosID.add(videoPlayOrders.get(i).videoId);
                    videosNAME.add(videoPlayOrders.get(i).popularName);
                    videosTIME.add(videoPlayOrders.get(i).duration);
                }
                // An empty play order starts neither the player nor the poll, so the screen stays
                // idle.
                if (videoPlayOrders.size() > 0) {
                    startVideo(0);
                    getVideoState();
                }
            }
        } else if (httpWhat == 6) {// 方案视频开始
            executeId = (String) HttpResult.getResults(httpResult);
        } else if (httpWhat == 7) {// 方案视频结束
            HttpResult results = (HttpResult) HttpResult.getResults(httpResult);
            // A video that began playing while this answer was awaited had its start report held
            // back by isEnd; it is sent now.
            if (!isEnd && startTimes.size() > index && index < videos.size())
                LogicRequest.videoStart(6, planId, videosID.get(index), dayPart, getHttpHelper());
            // Set true whether or not a held start was sent, so the next move into playing reports
            // normally.
            isEnd = true;
        } else if (httpWhat == 3) {// 训练数据上传
            HttpResult results = (HttpResult) HttpResult.getResults(httpResult);
            DisplayToast("数据上传成功 ");
        }
    }

    /**
     * Starts the poll at once and repeats it every 1000 ms on the timer thread; each run moves to
     * the UI thread before reading the player.
     */
    private void getVideoState() {
        timerTask = new VideoStateTask();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Edge detector over the player state: state_start and state_end remember the last handled
     * transition, so each playing stretch and each completion is acted on once, not on every tick.
     * Other states such as pause leave both markers unchanged, so resuming a paused video records
     * no second start.
     */
    public class VideoStateTask extends TimerTask {
        int state_start = -1;
        int state_end = -1;

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("tag", "getVideoState" + mPlayerView.state);

                    if (mPlayerView.state == 1) {
                        Log.e("tag", "STATE_STOPPED");

                    } else if (mPlayerView.state == Jzvd.STATE_PLAYING) {
                        Log.e("tag", "STATE_PLAYING");
                        // Clearing the completion marker lets the next completion be handled.
                        state_end = -1;

                        if (state_start != 3) {
                            state_start = 3;
                            starTime = DateUtil.getCurDateStr();
                            startTimes.add(starTime);

                            Log.e(TAG, "dayPart  ===== " + dayPart);
                            // Sent only when no end report is pending and a video remains;
                            // otherwise it is left to the answer-7 branch.
                            if (isEnd && index < videos.size())
                                LogicRequest.videoStart(6, planId, videosID.get(index), dayPart, getHttpHelper());
                        }
                    } else if (mPlayerView.state == Jzvd.STATE_AUTO_COMPLETE) {
                        Log.e("tag", "STATE_AUTO_COMPLETE");
                        // Reset so the next video's move into playing is recorded.
                        state_start = -1;

                        if (state_end != Jzvd.STATE_AUTO_COMPLETE) {
                            state_end = Jzvd.STATE_AUTO_COMPLETE;
                            // Marks an end report as pending before it is sent; the end report
                            // carries the video's listed duration, not the measured play time.
                            isEnd = false;
                            endTime = DateUtil.getCurDateStr();
                            Log.e(TAG, "endTime=========" + endTime);

                            // 视频播放完成的时候
                            LogicRequest.videoEnd(7, videosTIME.get(index), executeId, getHttpHelper());

                            // Example: with three videos, completing video 0 moves index to 1 and
                            // starts it; completing video 2 moves index to 3, which equals the
                            // size, so the end dialog shows instead.
                            index += 1;
                            if (index < videos.size()) {
                                startVideo(index);
                            } else {
                                mEndDialog.show();
                            }
                            // Runs after the increment, which is why uploadData reads index - 1.
                            uploadData();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one record for the video just completed: its id and name come from index - 1, its
     * start from startTimes at that position and its end from endTime. planDetial is set by then,
     * because the poll only starts after a non-null plan detail.
     */
    public void uploadData() {
        Log.e(TAG, "starTime=========" + starTime);
        Log.e(TAG, "endTime=========" + endTime);

        List<UploadDataModle> listModle = new ArrayList<>();
        UploadDataModle uploadDataModle = new UploadDataModle();

        uploadDataModle.userId = "";// 患者ID
        uploadDataModle.aiPlotTypeName = "自由训练";
        uploadDataModle.aiPlotType = "0";
        uploadDataModle.mark = timeMilli;// 一次数据结算唯一标记
        uploadDataModle.planId = planId;// 方案id

        uploadDataModle.planName = planDetial.planName;
        uploadDataModle.videoId = videosID.get(index - 1);// 视频ID
        uploadDataModle.videoName = videosNAME.get(index - 1);// 视频名称

        uploadDataModle.startTime = startTimes.get(index - 1);// 开始时间
        uploadDataModle.endTime = endTime;// 结束时间
        uploadDataModle.dataX = "";
        uploadDataModle.dataY = "";
        listModle.add(uploadDataModle);
        LogicRequest.uploadPlanData(3, listModle, getHttpHelper());
    }

    public void startVideo(int position) {
        // 视频封面
        LogicImgShow.getInstance(mContext).showImage(imgs.get(position), mPlayerView.thumbImageView);
        mPlayerView.setUp(videos.get(position), "");
        mPlayerView.setScreenFullscreen();
        mPlayerView.seekToInAdvance = 1000;
        mPlayerView.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // This display type is set on the JzvdStd class, so it is not limited to this one player.
        JzvdStd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        mPlayerView.startVideo();
        mPlayerView.setTopVisible(View.GONE);
    }

    @Override
    public void onResume() {
        // Forces landscape on every resume before the base class resumes.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the library's current player while the screen is not in front.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        // Cancelling the timer and its task stops the poll from posting more UI work after the
        // player has been released.
        timer.cancel();

        if (timerTask != null) {
            timerTask.cancel();
        }

        if (mNextDialog != null) {
            mNextDialog.dismiss();
            mNextDialog.cancel();
        }

        if (mEndDialog != null) {
            mEndDialog.dismiss();
            mEndDialog.cancel();
        }
    }
}
