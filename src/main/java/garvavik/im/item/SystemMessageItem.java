/*
 * Row for a system notice: white 13sp text centred in rl_base_root on a rounded, translucent dark
 * background, with the inherited time label hidden. setMessage only replaces the text.
 */
package garvavik.im.item;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import alvirix.tools.ViewTools;

public class SystemMessageItem extends MessageItem {

    public TextView text_system;

    public SystemMessageItem(Context context) {
        super(context);


        rl_base_root.addView(text_system = new TextView(context));
        text_system.setPadding(dipToPixel(30), dipToPixel(5), dipToPixel(30), dipToPixel(5));
        text_system.setTextSize(13);
        text_system.setTextColor(Color.WHITE);
        // 0x4D000000 is black at alpha 0x4D, 77 of 255 or about 30%, so the list behind shows
        // through.
        ViewTools.setDrawable(text_system, dipToPixel(4), 0x4D000000);
        ViewTools.getLayoutParamsRelative(text_system).addRule(CENTER_HORIZONTAL, TRUE);
        textv_time.setVisibility(GONE);

    }

    public void setMessage(String message) {
        text_system.setText(message);
    }


}
