/*
 * Wraps an IM message made of text and face elements. getText joins them in element order into one
 * string, and both the bubble and the summary use it. The CharSequence constructor builds an
 * outgoing message holding a single text element. showMessage clears the holder, adds a TextView
 * no wider than 60 % of the screen to the bubble, and then shows the send status.
 */
package garvavik.im.model;

import android.content.Context;
import android.widget.TextView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import garvavik.im.adapter.ChatAdapter;
import garvavik.im.utils.EmoticonUtil;

import alvirix.tools.DensityTools;

/**
 * Text message: text elements, with face elements shown as their bracketed names.
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(CharSequence text) {
        this.message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text.toString());
        this.message.addElement(elem);
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        // Element types other than text and face are skipped, so a message made only of other
        // elements yields an empty string.
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem.getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                int index = ((TIMFaceElem) elem).getIndex();
                // A face index outside the emoticon table appends the placeholder instead of
                // throwing; with a table of 10 names, both index 12 and index -1 give the
                // placeholder.
                sb.append(index >= 0 && index < EmoticonUtil.emoticonData.length ? EmoticonUtil.emoticonData[index] : "[表情]");
            }
        }
        return sb.toString();
    }

    @Override
    public void showMessage(ChatAdapter.ChatHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(0xff212121);
        // Example: on a 1080 px wide screen the text wraps at 648 px.
        textView.setMaxWidth((int) (DensityTools.displayWidth(context) * 0.6f));
        textView.setText(getText());
        getBubbleView(viewHolder).addView(textView);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return getText();
    }

    @Override
    public void save() {
        // The text lives in the message itself; there is no file to keep.
    }
}
