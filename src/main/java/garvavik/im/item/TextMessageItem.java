/*
 * Row for a text message: a bordered text bubble inside rl_content, with a 40dp send-status icon
 * to the bubble's left and centred vertically. setText moves the whole row to the left or right
 * side through layoutLeft or layoutRight, then pins the bubble to the matching edge of rl_content.
 */
package garvavik.im.item;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import alvirix.tools.DensityTools;
import alvirix.tools.ViewTools;

public class TextMessageItem extends ContentMessageItem {

    public TextView textv_message;
    public ImageView imgv_send_status;


    public TextMessageItem(Context context) {
        super(context);

        // The bubble is capped at 68% of the display width: a 1080px-wide screen gives (int) 734.4
        // = 734px.
        int maxWidth = (int) (DensityTools.displayWidth(context) * 0.68f);

        rl_content.addView(textv_message = new TextView(context));
        // The status icon below is placed by this id.
        textv_message.setId(ViewTools.generateViewId());
        ViewTools.setSize(textv_message, ViewTools.WRAP_CONTENT, ViewTools.WRAP_CONTENT);
        textv_message.setMaxWidth(maxWidth);
        textv_message.setMinWidth(dipToPixel(40));
        textv_message.setMinHeight(dipToPixel(40));
        textv_message.setPadding(dipToPixel(10), dipToPixel(10), dipToPixel(10), dipToPixel(10));
        textv_message.setTextSize(15);
        textv_message.setTextColor(0xff212121);
        // dipToPixel(1) / 2 is integer division: 3px per dp gives 1, and 1px per dp gives 0.
        ViewTools.setDrawable(textv_message, dipToPixel(1) / 2, dipToPixel(4), Color.WHITE, 0xffd6a41d);
        ViewTools.setFocusedEffect(textv_message, dipToPixel(4));

         rl_content.addView(imgv_send_status = new ImageView(context));
        imgv_send_status.setPadding(dipToPixel(10), dipToPixel(10), dipToPixel(10), dipToPixel(10));
        ViewTools.setSize(imgv_send_status, dipToPixel(40), dipToPixel(40));
        ViewTools.getLayoutParamsRelative(imgv_send_status).addRule(LEFT_OF, textv_message.getId());
        ViewTools.getLayoutParamsRelative(imgv_send_status).addRule(CENTER_VERTICAL, TRUE);
    }

    public void setText(boolean isLeft, String text) {
        if (isLeft) {
            layoutLeft();
            textv_message.setText(text);
            // The opposite edge rule is cleared with 0 first, since a recycled row may still carry
            // it, and a RelativeLayout child pinned to both parent edges stretches across
            // rl_content.
            ViewTools.getLayoutParamsRelative(textv_message).addRule(ALIGN_PARENT_RIGHT, 0);
            ViewTools.getLayoutParamsRelative(textv_message).addRule(ALIGN_PARENT_LEFT);
        } else {
            layoutRight();
            textv_message.setText(text);
            ViewTools.getLayoutParamsRelative(textv_message).addRule(ALIGN_PARENT_LEFT, 0);
            ViewTools.getLayoutParamsRelative(textv_message).addRule(ALIGN_PARENT_RIGHT);
        }
    }

}
