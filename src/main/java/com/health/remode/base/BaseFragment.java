package com.health.remode.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.health.remode.http.HttpHelper;

import lib.frame.module.http.HttpCallBack;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.ViewBinder;

/**
 * Base of the home tabs. For each view: setRootView, inflate rootViewId, @BindView/@OnClick
 * binding on it, then initView. initData is not called by the base: a fragment calls it where its
 * views are ready (MineFragment at the end of initView) or loads in onResume (PlanFragment).
 */
public class BaseFragment extends Fragment implements View.OnClickListener, HttpCallBack {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Layout set by subclasses in setRootView, after super.setRootView().
     */
    protected int rootViewId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRootView();
        View view = inflater.inflate(rootViewId, container, false);
        ViewBinder.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected void setRootView() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, HttpResult<T> result) {
    }

    /**
     * A new helper for each request, whose replies come to this fragment's onHttpCallBack.
     */
    public HttpHelper getHttpHelper() {
        HttpHelper helper = new HttpHelper(getActivity());
        helper.setCallBack(this);
        return helper;
    }

    public void goToActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void goToActivity(Class<?> cls, String tag, Object... objs) {
        startActivity(BaseActivity.buildIntent(mContext, cls, tag, objs));
    }

    public void DisplayToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
