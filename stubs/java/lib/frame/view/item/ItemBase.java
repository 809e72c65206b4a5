// Stands in for the lib.frame framework: a list row view that inflates getLayout() and binds its views.
package lib.frame.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import lib.frame.module.ui.ViewBinder;

public abstract class ItemBase<T> extends FrameLayout implements View.OnClickListener {
    protected Context mContext;
    protected ItemCallback mCallBack;
    protected int mCurPos;
    protected T mInfo;

    public ItemBase(Context context) {
        super(context);
        mContext = context;
        if (getLayout() != 0) LayoutInflater.from(context).inflate(getLayout(), this);
        ViewBinder.bind(this, this);
        initThis();
    }

    protected abstract int getLayout();

    public abstract void setInfo(T info);

    /** Runs once the layout is inflated and the views are bound. */
    public void initThis() {
    }

    @Override
    public void onClick(View v) {
    }

    public ItemBase<T> setCallBack(ItemCallback cb) {
        mCallBack = cb;
        return this;
    }

    /** Binds the row at position to info. */
    public void setData(int position, T info) {
        mCurPos = position;
        mInfo = info;
        setInfo(info);
    }

    public interface ItemCallback {
        void callback(int what, int position, Object... objs);
    }
}
