package com.health.remode.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.health.remode.http.HttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lib.frame.bean.EventBase;
import lib.frame.module.http.HttpCallBack;
import lib.frame.module.http.HttpHelperProvider;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.ViewBinder;

/**
 * Base of every screen. onCreate runs, in this order: handleObject (the "key"/"values" extras
 * that goToActivity puts in), setRootView, setContentView(rootViewId), @BindView/@OnClick binding,
 * initView, initData, loadData. While created, the screen receives EventBase posts on the main
 * thread through handleEvent.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, HttpCallBack, HttpHelperProvider {
    /**
     * Extra holding the tag passed to handleObject.
     */
    public static final String EXTRA_KEY = "key";
    /**
     * Extra holding the objects passed to handleObject, as a Serializable Object[].
     */
    public static final String EXTRA_VALUES = "values";

    protected String TAG = getClass().getSimpleName();
    /**
     * Layout set by subclasses in setRootView, after super.setRootView().
     */
    protected int rootViewId;
    protected BaseActivity mContext;
    protected App mApp;
    /**
     * The application as a Context, for work that must not hold on to the screen.
     */
    protected Context mAppBase;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The fragment addFm/goToFm last showed; it is hidden when another one is shown.
     */
    private BaseFragment mCurFm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (App) getApplication();
        mAppBase = getApplicationContext();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_KEY)) {
            Object values = intent.getSerializableExtra(EXTRA_VALUES);
            handleObject(intent.getStringExtra(EXTRA_KEY), values instanceof Object[] ? (Object[]) values : new Object[0]);
        }
        setRootView();
        if (rootViewId != 0) {
            setContentView(rootViewId);
        }
        ViewBinder.bind(this, getWindow().getDecorView());
        EventBus.getDefault().register(this);
        initView();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Receives the objects another screen passed through goToActivity.
     */
    public void handleObject(String tag, Object... objs) {
    }

    protected void setRootView() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    public void loadData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, HttpResult<T> result) {
    }

    /**
     * A new helper for each request: it puts App.HOST and the token on the request and hands the
     * reply to this screen's onHttpCallBack on the main thread.
     */
    @Override
    public HttpHelper getHttpHelper() {
        HttpHelper helper = new HttpHelper(this);
        helper.setCallBack(this);
        return helper;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBase event) {
        handleEvent(event.what, event.objs);
    }

    public void handleEvent(int what, Object[] objs) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResult(requestCode, data);
    }

    /**
     * Called for every result, whatever its result code.
     */
    public void onActivityResult(int requestCode, Intent data) {
    }

    public void goToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void goToActivity(Class<?> cls, String tag, Object... objs) {
        startActivity(buildIntent(this, cls, tag, objs));
    }

    public void goToActivity(Class<?> cls, String tag, Object[] objs, int requestCode) {
        startActivityForResult(buildIntent(this, cls, tag, objs), requestCode);
    }

    /**
     * The intent goToActivity sends: the tag and the objects travel in the extras "key" and
     * "values", and the target receives them in handleObject. The objects must be Serializable.
     */
    public static Intent buildIntent(Context context, Class<?> cls, String tag, Object[] objs) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_KEY, tag);
        intent.putExtra(EXTRA_VALUES, objs == null ? new Object[0] : objs);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Short toast; safe to call from any thread.
     */
    public void DisplayToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null) {
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    /**
     * Full screen without the status bar; may be called before the content view is set.
     */
    public void hideStatusBar(boolean hide) {
        if (hide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lays the content out under a transparent status bar.
     */
    public void setTranslucentStatus() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * true: dark status bar text and icons (for light screens); false: light ones.
     */
    public void changeStatusBarTextColor(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setStatuBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Adds a fragment to the container and shows it, hiding the one shown before.
     */
    public void addFm(int containerId, BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurFm != null && mCurFm != fragment) {
            ft.hide(mCurFm);
        }
        ft.add(containerId, fragment);
        mCurFm = fragment;
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Shows the fragment in the container (adding it the first time) and hides the one shown
     * before. back is true when moving back to a lower tab, which picks the closing transition.
     */
    public void goToFm(int containerId, BaseFragment fragment, boolean back) {
        if (fragment == mCurFm) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(back ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE : FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (mCurFm != null) {
            ft.hide(mCurFm);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
        mCurFm = fragment;
        ft.commitNowAllowingStateLoss();
    }
}
