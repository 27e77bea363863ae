/*
 * RecyclerView adapter for course feedback rows. Each row is inflated from item_feedback, and the
 * holder's fields are bound by ButterKnife. Binding fills an avatar through Glide, the nickname,
 * the comment and a formatted creation time. The adapter reads the caller's list directly, so the
 * caller must notify the adapter after changing that list.
 */
package com.alrenor.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alrenor.live.R;
import com.alrenor.live.response.FeedBackResponse;
import com.alrenor.live.util.DateUtils;

import java.util.List;

/**
 * 课程评价列表
 */
public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.FeedBackHolder> {

    /**
     * Used both to inflate rows and as the context Glide loads with.
     */
    private Context mContext;
    /**
     * The caller's list, not a copy; the item count and binding always read its current contents.
     */
    private List<FeedBackResponse.Data> dataList;

    public FeedBackAdapter(Context context, List<FeedBackResponse.Data> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public FeedBackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedBackHolder(LayoutInflater.from(mContext).inflate(R.layout.item_feedback, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedBackHolder holder, int position) {
        FeedBackResponse.Data data = dataList.get(position);
        // asBitmap with dontAnimate shows a still image without a fade-in; the default avatar is
        // shown while the image loads.
        Glide.with(mContext).load(data.getStudentPhoto()).asBitmap().dontAnimate()
                .placeholder(R.drawable.im_ic_avatar).into(holder.imgPhoto);
        holder.textName.setText(data.getNickName());
        holder.textContent.setText(data.getComment());
        holder.textTime.setText(DateUtils.getYMDHMSWithGMT(data.getCreateDateTime()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * An inner (non-static) class, so each holder also keeps a reference to the adapter.
     */
    protected class FeedBackHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_photo)
        ImageView imgPhoto;
        @BindView(R.id.text_name)
        TextView textName;
        @BindView(R.id.text_content)
        TextView textContent;
        @BindView(R.id.text_time)
        TextView textTime;

        public FeedBackHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields to views inside this row only.
            ButterKnife.bind(this, itemView);
        }
    }
}
