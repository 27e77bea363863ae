package garvavik.im.view;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * Callbacks from the input box to the chat screen. sendVoice receives the duration in whole
 * seconds, always at least 1.
 */
public interface IChatView{

    //发送消息成功
    void onSendMessageSuccess(TIMMessage msg);

    /**
     * 收到新消息
     *
     * @param msg 消息
     */
    void showMessage(TIMMessage msg);

    /**
     * 收到聊天消息
     * @param msgs 消息
     */
    void showMessage(List<TIMMessage> msgs);

    //发送消息失败
    void onSendMessageFail(int code, String desc, TIMMessage msg);

    //发送的消息正在上传中
    void sending();

    //刷新完成
    void refreshComplete();

    //发送信息文字
    void sendText();

    //发送图片
    void sendImage();

    //发送语音
    void sendVoice(long time, String path);

    //发送拍照图片
    void sendPhoto();

    //发送视频
    void videoAction();

    //发送文件
    void sendFile();

    //取消发送语音
    void cancelSendVoice();

    //有新的消息
    void newMessage(List<TIMMessage> messages);
}
