/*
 * Collects free-text feedback and submits it through LogicRequest.feedBack. A TextWatcher on the
 * content field keeps a length counter, the submit button's look and its enabled state in step
 * with the text, so submit can only be tapped while there is content. The HTTP callback for that
 * request shows a toast and closes the screen.
 */
package com.health.remode.activity.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.play.R;

import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity {

    @BindView(R.id.feed_back_save)
    TextView mSave;

    @BindView(R.id.feed_back_num)
    TextView mNum;

    @BindView(R.id.feed_back_content)
    EditText mContent;

    @Override
    public void setRootView() {
        super.setRootView();

        rootViewId = R.layout.activity_feed_back;
    }

    @Override
    public void initView() {
        super.initView();

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the field's full text rather than using s, against a fixed 200, so 37
                // characters show as 37/200.
                mNum.setText(mContent.getText().toString().length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit. Empty text greys and disables the button, and
                // non-empty text restores the main style and enables it, so deleting back to empty
                // disables it again.
                if (TextUtils.isEmpty(mContent.getText())) {
                    mSave.setBackgroundResource(R.drawable.main_button_40);
                    mSave.setTextColor(getResources().getColor(R.color.gray_9999));

                    mSave.setEnabled(false);
                } else {
                    mSave.setBackgroundResource(R.drawable.main_button);
                    mSave.setTextColor(getResources().getColor(lib.frame.R.color.white));

                    mSave.setEnabled(true);
                }
            }
        });

    }

    @Override
    public <T> void onHttpCallBack(int status, int flag, String describe, Object object, HttpResult<T> result) {
        super.onHttpCallBack(status, flag, describe, object, result);
        // 2 is the flag sent with the feedBack request in onClick, so only that response leads to
        // the toast and finish().
        if (flag == 2) {
            DisplayToast("提交成功");
            finish();
        }
    }

    @OnClick({R.id.feed_back_save})
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.feed_back_save:
                LogicRequest.feedBack(2, mContent.getText().toString(), getHttpHelper());

                break;
        }
    }
}
