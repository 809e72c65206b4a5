// Stands in for the lib.frame framework: title bar with a left part (icon + text), a centred title and a right part (text).
package lib.frame.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WgActionBarBase extends FrameLayout {
    /** Action codes handed to the listener. */
    public static final int ACTION_LEFT = 1, ACTION_RIGHT = 2;

    protected Context mContext;
    protected LinearLayout vLeft;
    protected ImageView vLeftIcon;
    protected TextView vLeftText;
    protected TextView vTitle;
    protected LinearLayout vRight;
    protected TextView vRightText;
    private OnWgActionBarBaseListener listener;

    public WgActionBarBase(Context context) {
        this(context, null);
    }

    public WgActionBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WgActionBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        vLeft = new LinearLayout(context);
        vLeft.setGravity(Gravity.CENTER_VERTICAL);
        vLeftIcon = new ImageView(context);
        vLeftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        vLeftIcon.setVisibility(GONE);
        vLeft.addView(vLeftIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vLeftText = new TextView(context);
        vLeft.addView(vLeftText);
        addView(vLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        vTitle = new TextView(context);
        vTitle.setSingleLine();
        addView(vTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        vRight = new LinearLayout(context);
        vRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        vRightText = new TextView(context);
        vRight.addView(vRightText);
        addView(vRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        vLeft.setOnClickListener(v -> click(ACTION_LEFT));
        vRight.setOnClickListener(v -> click(ACTION_RIGHT));
    }

    private void click(int action) {
        if (listener != null) listener.onAction(action);
    }

    public void setOnWgActionBarBaseListener(OnWgActionBarBaseListener l) {
        listener = l;
    }

    public void setTitle(String title) {
        vTitle.setText(title);
    }

    public interface OnWgActionBarBaseListener {
        void onAction(int action);
    }
}
