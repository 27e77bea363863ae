/*
 * Picks the Message subclass for a received TIMMessage from the type of its first element only;
 * Face elements are shown as TextMessage, and group tips get their own class.
 */
package garvavik.im.model;

import com.tencent.imsdk.TIMMessage;

public class MessageFactory {

    private MessageFactory() {

    }

    public static Message getMessage(TIMMessage message) {
        Message result = null;
        switch (message.getElement(0).getType()) {
            case Text:
                result = new TextMessage(message);
                break;
            case Image:
                result = new ImageMessage(message);
                break;
            case Sound:
                result = new VoiceMessage(message);
                break;
            case Video:
                result = new VideoMessage(message);
                break;
            case Face:
                result = new TextMessage(message);
                break;
            case GroupTips:
                result = new GroupTipMessage(message);
                break;
            // Any other element type returns null, so callers must handle a null result.
            default:
                break;
        }
        return result;
    }

}
