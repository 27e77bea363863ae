/*
 * Abstract base for chat messages, each wrapping one TIMMessage in the package-visible field
 * message that subclass constructors set. A subclass's showMessage clears the bubble with
 * clearView, adds its content to the panel returned by getBubbleView, and finishes with
 * showStatus, which drives the status icon from the send status. getBubbleView also shows or hides
 * the time header from hasTime, so setHasTime must be called with the previous message before the
 * row is shown. Holders are reused across messages, so each method resets the listeners and
 * visibilities it touches.
 */
package garvavik.im.model;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import garvavik.im.R;
import garvavik.im.adapter.ChatAdapter;
import garvavik.im.utils.NameFormat;
import garvavik.im.utils.TimeUtil;

import alvirix.tools.DensityTools;

public abstract class Message {

    TIMMessage message;
    /**
     * Whether this message's row shows a time header; false until setHasTime runs.
     */
    private boolean   hasTime;

    private String desc;

    /**
     * 显示消息
     *
     * @param viewHolder 显示消息的位置
     */
    public abstract void showMessage(ChatAdapter.ChatHolder viewHolder, Context context);


    /**
     * 获取概要
     */
    public abstract String getSummary();

    /**
     * 保存消息
     */
    public abstract void save();

    /**
     * 获取TIMMessage
     */
    public TIMMessage getMessage() {
        return message;
    }


    /**
     * 显示状态
     */
    public void showStatus(final ChatAdapter.ChatHolder viewHolder) {
        // 发送状态
        switch (message.status()) {
            case Sending:
                // A reused holder may still carry an earlier failed message's retry.
                viewHolder.img_status.setOnClickListener(null);
                viewHolder.img_status.setVisibility(View.VISIBLE);
                viewHolder.img_status.setImageResource(R.drawable.im_ic_conversation_load);
                // Each end of a 1300ms turn to 360 degrees resets the rotation to 0 and starts the
                // turn again, so the icon spins until another status is shown.
                viewHolder.img_status.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewHolder.img_status.setRotation(0);
                        viewHolder.img_status.animate().rotation(360).setDuration(1300).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).rotation(360).setDuration(1300).start();
                break;
            case SendSucc:
                // The listener is cleared before cancel so the end callback cannot restart the
                // spin.
                viewHolder.img_status.animate().setListener(null).cancel();
                viewHolder.img_status.setRotation(0);
                viewHolder.img_status.setImageResource(0);
                viewHolder.img_status.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.img_status.animate().setListener(null).cancel();
                viewHolder.img_status.setRotation(0);
                viewHolder.img_status.setImageResource(R.drawable.im_ic_message_send_fail);
                viewHolder.img_status.setVisibility(View.VISIBLE);
                viewHolder.img_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the failed message and the holder's layout position at click time
                        // to onSendFail.
                        viewHolder.onSendFail(message, viewHolder.getLayoutPosition());
                    }
                });
                break;
        }
    }

    /**
     * 是否是自己发的消息
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * 删除消息
     */
    public void remove() {
        TIMMessageExt messageExt = new TIMMessageExt(message);
        messageExt.remove();
    }

    public boolean getHasTime() {
        return hasTime;
    }

    public void setHasTime(TIMMessage last) {
        // With no previous message this one always gets a header. Otherwise the header shows only
        // when the gap exceeds 5 * 60 = 300 timestamp units: 1000 then 1301 gives 301 and a
        // header, while a gap of exactly 300 gives none.
        if (last == null) hasTime = true;
        else hasTime = (message.timestamp() - last.timestamp() > 5 * 60);
    }

    /**
     * 消息状态是否是发送失败
     */
    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }
    /**
     * Removes the previous message's views and click listener from the bubble of the reused
     * holder.
     */
    protected void clearView(ChatAdapter.ChatHolder viewHolder) {
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    /**
     * Every show method calls this, and each call sets the time header and panel visibility again
     * before returning rl_right for own messages or rl_left for others. Sender names appear only
     * on others' messages in group conversations.
     */
    public RelativeLayout getBubbleView(ChatAdapter.ChatHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(hasTime?View.VISIBLE:View.GONE);
        viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));
        RelativeLayout viewGroup;
        if (message.isSelf()) {
            //消息是自己发出的话显示在右边
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewGroup = viewHolder.rl_right;
        } else {
            //消息是别人发出的，显示在左边
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            //群消息显示发送人的姓名
            if (message.getConversation().getType() == TIMConversationType.Group){
                viewHolder.sender.setVisibility(View.VISIBLE);
                viewHolder.sender.setText(NameFormat.format(message.getSender()));
            } else {
                viewHolder.sender.setVisibility(View.GONE);
            }
            viewGroup = viewHolder.rl_left;
        }
        return viewGroup;
    }

    public String getSender(){
        //getSender()可能返回null，此时返回空字符串
        return message.getSender() == null ? "" : message.getSender();
    }

    public boolean isAdmin(){
        TIMGroupMemberInfo sender = message.getSenderGroupMemberProfile();
        // False when the message carries no group member profile; true for the Admin and Owner
        // roles only.
        return sender != null && (sender.getRole() == TIMGroupMemberRoleType.Admin || sender.getRole() == TIMGroupMemberRoleType.Owner);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    public int  dp(int dip,Context context){
        return DensityTools.dipToPixel(dip,context);
    }
}
