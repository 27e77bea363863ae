/*
 * RecyclerView adapter for message rows. Each row is inflated from item_message and shows a title,
 * the content and a formatted creation time. It reads the caller's list live, so changes to that
 * list need a notify call from the caller.
 */
package com.alrenor.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.live.R;
import com.alrenor.live.response.message.MessageInfo;
import com.alrenor.live.util.DateUtils;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private Context mContext;
    /**
     * The caller's list, not a copy.
     */
    private List<MessageInfo> dataList;

    public MessageAdapter(Context context, List<MessageInfo> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // Assumes position is within dataList, which holds as long as the list was not changed
        // without a notify.
        MessageInfo info = dataList.get(position);
        holder.textTitle.setText(info.getTitle());
        holder.textContent.setText(info.getContent());
        holder.textTime.setText(DateUtils.getYMDHMSWithGMT(info.getCreateDateTime()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * An inner (non-static) class, so each holder also keeps a reference to the adapter.
     */
    protected class MessageHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_title)
        TextView textTitle;
        @BindView(R.id.text_content)
        TextView textContent;
        @BindView(R.id.text_time)
        TextView textTime;

        /**
         * Binds the annotated fields to views inside this row.
         */
        public MessageHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
