/*
 * Plays a training plan's videos one after another in fullscreen landscape while a sensor device
 * records, and reports each video's start, end and measured data to the server. The plan id
 * arrives through handleObject, and initData then requests upload credentials and the plan. The
 * plan's videos are held in four parallel lists addressed by index. A one-second VideoStateTask
 * watches the player: when playback starts it begins recording and reports the start; on
 * auto-complete it reports the end, advances index, plays the next video or shows the end dialog,
 * and calls uploadData. uploadData reads joint angles and foot pressure from the device and
 * uploads them through CosHelper, whose callback turns the returned list into one UploadDataModle
 * per action type.
 */
package com.health.remode.activity.home;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.base.Constants;
import com.health.remode.http.LogicRequest;
import com.health.remode.modle.home.CosModle;
import com.health.remode.modle.home.PlanDetialModle;
import com.health.remode.modle.home.UploadDataModle;
import com.health.remode.permission.PermissionListener;
import com.health.remode.permission.PermissionUtils;
import com.health.remode.play.R;
import com.health.remode.tools.CosHelper;
import com.health.remode.tools.JZTimeUtils;
import com.health.remode.view.widget.JzvdStd;
import com.health.remode.view.widget.PlayDialog;
import com.health.remode.view.widget.PlayEndDialog;
import com.alnenor.gaitboter.BleCallback;
import com.alnenor.gaitboter.JointResult;
import com.alnenor.gaitboter.UsbCenter;
import com.alnenor.gaitboter.UsbHost;
import com.alnenor.gaitboter.ZkhcBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.frame.base.BaseFrameDialog;
import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.utils.DataCleanManager;
import lib.frame.utils.DateUtil;
import lib.frame.utils.SpHelper;
import lib.frame.utils.SystemTool;

/**
 * Implements ServiceConnection so the activity itself is passed to bindService and unbindService
 * for UsbHost; onServiceConnected hands the device to the bound service.
 */
public class VideoAllActivity extends BaseActivity implements ServiceConnection {
    @BindView(R.id.playerView)
    JzvdStd mPlayerView;
    /**
     * One entry is appended each time the player enters the playing state, and the upload callback
     * reads startTimes.get(index-1) as the start of the finished video; these line up only while
     * one entry is added per video.
     */
    private List<String> startTimes = new ArrayList<>();
    /**
     * videos, imgs, videosID and videosNAME are filled together from the plan's play order, so the
     * same position refers to the same video in all four.
     */
    private List<String> videos = new ArrayList<>();
    private List<String> imgs = new ArrayList<>();
    private List<String> videosID = new ArrayList<>();
    private List<String> videosNAME = new ArrayList<>();
    private List<PlanDetialModle.VideoPlayOrder> videoPlayOrders = new ArrayList<>();
    private String planId = "";
    /**
     * Position of the current video. It is incremented on auto-complete before the upload, so
     * afterwards index-1 names the finished video, and index == videos.size() means the plan is
     * done.
     */
    private int index = 0;
    /**
     * Seven joint codes, each paired by position with the ang value passed alongside it. side (0
     * or 1) is added to each code, so with side 1 the first pair becomes joint 13 with 28.
     */
    private int[] joint = {12, 14, 14, 14, 2,  0, 4,  };
    private int[] ang = {28 , 9  , 3 , 6 , 3 , -1, 3};
    /**
     * actionTips and actionType have eight entries each. The first seven line up with the seven
     * joint rows built in uploadData and the last with the foot pressure row; the upload callback
     * pairs them with the returned list by position.
     */
    private String[] actionTips = {"肘关节屈曲", "水平外展", "肩屈曲", "肩外展","屈膝"  ,  "踝背屈","髋屈曲", "足底压力"}; // 动作类型可选值
    private String[] actionType = {"103", "102", "104", "101", "201", "203", "202", "301"};
    /**
     * 0 unless the stored side setting equals "right", in which case it is 1.
     */
    private int side = 0;
    /**
     * Built once in initView from the device id and the current time, then written as mark on
     * every record uploaded during this activity, so all records of one session share it.
     */
    private String timeMilli = "";
    /**
     * Set from the videoStart answer (request 6) and sent with each videoEnd; it stays empty until
     * the first start answer arrives.
     */
    private String executeId = "";
    private String dayPart = "";
    /**
     * True while no videoEnd answer is pending: it goes false on auto-complete and true again when
     * the request 7 answer arrives. Its starting value of true lets the first video report its
     * start at once.
     */
    private boolean isEnd = true;
    PlanDetialModle planDetial;

