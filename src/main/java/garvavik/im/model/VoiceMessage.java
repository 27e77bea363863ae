/*
 * Shows a sound element as a bubble whose width grows with the length of the recording, and plays
 * it through the shared MediaUtil on tap. Playback first tries the sender's own local file, then a
 * cache file named by the element's uuid. Otherwise it downloads into that cache path and plays
 * the file when the download completes. Only the first element is read, so the message must hold a
 * TIMSoundElem at index 0.
 */
package garvavik.im.model;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import garvavik.im.adapter.ChatAdapter;
import garvavik.im.utils.FileTools;
import garvavik.im.utils.MediaUtil;

import alvirix.util.XLog;

/**
 * Voice message: a bubble as long as the recording; a tap plays it, fetching it first when it is
 * not on this device, and a second tap stops it.
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    public VoiceMessage(long seconds, String filePath) {
        this.message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(seconds);
        this.message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ChatHolder viewHolder, final Context context) {
        clearView(viewHolder);
        TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        TextView textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(0xff212121);
        textView.setGravity(isSelf() ? Gravity.END : Gravity.START);
        // 60 dp plus 3 dp a second, up to a minute.
        textView.setWidth(dp(60 + 3 * (int) Math.min(elem.getDuration(), 60), context));
        textView.setText("\uD83D\uDD0A " + elem.getDuration() + "\"");
        getBubbleView(viewHolder).addView(textView);
        // The listener is set again each time the row is bound, so a recycled bubble always plays
        // the message it currently shows.
        getBubbleView(viewHolder).setOnClickListener(v -> play(context));
        showStatus(viewHolder);
    }

    private void play(final Context context) {
        TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        final MediaUtil media = MediaUtil.getInstance();
        // Only the sender's own message can have a local recording path; received messages go
        // straight to the uuid cache.
        if (isSelf() && FileTools.isExist(elem.getPath())) {
            toggle(media, context, elem.getPath());
            return;
        }
        final String cache = FileTools.getCacheFilePath(context, elem.getUuid());
        if (elem.getUuid() != null && FileTools.isExist(cache)) {
            toggle(media, context, cache);
        } else if (elem.getUuid() != null) {
            // The callback calls play, not toggle, on the fetched file. A failed fetch is only
            // logged, so the tap then has no visible effect.
            elem.getSoundToFile(cache, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    XLog.e("get sound failed " + code + " " + desc);
                }

                @Override
                public void onSuccess() {
                    media.play(context, cache);
                }
            });
        }
    }

    private void toggle(MediaUtil media, Context context, String path) {
        // A tap on the file that is playing stops it. Any other path starts playing, and play
        // stops the current file first.
        if (media.isPlaying(path)) media.stop();
        else media.play(context, path);
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }

    @Override
    public void save() {
        // The recording stays where it was made or fetched; nothing more to keep.
    }
}
