/*
 * Holds a solid color, a pressed color and eight corner radii. Every setter ends by calling apply,
 * which builds a new StateListDrawable from three GradientDrawables and sets it as the owning
 * view's background.
 */
package alvirix.widget.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import alvirix.lib.R;

/**
 * Background of the selector widgets: a solid shape for the normal, pressed and disabled states.
 */
class SelectorDrawable {
    private final View view;
    private int solidColor;
    /**
     * Defaults to a darker shade of the solid color; setSolidColor resets it the same way, so
     * setPressedColor must be called after setSolidColor to take effect.
     */
    private int pressedColor;
    /**
     * Corner radii in GradientDrawable form: an x and a y radius for each corner, clockwise from
     * the top-left.
     */
    private float[] radii = new float[8];

    SelectorDrawable(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Selector);
        // Falls back to the library's primary color when the attribute is not set.
        solidColor = a.getColor(R.styleable.Selector_s_solid_color, context.getResources().getColor(R.color.colorPrimary));
        pressedColor = a.getColor(R.styleable.Selector_s_solid_pressed_color, darker(solidColor));
        setRadius(a.getDimension(R.styleable.Selector_s_radius, 0));
        a.recycle();
        apply();
    }

    void setSolidColor(int color) {
        solidColor = color;
        pressedColor = darker(color);
        apply();
    }

    void setPressedColor(int color) {
        pressedColor = color;
        apply();
    }

    void setRadius(float radius) {
        Arrays.fill(radii, radius);
        apply();
    }

    /**
     * @param array top-left, top-right, bottom-right, bottom-left
     */
    void setRadiusArray(float[] array) {
        for (int i = 0; i < 4; i++) {
            radii[i * 2] = array[i];
            radii[i * 2 + 1] = array[i];
        }
        apply();
    }

    private void apply() {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so disabled wins over pressed, and
        // the empty set catches every other state.
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(Color.LTGRAY));
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor));
        states.addState(new int[]{}, shape(solidColor));
        view.setBackground(states);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Cloned so that each shape keeps its own array, separate from the field that later
        // setters overwrite.
        drawable.setCornerRadii(radii.clone());
        return drawable;
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers the HSV value by 20% and keeps the alpha: a value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
