// Stands in for the lib.frame framework: bottom tab bar of image + text options.
package lib.frame.view.block;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public class BottomImgOptionBar extends LinearLayout {
    private String[] pressedTitles, normalTitles;
    private int[] pressedIcons, normalIcons;
    private int pressedStyle, normalStyle;
    private int position;
    private OnBottomOptionBarListener listener;

    public BottomImgOptionBar(Context context) {
        this(context, null);
    }

    public BottomImgOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Titles, icons and text style of the selected tab. */
    public void initPressed(String[] titles, int[] icons, int textStyle) {
        pressedTitles = titles;
        pressedIcons = icons;
        pressedStyle = textStyle;
        build();
    }

    /** Titles, icons and text style of the other tabs. */
    public void initNormal(String[] titles, int[] icons, int textStyle) {
        normalTitles = titles;
        normalIcons = icons;
        normalStyle = textStyle;
        build();
    }

    public void setOnBottomOptionBarListener(OnBottomOptionBarListener l) {
        listener = l;
    }

    /** Shows tab pos as selected; the listener is not told. */
    public void setPosition(int pos) {
        position = pos;
        refresh();
    }

    private void build() {
        if (pressedTitles == null || normalTitles == null) return;
        removeAllViews();
        for (int i = 0; i < normalTitles.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            int icon = (int) (24 * getResources().getDisplayMetrics().density);
            tab.addView(new ImageView(getContext()), new LayoutParams(icon, icon));
            tab.addView(new TextView(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int pos = i;
            tab.setOnClickListener(v -> {
                setPosition(pos);
                if (listener != null) listener.onPositionClick(pos);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean on = i == position;
            ((ImageView) tab.getChildAt(0)).setImageResource((on ? pressedIcons : normalIcons)[i]);
            TextView text = (TextView) tab.getChildAt(1);
            text.setText((on ? pressedTitles : normalTitles)[i]);
            TextViewCompat.setTextAppearance(text, on ? pressedStyle : normalStyle);
            tab.setSelected(on);
        }
    }

    public interface OnBottomOptionBarListener {
        void onPositionClick(int pos);
    }
}
