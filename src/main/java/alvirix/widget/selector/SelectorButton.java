/*
 * Button whose background is managed by a SelectorDrawable. The setters pass their values to it,
 * and each one rebuilds the state background at once.
 */
package alvirix.widget.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SelectorButton extends Button {
    private final SelectorDrawable selector;

    public SelectorButton(Context context) {
        this(context, null);
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Button's default style pads the text for its own background. The selector's shape
        // replaces that background, so the text gets the whole button.
        setPadding(0, 0, 0, 0);
        // Its constructor reads the selector attributes from XML and sets the background right
        // away.
        selector = new SelectorDrawable(this, context, attrs);
    }

    public void setS_solid_color(int color) {
        selector.setSolidColor(color);
    }

    public void setS_solid_pressed_color(int color) {
        selector.setPressedColor(color);
    }

    public void setS_radius(float radius) {
        selector.setRadius(radius);
    }

    public void setS_radius_array(float[] radius) {
        // Expects at least four values, in the order top-left, top-right, bottom-right,
        // bottom-left.
        selector.setRadiusArray(radius);
    }
}
