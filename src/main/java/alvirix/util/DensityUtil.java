/*
 * Thin wrapper for dp conversion, plus a check for on-screen navigation keys.
 */
package alvirix.util;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import alvirix.tools.DensityTools;

public class DensityUtil {

    public static int dip2px(int dp, Context context) {
        return DensityTools.dipToPixel(dp, context);
    }

    /**
     * 是否有虚拟导航栏
     */
    public static boolean hasImmersive(Context context) {
        // True only when the device reports neither a permanent menu key nor a hardware back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
