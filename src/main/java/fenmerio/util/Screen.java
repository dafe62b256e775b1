/*
 * Converts between dp and pixels using horizontal physical dpi divided by 160 as the scale; with
 * xdpi 320, 10 dp becomes 20 px and 20 px becomes 10 dp, rounded to the nearest integer.
 */
package fenmerio.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

    Context context;
    public Screen(Context context) {
        this.context=context;
    }

    public int dpToPx(int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public  int pxToDp(int px) {
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
