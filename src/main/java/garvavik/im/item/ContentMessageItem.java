package garvavik.im.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import garvavik.im.R;

import alvirix.tools.ViewTools;
import alvirix.widget.CircleImageView;

/**
 * Chat row for a user message: avatar, name to its side, and rl_content below the name for
 * subclasses to fill. Constructor lays it out left-aligned; layoutLeft and layoutRight set one side
 * or the other.
 */
public class ContentMessageItem extends MessageItem {

    CircleImageView img_avatar;
    TextView textName;
    RelativeLayout rl_content;

    public ContentMessageItem(Context context) {
        super(context);

        rl_base_root.addView(img_avatar = new CircleImageView(context));
        ViewTools.setSize(img_avatar, dipToPixel(45), dipToPixel(45));
        ViewTools.setMargins(img_avatar, dipToPixel(10), 0, 0, 0);
        img_avatar.setId(ViewTools.generateViewId());

        rl_base_root.addView(textName = new TextView(context));
        textName.setTextSize(15);
        textName.setId(ViewTools.generateViewId());
        // RIGHT_OF refers to the avatar by id, so the avatar's setId above must run before this
        // rule.
        ViewTools.getLayoutParamsRelative(textName).addRule(RIGHT_OF, img_avatar.getId());
        ViewTools.setMargins(textName, dipToPixel(5), 0, 0, 0);

        rl_base_root.addView(rl_content = new RelativeLayout(context));
        ViewTools.setSize(rl_content, ViewTools.WRAP_CONTENT, ViewTools.WRAP_CONTENT);
        // Content keeps the name's left edge and sits under it, 3dp lower per the margin below.
        ViewTools.getLayoutParamsRelative(rl_content).addRule(ALIGN_LEFT, textName.getId());
        ViewTools.getLayoutParamsRelative(rl_content).addRule(BELOW, textName.getId());
        ViewTools.setMargins(rl_content, 0, dipToPixel(3), 0, 0);

    }

    /**
     * Left-side layout: avatar against the parent's left edge with a 10dp margin, name 5dp to its
     * right, content aligned to the name's left. The right-side rules are cleared, so a row can
     * change sides.
     */
    public void layoutLeft() {
        ViewTools.getLayoutParamsRelative(img_avatar).addRule(ALIGN_PARENT_RIGHT, 0);
        ViewTools.getLayoutParamsRelative(textName).addRule(LEFT_OF, 0);
        ViewTools.getLayoutParamsRelative(rl_content).addRule(ALIGN_RIGHT, 0);
        ViewTools.getLayoutParamsRelative(img_avatar).addRule(ALIGN_PARENT_LEFT);
        ViewTools.setMargins(img_avatar, dipToPixel(10), 0, 0, 0);
        ViewTools.getLayoutParamsRelative(textName).addRule(RIGHT_OF, img_avatar.getId());
        ViewTools.setMargins(textName, dipToPixel(5), 0, 0, 0);
        ViewTools.getLayoutParamsRelative(rl_content).addRule(ALIGN_LEFT, textName.getId());
    }

    /**
     * Mirror of layoutLeft: avatar on the right edge, name to its left, content aligned to the
     * name's right edge. The left-side rules are cleared.
     */
    public void layoutRight() {
        ViewTools.getLayoutParamsRelative(img_avatar).addRule(ALIGN_PARENT_LEFT, 0);
        ViewTools.getLayoutParamsRelative(textName).addRule(RIGHT_OF, 0);
        ViewTools.getLayoutParamsRelative(rl_content).addRule(ALIGN_LEFT, 0);
        ViewTools.getLayoutParamsRelative(img_avatar).addRule(ALIGN_PARENT_RIGHT);
        ViewTools.setMargins(img_avatar, 0, 0, dipToPixel(10), 0);
        ViewTools.getLayoutParamsRelative(textName).addRule(LEFT_OF, img_avatar.getId());
        ViewTools.setMargins(textName, 0, 0, dipToPixel(5), 0);
        ViewTools.getLayoutParamsRelative(rl_content).addRule(ALIGN_RIGHT, textName.getId());
    }

    public void setName(String name) {
        textName.setText(name);
    }

    public void setAvatar(String avatar) {
        // The placeholder shows until the avatar URL finishes loading.
        Glide.with(getContext()).load(avatar).asBitmap().placeholder(R.drawable.im_ic_avatar).into(img_avatar);
    }


}