    @Override
    public void onBackPressed() {
        // Back does not close the screen by itself; it opens the confirm dialog, and that dialog's
        // type 9 callback reports the end and finishes.
        mNextDialog.show();
        mNextDialog.setMsg("确定结束训练吗？");
        mNextDialog.setLeft("取消");
        mNextDialog.setRight("确定");
    }

    @Override
    public void handleEvent(int what, Object[] object) {
        super.handleEvent(what, object);
        // Event 3 asks for the same confirmation as Back. Event 555 ends the session at once,
        // reporting the end at the current progress and showing object[1] in a toast.
        if (what == 3) {
            mNextDialog.show();
            mNextDialog.setMsg("确定结束训练吗？");
            mNextDialog.setLeft("取消");
            mNextDialog.setRight("确定");
        }else if(what == 555){
            LogicRequest.videoEnd(7, JZTimeUtils.stringForTime(mPlayerView.getCurProgress()), executeId, getHttpHelper());
            DisplayToast((String) object[1]+"传感器断了~~~");
            finish();
        }

    }

    @Override
    public void handleObject(String tag, Object... args) {
        super.handleObject(tag, args);
        // The planId set here is what initData checks; if it is still empty then, no credentials
        // or plan are requested and nothing plays.
        if (TextUtils.equals(tag, "intent_tag_")) {
            planId = (String) args[0];
        }
    }

    @Override
    public void setRootView() {
        hideStatusBar(true);
        super.setRootView();
        rootViewId = R.layout.activity_video_all;
    }

    private PlayDialog mNextDialog;
    private PlayEndDialog mEndDialog;
    private ZkhcBle<BleCallback> workDevice;

