/*
 * TextView with a SelectorDrawable background; from code only the solid color can be changed, and
 * changing it also resets the pressed color to a darker shade of the new color.
 */
package alvirix.widget.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SelectorText extends TextView {
    private final SelectorDrawable selector;

    public SelectorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        selector = new SelectorDrawable(this, context, attrs);
    }

    public void setS_solid_color(int color) {
        selector.setSolidColor(color);
    }
}
