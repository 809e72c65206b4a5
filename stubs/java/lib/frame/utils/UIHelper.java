// Stands in for the lib.frame framework: view sizing.
package lib.frame.utils;

import android.view.View;
import android.view.ViewGroup;

public class UIHelper {
    /** Sets the view's layout width and height in px (-1 is MATCH_PARENT). */
    public static void setView(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        v.setLayoutParams(lp);
    }
}
