/*
 * Hosts a two-tab home screen in which a bottom bar switches between a PlanFragment and a
 * MineFragment shown in the publish_content frame. setCurrentFm is the single switch point, used
 * by bar clicks, start-up and state restore. It swaps fragments through goToFm only when the tab
 * changes, and it sets the status bar text color per tab. The current index survives recreation
 * through the saved instance state, and a version response with request id 11 is compared against
 * the installed version code.
 */
package com.health.remode.activity.home;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.health.remode.base.BaseActivity;
import com.health.remode.base.BaseFragment;
import com.health.remode.fragment.MineFragment;
import com.health.remode.fragment.PlanFragment;
import com.health.remode.modle.VersionBean;
import com.health.remode.play.R;

import lib.frame.module.http.HttpResult;
import lib.frame.utils.SysTools;
import lib.frame.view.block.BottomImgOptionBar;

public class HomeActivity extends BaseActivity {

    // 底部导航栏
    private BottomImgOptionBar vBottomBar;
    private FrameLayout vContent;
    /**
     * Titles, pressed icons and normal icons are index-aligned with fragments, so position 0 is
     * the plan tab and 1 the mine tab.
     */
    private String[] bottomStr = {"首页", "我的"};
    private int[] bottomResPress = {R.mipmap.bottom_home_true, R.mipmap.bottom_mine_true};
    private int[] bottomRes = {R.mipmap.bottom_home_false, R.mipmap.bottom_mine_false};
    private BaseFragment[] fragments = {new PlanFragment(), new MineFragment()};
    // 当前显示的fragment '默认为0'
    private int curIndex = 0;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onRestoreInstanceState can return to the same tab.
        outState.putInt("curIndex", curIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int mcurIndex = savedInstanceState.getInt("curIndex");
            // The bar is only moved when the tab differs; setCurrentFm still runs so the status
            // bar color is reapplied.
            if (mcurIndex != curIndex) {
                if (vBottomBar != null) {
                    vBottomBar.setPosition(mcurIndex);
                }
            }
            setCurrentFm(mcurIndex);
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_home;
    }

    @Override
    public void initView() {
        super.initView();
        setTranslucentStatus();
        vBottomBar = (BottomImgOptionBar) findViewById(R.id.publish_bottom_bar);
        vContent = (FrameLayout) findViewById(R.id.publish_content);
        vBottomBar.initPressed(bottomStr, bottomResPress, R.style.TabSelectText);
        vBottomBar.initNormal(bottomStr, bottomRes, R.style.TabNomoleText);
        vBottomBar.setOnBottomOptionBarListener(new BottomImgOptionBar.OnBottomOptionBarListener() {
            @Override
            public void onPositionClick(int pos) {
                setCurrentFm(pos);
            }
        });

        // Marking tab 1 as current and adding its fragment first makes setCurrentFm(0) take the
        // switching path, so goToFm shows the plan fragment with the backward flag set because 0 <
        // 1.
        curIndex = 1;
        addFm(R.id.publish_content, fragments[1]);
        setCurrentFm(0);

    }

    /**
     * 切换Fragment
     *
     * @param position
     */
    public void setCurrentFm(int position) {
        if (position != curIndex) {
            // The third argument is true when moving to a lower index, for example from 1 to 0.
            goToFm(R.id.publish_content, fragments[position], position < curIndex);
            curIndex = position;
        }
        // Passes true for tab 1 and false for tab 0; this runs even when the tab did not change.
        if (position == 1) {
            changeStatusBarTextColor(true);
        }
        if (position == 0) {
            changeStatusBarTextColor(false);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public <T> void onHttpCallBack(int status, int requestId, String msg, Object tag, final HttpResult<T> result) {
        super.onHttpCallBack(status, requestId, msg, tag, result);
        if (requestId == 11) {
            VersionBean mBean = (VersionBean) HttpResult.getResults(result);
            if (mBean != null) {
                // An update is only sought when the server's version number is strictly greater
                // than the installed version code.
                if (SysTools.getVersionCode(mContext) < mBean.version) {
                    downloadAPK(mBean);
                }
            }
        }

    }

    private void downloadAPK(final VersionBean mBean) {

    }
}