    @Override
    public void initView() {
        super.initView();
        // When App.WORKDEVICE_ALL is null, the USB service is never bound, no recording starts and
        // uploadData is never called, but the videos still play.
        workDevice = App.WORKDEVICE_ALL;
        if (workDevice != null) {
            bindService(new Intent(mContext, UsbHost.class), this, BIND_AUTO_CREATE);
        }

        timeMilli = SystemTool.getUniqueId(mAppBase) + System.currentTimeMillis();
        dayPart = SpHelper.getInstance(mContext).getString("day_part_sp", "");
        if (TextUtils.equals(SpHelper.getInstance(mContext).getString(Constants.SIDE, ""), "right")) {
            side = 1;
        } else {
            side = 0;
        }
        Log.e("tag", "workDevice1111111111111======================" + workDevice);

        mNextDialog = new PlayDialog(mContext);
        mNextDialog.setCallback(new BaseFrameDialog.DlgCallback() {
            @Override
            public void callback(int type, Object[] obj) {
                // Type 8 only closes the dialog. Type 9 reports the end with the current playback
                // position, clears the device and finishes.
                if (type == 8) {
                    mNextDialog.dismiss();
                } else if (type == 9) {
                    LogicRequest.videoEnd(7, JZTimeUtils.stringForTime(mPlayerView.getCurProgress()), executeId, getHttpHelper());
                    mNextDialog.dismiss();
                    if (workDevice != null) {
                        workDevice.clear();
                    }
                    finish();
                }
            }
        });

        mEndDialog = new PlayEndDialog(mContext);
        mEndDialog.setCallback(new BaseFrameDialog.DlgCallback() {
            @Override
            public void callback(int type, Object[] obj) {
                // The end dialog's type 6 clears the device before closing the screen.
                if (type == 6) {
                    mEndDialog.dismiss();
                    if (workDevice != null) {
                        workDevice.clear();
                    }
                    finish();
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        cosHelper = new CosHelper();
        cosHelper.setCallback(new CosHelper.Callback() {
            @Override
            public void onSuccess(List<String> ccList) {
                // Expects one returned entry per uploaded row: eight data rows plus the x row, so
                // size 9. Any other size skips the server upload without a message. Entry 8
                // (actionType.length) is the shared x axis, and entry i is the y data for action
                // i.
                if (ccList.size() - 1 == actionType.length) {
                    List<UploadDataModle> list = new ArrayList<>();
                    for (int i = 0; i < actionType.length; i++) {
                        UploadDataModle modle = new UploadDataModle();
                        modle.userId = "";
                        modle.aiPlotTypeName = actionTips[i];
                        modle.aiPlotType = actionType[i];
                        modle.mark = timeMilli;
                        modle.planId = planId;
                        modle.planName = planDetial.planName;
                        // The auto-complete branch has already advanced index, so index-1 is the
                        // video this data belongs to; for example, after the first video ends,
                        // index is 1 and get(0) is used.
                        modle.videoId = videosID.get(index-1);
                        modle.videoName = videosNAME.get(index-1);
                        modle.endTime = endTime;
                        modle.startTime = startTimes.get(index-1);
                        modle.dataX =ccList.get(actionType.length);
                        modle.dataY = ccList.get(i);

                        lib.frame.utils.Log.e(TAG, "starTime=========" + starTime);
                        lib.frame.utils.Log.e(TAG, "endTime=========" + endTime);
                        list.add(modle);
                    }
                    // All eight records go in one request with code 3, whose answer only shows a
                    // toast.
                    LogicRequest.uploadPlanData(3, list, getHttpHelper());
                }
            }

            @Override
            public void onFail() {
                DisplayToast("上传失败，请重试");
            }

            @Override
            public void onProgress(int finish_num, int total_num) {
            }
        });
        // Request 1 fetches temporary storage credentials and request 2 fetches the plan; playback
        // starts only from the plan answer.
        if (!TextUtils.isEmpty(planId)) {
            LogicRequest.getCOSKey(1, getHttpHelper());
            LogicRequest.planDetial(2, planId, getHttpHelper());
        }

        // Once both storage permissions are granted, the app's cached data is cleared; denial only
        // shows a toast.
        PermissionUtils.dealPermission(mContext, new PermissionListener() {
            @Override
            public void permissionGranted(String[] permission) {
                DataCleanManager.clearAllCache(mContext);
            }

            @Override
            public void permissionDenied(String[] permission) {
                DisplayToast("缺少必要权限");
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, HttpResult<T> result) {
        super.onHttpCallBack(status, requestCode, msg, tag, result);
        if (requestCode == 1) {
            // The credentials arrive as a JSON string parsed with Gson. cosHelper is initialised
            // only here, for the ap-beijing region, with the temporary key, token and validity
            // window from the response.
            String string = (String) HttpResult.getResults(result);
            CosModle cosModle = new Gson().fromJson(string, CosModle.class);
            if (cosModle != null) {
                String tmpSecretId = cosModle.credentials.tmpSecretId;
                String tmpSecretKey = cosModle.credentials.tmpSecretKey;
                String sessionToken = cosModle.credentials.sessionToken;
                long startTime = cosModle.startTime;
                long expiredTime = cosModle.expiredTime;
                lib.frame.utils.Log.e(TAG, "startTime: " + startTime);
                lib.frame.utils.Log.e(TAG, "expiredTime: " + expiredTime);
                cosHelper.init(this, "ap-beijing", tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
            }
        } else if (requestCode == 2) {
            planDetial = (PlanDetialModle) HttpResult.getResults(result);
            if (planDetial != null) {
                String planDuration = planDetial.planDuration;
                // planDuration maps to pos: "15" gives 0, "30" gives 1, "45" gives 2 and "60"
                // gives 3. Any other value leaves pos as it was, which is 0 at first.
                if (TextUtils.equals(planDuration, "15")) {
                    pos = 0;
                } else if (TextUtils.equals(planDuration, "30")) {
                    pos = 1;
                } else if (TextUtils.equals(planDuration, "45")) {
                    pos = 2;
                } else if (TextUtils.equals(planDuration, "60")) {
                    pos = 3;
                }
                // The four lists are cleared and refilled together, so a repeated plan answer does
                // not append duplicates and positions stay aligned.
                videos.clear();
                imgs.clear();
                videosID.clear();
                videosNAME.clear();
                videoPlayOrders.clear();
                videoPlayOrders.addAll(planDetial.getVideoPlayOrder());
                for (int i = 0; i < videoPlayOrders.size(); i++) {
                    videos.add(videoPlayOrders.get(i).path);
                    imgs.add(videoPlayOrders.get(i).coverPhoto);
                    videosID.add(videoPlayOrders.get(i).videoId);
                    videosNAME.add(videoPlayOrders.get(i).popularName);
                }
                // With at least one video, playback starts at position 0 and the one-second state
                // polling begins; an empty play order plays nothing.
                if (videoPlayOrders.size() > 0) {
                    startVideo(0);
                    getVideoState();
                }
            }
        } else if (requestCode == 3) {
            HttpResult httpResult = (HttpResult) HttpResult.getResults(result);
            DisplayToast("数据上传成功 ");
        } else if (requestCode == 6) {
            // executeId is the videoStart answer (request 6) and is later sent with every
            // videoEnd.
            executeId = (String) HttpResult.getResults(result);
        } else if (requestCode == 7) {
            HttpResult httpResult = (HttpResult) HttpResult.getResults(result);
            // A video that began playing while this answer was awaited had its start report held
            // back by isEnd; it is sent now.
            if (!isEnd && startTimes.size() > index && index < videos.size())
                LogicRequest.videoStart(6, planId, videosID.get(index), dayPart, getHttpHelper());
            isEnd = true;
        }
    }

    private VideoStateTask timerTask;
    private Timer timer = new Timer();

    /**
     * Polls the player every 1000 ms, starting immediately. The timer is cancelled in onDestroy or
     * when a sensor reading fails in uploadData.
     */
    private void getVideoState() {
        timerTask = new VideoStateTask();
        timer.schedule(timerTask, 0, 1000);
    }

    private String starTime = "";
    private String endTime = "";

    /**
     * Runs on the device's next tick and builds anglesY as seven joint rows, one foot pressure row
     * and one x row, in the order the upload callback expects. Any nonzero joint result ends the
     * whole session, while a foot pressure failure only puts {0f} in that row.
     */
    public void uploadData() {
        Log.e("tag", "side==============" + side);
        workDevice.waitForTick(new Runnable() {
            @Override
            public void run() {
                Log.e("Long", "joint==============");
                // anglesY is reused between videos, so it is cleared first; otherwise rows from
                // the previous video would be uploaded again.
                anglesY.clear();
                for (int i = 0; i < joint.length; i++) {
                    // The joint code plus side selects the body side; for example, i = 2 with side
                    // 0 reads joint 14 with value 3.
                    int result = JointResult.getSkeletonResult(workDevice, joint[i] + side, ang[i]);
                    Log.e("Long", "getSkeletonResult==============" + result);
                    Log.e("tag", "joint==============" + (joint[i] + side));
                    Log.e("Long", "joint============= =" + i);
                    // A nonzero result means a sensor reading failed: recording is cleared,
                    // polling stops and the screen finishes without uploading anything from this
                    // video.
                    if (result != 0) {
                        if (workDevice != null) {
                            workDevice.clear();
                        }
                        DisplayToast("传感器缺失:" + result);
                        timer.cancel();
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        finish();
                        return;
                    } else {
                        res = JointResult.getJointAngle();
                        lib.frame.utils.Log.e("tag", "res.length==============" + res.length);
                        // NaN becomes 0.001 everywhere in the array.
                        for (int k = 0; k < res.length; k++) {
                            if (Float.isNaN(res[k])) {
                                res[k] = .001f;
                            }
                        }
                        anglesY.add(res);
                        lib.frame.utils.Log.e("tag", "传感器anglesY.length==============" + anglesY.size());
                    }

                }

                // Foot pressure uses side itself as the code and 0 as the value. A failure still
                // adds a row, so there are always eight data rows before the x row.
                int footpress_result = JointResult.getSkeletonResult(workDevice, side, 0);
                if(footpress_result==0){
                    float[] res_footpress = JointResult.getSolePressure();
                    if (res_footpress != null) {
                        Log.e("Long", "足底压力.size======="+res_footpress.length);
                        anglesY.add(res_footpress);
                        lib.frame.utils.Log.e("tag", "anglesY.length==============" + anglesY.size());
                    } else {
                        anglesY.add(new float[]{0f});
                    }
                }else{
                    anglesY.add(new float[]{0f});
                    Log.e("Long", "足底压力.error======="+footpress_result);
                    DisplayToast("足底压力:" + footpress_result);
                }
                // The x axis has one value per sample of res, which after the loop is the last
                // joint row, spaced 0.05 apart; for res.length 4 it is 0, 0.05, 0.1, 0.15.
                str_x.clear();
                if (anglesY.size() > 0) {
                    for (int i = 0; i < res.length; i++) {
                        str_x.add(i * 0.05 + "");
                    }
                }
                // The strings are parsed back to floats because anglesY holds only float[] rows,
                // and the x row travels with the data rows.
                float[] res_x = new float[str_x.size()];
                for (int i = 0; i < str_x.size(); i++) {
                    res_x[i] = Float.parseFloat(str_x.get(i));
                }
                lib.frame.utils.Log.e("tag", "传感器res_x==============" + res_x[1]);
                anglesY.add(res_x);
                lib.frame.utils.Log.e("tag", "anglesY.length==============" + anglesY.size());
                // The nine rows are uploaded as a batch, and the onSuccess callback set in
                // initData then sends the per-action records.
                cosHelper.uploadFloats("healthy-images-YOUR_APPID", "sensor/test/", anglesY);//获取批量上传结果
            }

        });
    }

    /**
     * Shows the cover of video index, prepares it and starts it fullscreen, skipping the first
     * 1000 ms through seekToInAdvance, then hides the top bar. The parameter shadows the index
     * field.
     */
    public void startVideo(int index) {
        LogicImgShow.getInstance(mContext).showImage(imgs.get(index), mPlayerView.thumbImageView);
        mPlayerView.setUp(videos.get(index), "");
        mPlayerView.setScreenFullscreen();
        mPlayerView.seekToInAdvance = 1 * 1000;
        mPlayerView.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        JzvdStd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        mPlayerView.startVideo();
        mPlayerView.setTopVisible(View.GONE);

    }

    //每秒检查播放状态：开始播放时记录并上报，播放完成时切换下一个视频并上传传感器数据
    public class VideoStateTask extends TimerTask {

        /**
         * state_start and state_end make each transition act only once: staying in playing or
         * auto-complete across several ticks does nothing after the first, and entering either
         * state resets the other.
         */
        int state_start = -1;
        int state_end = -1;

        @Override
        public void run() {
            // The timer thread does not touch the player; every check and action runs on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lib.frame.utils.Log.e("tag", "getVideoState" + mPlayerView.state);
                    // States 1, Jzvd.STATE_PLAYING and Jzvd.STATE_AUTO_COMPLETE correspond to the
                    // stopped, playing and auto-complete logs below.
                    if (mPlayerView.state == 1) {
                        lib.frame.utils.Log.e("tag", "STATE_STOPPED");
                    } else if (mPlayerView.state == Jzvd.STATE_PLAYING) {
                        lib.frame.utils.Log.e("tag", "STATE_PLAYING");
                        state_end = -1;
                        if (state_start != 3) {
                            state_start = 3;
                            // The start time is kept in starTime and also appended to startTimes,
                            // one entry per play start.
                            starTime = DateUtil.getCurDateStr();
                            startTimes.add(starTime);
                            if (workDevice != null) {
                                lib.frame.utils.Log.e("tag", "开始记录");
                                workDevice.startMeasuring();
                                workDevice.startRecording();
                            }

                            if (isEnd) {
                                // If the previous videoEnd response has not arrived yet (isEnd
                                // false), the start is reported when that response arrives.
                                if (index < videos.size()) {
                                    LogicRequest.videoStart(6, planId, videosID.get(index), dayPart, getHttpHelper());
                                }
                            }
                        }

                    } else if (mPlayerView.state == Jzvd.STATE_AUTO_COMPLETE) {
                        lib.frame.utils.Log.e("tag", "STATE_AUTO_COMPLETE");
                        state_start = -1;
                        if (state_end != Jzvd.STATE_AUTO_COMPLETE) {
                            state_end = Jzvd.STATE_AUTO_COMPLETE;
                            // Order matters here. isEnd goes false before videoEnd so the next
                            // video's start report waits for its answer, and index is advanced
                            // before startVideo and uploadData, both of which rely on the new
                            // value.
                            isEnd = false;
                            endTime = DateUtil.getCurDateStr();
                            index++;
                            LogicRequest.videoEnd(7, JZTimeUtils.stringForTime(mPlayerView.getCurProgress()), executeId, getHttpHelper());
                            if (index < videos.size()) {
                                startVideo(index);
                            } else {
                                mEndDialog.show();
                            }
                            if (workDevice != null) {
                                uploadData();
                            }
                        }
                    }

                }
            });
        }
    }


    @Override
    public void onResume() {
        // Landscape is forced on every resume, and the orientation is set only when it differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the players and stops polling; after timer.cancel this Timer cannot schedule
        // again, so getVideoState cannot restart it.
        Jzvd.releaseAllVideos();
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
        // 仅在 initView 中绑定过服务时解绑
        if (workDevice != null) {
            unbindService(this);
        }

        if (cosHelper != null) {
            cosHelper.release();
        }
    }

    private UsbCenter center;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to UsbCenter and given the device together with this activity's
        // handler.
        center = (UsbCenter) service;
        center.setHandler(workDevice, handler);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    private CosHelper cosHelper;
    int pos = 0;
    /**
     * anglesY holds the float rows of one upload, and str_x holds the x values as strings before
     * they are parsed.
     */
    List<float[]> anglesY = new ArrayList<>();
    List<String> str_x = new ArrayList<>();
    /**
     * Holds the last joint row read; each successful reading replaces this one-element starting
     * value.
     */
    float[] res = {.1f};
}
