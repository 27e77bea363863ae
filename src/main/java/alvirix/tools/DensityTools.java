/*
 * Helpers that read screen metrics from the context's display metrics.
 */
package alvirix.tools;

import android.content.Context;

public class DensityTools {

    public static int dipToPixel(int dip, Context context) {
        // Adding 0.5 and then truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5, which gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int displayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
