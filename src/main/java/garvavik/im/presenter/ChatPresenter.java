/*
 * Connects one instant-messaging conversation to a chat view. It sends and resends messages, loads
 * pages of history and forwards pushed messages. The constructor resolves the conversation once
 * from a type and an identifier. Every SDK callback reports back to that same view. Pushed
 * messages arrive through onNewMessages. History loads are serialized by a busy flag, so
 * overlapping refresh requests collapse into one fetch.
 */
package garvavik.im.presenter;

import android.support.annotation.Nullable;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import garvavik.im.view.IChatView;

import alvirix.util.XLog;

import java.util.List;

/**
 * Binds one conversation to an IChatView. It receives incoming messages only between start(),
 * which registers it as a listener, and stop().
 */
public class ChatPresenter implements TIMMessageListener {
    /**
     * Page size for each history request.
     */
    private final int LAST_MESSAGE_NUM = 20;
    private IChatView view;
    private TIMConversation conversation;
    /**
     * True while a history request is in flight; both of its callbacks clear it again.
     */
    private boolean isGettingMessage = false;

    public ChatPresenter(IChatView view, TIMConversationType type, String identify) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    public void start() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public void stop() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The view gets null rather than the sent message.
                view.onSendMessageSuccess(null);
            }
        });
        // showMessage runs right after the send is issued, without waiting for its callback;
        // success or failure is reported separately later.
        view.showMessage(message);
    }

    /**
     * Same send path as sendMessage but without showMessage, for a message the view already holds;
     * a failure still reports the original message.
     */
    public void reSendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                view.onSendMessageSuccess(null);
            }
        });
    }

    /**
     * Requests up to LAST_MESSAGE_NUM messages and passes the given message, which may be null,
     * straight to TIMConversationExt.getMessage.
     */
    public void getMessage(@Nullable TIMMessage message) {
        if (!isGettingMessage) {
            isGettingMessage = true;
            TIMConversationExt timConversationExt = new TIMConversationExt(conversation);
            timConversationExt.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    isGettingMessage = false;
                    view.refreshComplete();
                    XLog.e("get message error" + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    isGettingMessage = false;
                    view.showMessage(timMessages);
                    view.refreshComplete();
                }
            });
        } else {
            // A request is already running, so this call only ends the view's refresh state.
            view.refreshComplete();
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        view.newMessage(list);
        return false;
    }

}
