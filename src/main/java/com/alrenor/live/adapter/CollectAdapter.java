/*
 * Shows LiveCoursesResponse.Data entries as item_collect cards, each filled in onBindViewHolder
 * with a snapshot loaded by Glide, the name, the grade, the period count, the teacher and the
 * subject type name. Taps go to the listener set through setItemClickListener, which receives only
 * the row's layout position, so the caller maps it back into the list it passed in.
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
import com.alrenor.live.response.course.LiveCoursesResponse;

import alvirix.listener.OnItemClickListener;

import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectHolder> {

    private Context         mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after a
     * notify call; getItemCount reads its size directly.
     */
    private List<LiveCoursesResponse.Data> dataList;
    private OnItemClickListener itemClickListener;

    public CollectAdapter(Context context, List<LiveCoursesResponse.Data> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public CollectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectHolder(LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false));
    }

    @Override
    public void onBindViewHolder(CollectHolder holder, int position) {
        // load data.
        LiveCoursesResponse.Data data = dataList.get(position);
        Glide.with(mContext).load(data.getSnapshoot()).asBitmap().into(holder.imgSnapshoot);
        holder.textName.setText(data.getName());
        // Each text is a fixed label prefix joined with String.concat, which throws on a null
        // argument, so grade and teacher names must be non-null; the period count goes through
        // String.valueOf first.
        holder.textGrade.setText("年级:".concat(data.getGradeName()));
        holder.textPeriod.setText("课程节数:".concat(String.valueOf(data.getPeriodCount())).concat("节"));
        holder.textTeacher.setText("主讲老师:".concat(data.getTeacherName()));
        holder.textLabel.setText(data.getSubjectTypeName());
    }

    protected class CollectHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_snapshoot)
        ImageView imgSnapshoot;
        @BindView(R.id.text_name)
        TextView  textName;
        @BindView(R.id.text_teacher)
        TextView  textTeacher;
        @BindView(R.id.text_grade)
        TextView  textGrade;
        @BindView(R.id.text_period)
        TextView  textPeriod;
        @BindView(R.id.text_label)
        TextView  textLabel;

        public CollectHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // item click.
            itemView.setOnClickListener(v -> {
                // The listener is optional: with none set, taps are ignored.
                if (itemClickListener != null) itemClickListener.onItemClick(getLayoutPosition());
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
