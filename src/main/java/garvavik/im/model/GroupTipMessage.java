/*
 * Turns a group-tips element into a one-line notice: it hides both bubble panels of the holder and
 * shows only the system line with the summary. The summary reads the message's first element,
 * which must be a TIMGroupTipsElem or the cast throws. A Join tip gets the joined-the-group suffix
 * after the operator's name; every other tip type shows the name alone.
 */
package garvavik.im.model;

import android.content.Context;
import android.view.View;

import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMMessage;

import garvavik.im.adapter.ChatAdapter;
import garvavik.im.utils.NameFormat;

/**
 * Group notice (e.g. a member joined), shown as a centred line without a bubble.
 */
public class GroupTipMessage extends Message {

    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ChatHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getSummary());
    }

    @Override
    public String getSummary() {
        TIMGroupTipsElem elem = (TIMGroupTipsElem) message.getElement(0);
        // A missing operator becomes an empty name, so a Join tip then shows only the suffix.
        String user = elem.getOpUser() == null ? "" : elem.getOpUser();
        // Identifiers of the form name_id show the decoded name.
        String name = user.contains("_") ? NameFormat.format(user) : user;
        return elem.getTipsType() == TIMGroupTipsType.Join ? name + " 加入了群聊" : name;
    }

    @Override
    public void save() {
        // A notice carries no content to keep.
    }
}
