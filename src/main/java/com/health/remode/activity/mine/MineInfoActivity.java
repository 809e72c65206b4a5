/*
 * Shows the signed-in user's profile passed in by the caller and offers logout behind a
 * confirmation dialog. handleObject stores the UserInfoModle, initView builds the dialog and its
 * callback, and initData fills the avatar, name, age, phone and sex from that model. Confirming
 * logout calls mApp.logout() and closes the screen. Camera and gallery results share
 * onActivityResult, which turns the returned Uri into a Bitmap and hands it to upLoadFile.
 */
package com.health.remode.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.health.remode.base.BaseActivity;
import com.health.remode.modle.UserInfoModle;
import com.health.remode.play.R;
import com.health.remode.tools.HealthTools;
import com.health.remode.view.widget.PlayDialog;

import java.io.File;
import java.io.IOException;

import lib.frame.base.BaseFrameDialog;
import lib.frame.bean.EventBase;
import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人信息
 */
public class MineInfoActivity extends BaseActivity {

    @BindView(R.id.mine_info_name)
    TextView mName;

    @BindView(R.id.mine_info_sex)
    TextView mSex;

    @BindView(R.id.mine_info_age)
    TextView mAge;

    @BindView(R.id.mine_info_phone)
    TextView mPhone;

    @BindView(R.id.mine_info_img)
    ImageView mImg;

    /**
     * This stays null unless the caller sent it under "intent_tag_", and in that case initData
     * fills none of the fields.
     */
    private UserInfoModle userInfo;

    private PlayDialog loginOutDialog;

    private String[] PHOTO_PERMISSION = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,};

    // 拍照
    private final int TAKE_PHOTO_REQ = 106;
    // 相册选择
    private final int SELECT_PHOTO_REQ = 107;

    /**
     * Absolute path of the temporary file created for a camera shot, set in takePhoto.
     */
    private String picCurrentPath;
    /**
     * Where the camera writes its picture. It is a FileProvider content Uri on Android 7.0 and up
     * and a file Uri below that, and onActivityResult reads the bitmap back from it.
     */
    private Uri uriForFile;

    private Bitmap bitmap;

    @Override
    public void handleObject(String intentTag, Object... params) {
        super.handleObject(intentTag, params);

        if (TextUtils.equals(intentTag, "intent_tag_")) {
            userInfo = (UserInfoModle) params[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();

        rootViewId = R.layout.activity_mine_info;
    }

    @Override
    public void initView() {
        super.initView();
        changeStatusBarTextColor(true);
        setTranslucentStatus();

        // Created once and reused: its texts are set each time onClick shows it, and onDestroy
        // cancels it.
        loginOutDialog = new PlayDialog(mContext);
        loginOutDialog.setCallback(new BaseFrameDialog.DlgCallback() {
            @Override
            public void callback(int action, Object... args) {

                // Action 8 only dismisses. Action 9 dismisses, logs out through mApp and closes
                // this screen. Any other action does nothing.
                if (action == 8) {
                    loginOutDialog.dismiss();
                } else if (action == 9) {
                    loginOutDialog.dismiss();
                    mApp.logout();
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        if (userInfo != null) {
            LogicImgShow.getInstance(mContext).showRoundImage(userInfo.header, mImg, R.mipmap.main_header);

            mName.setText(userInfo.name);

            // An empty age or "0" shows "--", and otherwise the number gets the 岁 suffix, so "35"
            // shows as "35岁".
            mAge.setText((TextUtils.isEmpty(userInfo.age) || TextUtils.equals(userInfo.age, "0")) ? "--" : userInfo.age + "岁");
            mPhone.setText(userInfo.mobile);
            // sex arrives as a numeric string and is parsed before HealthTools turns it into text;
            // an empty or non-numeric value shows as an unknown one does.
            try {
                mSex.setText(HealthTools.getSex(Integer.parseInt(userInfo.sex)));
            } catch (NumberFormatException e) {
                mSex.setText(HealthTools.getSex(-1));
            }
        }
    }

    @Override
    public <T> void onHttpCallBack(int status, int flag, String describe, Object object, HttpResult<T> result) {
        super.onHttpCallBack(status, flag, describe, object, result);

        // A response with flag 11 logs the user out. Flag 22 notifies EventBus listeners with
        // EventBase(1) and shows a success toast.
        if (flag == 11) {
            mApp.logout();
        } else if (flag == 22) {

            EventBus.getDefault().post(new EventBase(1));

            DisplayToast("头像修改成功");
        }
    }

    @OnClick({R.id.mine_info_img, R.id.mine_info_change, R.id.mine_info_login_out})
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.mine_info_login_out:
                if (loginOutDialog != null) {
                    // show() runs before the texts are set, so the same dialog object gets this
                    // message and these button labels every time it opens.
                    loginOutDialog.show();
                    loginOutDialog.setMsg("是否确认退出当前登录账号？");
                    loginOutDialog.setLeft("取消");
                    loginOutDialog.setRight("确定");
                }
                break;
        }
    }

    /**
     * 启动相机获取照片
     */
    private void takePhoto() {
        // 创建文件
        File tempFile = FileUtils.creatImageFile(mContext);
        picCurrentPath = tempFile.getAbsolutePath();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(mContext, "com.health.remode.patient", tempFile);

            // 对目标应用临时授权读取该Uri所代表的文件
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 对目标应用临时授权写入该Uri所代表的文件
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        } else {
            uriForFile = Uri.fromFile(tempFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        }
        startActivityForResult(takePictureIntent, TAKE_PHOTO_REQ);
    }

    /**
     * 启动相册获取照片
     */
    private void getAlerm() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_PHOTO_REQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQ:
                    // With EXTRA_OUTPUT set the camera need not return a data Uri, so the bitmap
                    // is read from the stored uriForFile instead.
                    if (uriForFile != null) {
                        try {
                            Bitmap bitmap = FileUtils.getBitmapFormUri(uriForFile, MineInfoActivity.this);
                            // The decoded bitmap is also kept in the field, and a null bitmap
                            // skips the upload.
                            this.bitmap = bitmap;
                            if (bitmap != null) upLoadFile(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case SELECT_PHOTO_REQ:
                    try {
                        // The image picked from the gallery comes back as the result Intent's data
                        // Uri.
                        Uri uri = data.getData();
                        Bitmap bitmap = FileUtils.getBitmapFormUri(uri, MineInfoActivity.this);
                        this.bitmap = bitmap;
                        if (bitmap != null) {
                            // 上传图片
                            upLoadFile(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the dialog so it is not left attached to a destroyed activity.
        if (loginOutDialog != null) loginOutDialog.cancel();
    }

    private void upLoadFile(Bitmap bitmap) {
    }
}
