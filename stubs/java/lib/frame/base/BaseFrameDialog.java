// Stands in for the lib.frame framework: dialog base that inflates getLayout() and binds its views.
package lib.frame.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lib.frame.module.ui.ViewBinder;

public abstract class BaseFrameDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    protected DlgCallback mCallback;

    public BaseFrameDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setCallback(DlgCallback cb) {
        mCallback = cb;
    }

    protected abstract int getLayout();

    /** Runs once the layout is set and the views are bound. */
    protected void initThis() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayout());
        ViewBinder.bind(this, getWindow().getDecorView());
        initThis();
    }

    public interface DlgCallback {
        void callback(int what, Object... objs);
    }
}
