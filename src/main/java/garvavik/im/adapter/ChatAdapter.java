/*
 * Binds a list of Message models to rows inflated from im_item_chat. Each Message draws itself
 * into the shared ChatHolder through showMessage. Failed sends are reported through the holder:
 * ChatHolder.onSendFail forwards to the listener set on the adapter, if there is one, so code that
 * has only the holder can still report a failure.
 */
package garvavik.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;

import garvavik.im.R;
import garvavik.im.model.Message;

import java.util.List;

/**
 * Chat rows: a time or notice line, then a left panel (others, with the sender's name) or a right
 * panel (own messages, with the send status); each message draws itself into the bubble.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    public interface OnSendFailListener {
        void onSendFail(TIMMessage message, int position);
    }

    private final Context context;
    /**
     * The list is held as given, so its owner must call the notify methods after changing it.
     */
    private final List<Message> messages;
    private OnSendFailListener onSendFailListener;

    public ChatAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setOnSendFailListener(OnSendFailListener onSendFailListener) {
        this.onSendFailListener = onSendFailListener;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder keeps a reference to the adapter, so onSendFail reaches whatever listener is
        // current, even one set later.
        return new ChatHolder(LayoutInflater.from(context).inflate(R.layout.im_item_chat, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        // All row logic lives in the message. There is only one view type, so every holder carries
        // both panels and the notice line.
        messages.get(position).showMessage(holder, context);
    }

    /** A row leaving use stops its send spinner, which would otherwise keep restarting. */
    @Override
    public void onViewRecycled(ChatHolder holder) {
        // The listener is removed before cancel, so the cancel cannot run a listener that starts
        // the animation again. The rotation is reset so the reused row does not show a turned
        // icon.
        holder.img_status.animate().setListener(null).cancel();
        holder.img_status.setRotation(0);
    }

    @Override
    public boolean onFailedToRecycleView(ChatHolder holder) {
        // A row that could not be recycled because of a running animation gets the same cleanup;
        // returning true then lets it be reused.
        onViewRecycled(holder);
        return true;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ChatHolder extends RecyclerView.ViewHolder {
        public ImageView img_status;
        public TextView systemMessage, sender;
        public View leftPanel, rightPanel;
        public RelativeLayout rl_left, rl_right;
        private final ChatAdapter adapter;

        ChatHolder(View itemView, ChatAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            img_status = itemView.findViewById(R.id.img_status);
            systemMessage = itemView.findViewById(R.id.systemMessage);
            sender = itemView.findViewById(R.id.sender);
            leftPanel = itemView.findViewById(R.id.leftPanel);
            rightPanel = itemView.findViewById(R.id.rightPanel);
            rl_left = itemView.findViewById(R.id.rl_left);
            rl_right = itemView.findViewById(R.id.rl_right);
        }

        public void onSendFail(TIMMessage message, int position) {
            // The report is dropped when no listener is set.
            if (adapter.onSendFailListener != null) adapter.onSendFailListener.onSendFail(message, position);
        }
    }
}
