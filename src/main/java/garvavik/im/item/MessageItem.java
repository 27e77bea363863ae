/*
 * Base row view for the chat list: a small grey time label centred at the top, and below it
 * rl_base_root, a full-width container that subclasses fill with their own views. dipToPixel turns
 * dp values into pixels for this view's context.
 */
package garvavik.im.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alvirix.tools.DensityTools;
import alvirix.tools.ViewTools;

public class MessageItem extends RelativeLayout {

    public TextView textv_time;
    public RelativeLayout rl_base_root;

    public MessageItem(Context context) {
        super(context);

        textv_time = new TextView(context);
        textv_time.setId(ViewTools.generateViewId());
        textv_time.setTextSize(12);
        textv_time.setPadding(0, 0, 0, dipToPixel(5));
        textv_time.setTextColor(0xff999999);
        addView(textv_time);
        ViewTools.setSize(textv_time, ViewTools.WRAP_CONTENT, ViewTools.WRAP_CONTENT);
        ViewTools.getLayoutParamsRelative(textv_time).addRule(CENTER_HORIZONTAL, TRUE);

        rl_base_root = new RelativeLayout(context);
        rl_base_root.setId(ViewTools.generateViewId());
        addView(rl_base_root);
        ViewTools.setSize(rl_base_root, ViewTools.MATCH_PARENT, ViewTools.WRAP_CONTENT);
        // Anchoring to the time label's id keeps the row content under the time whenever the label
        // is shown.
        ViewTools.getLayoutParamsRelative(rl_base_root).addRule(BELOW, textv_time.getId());

    }

    /**
     * Subclasses size everything through this helper, so their dp values scale with the screen
     * density.
     */
    public int dipToPixel(int dip) {
        return DensityTools.dipToPixel(dip, getContext());
    }


}
