/*
 * Binds CoursesResponse.Data entries to item_course rows showing a snapshot, the name, the grade,
 * a formatted start time, the teacher and a coloured status label, and opens VideoActivity when a
 * row with a playable status is tapped. The list is held by reference and read both at bind time
 * and, by layout position, at click time. With highlight on, each bind compares the row's id to
 * the static VideoActivity.id. After starting the activity, the click handler calls
 * notifyDataSetChanged so that every row is bound and compared again.
 */
package com.alrenor.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.alrenor.live.response.course.CoursesResponse;
import com.alrenor.live.ui.activity.VideoActivity;
import com.alrenor.live.util.DateUtils;
import com.alrenor.live.util.Toast;

import alvirix.widget.selector.SelectorText;

import java.util.List;

/**
 * Lists courses from dataList. When the highlight flag is set, the course whose id equals
 * VideoActivity.id is highlighted.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

    private Context         mContext;
    private List<CoursesResponse.Data> dataList;
    /**
     * False unless the three-argument constructor sets it; while false, onBindViewHolder never
     * touches the row background.
     */
    private boolean highlight;

    public CourseAdapter(Context context, List<CoursesResponse.Data> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    /**
     * Passing highlight true turns on the row highlight in onBindViewHolder.
     */
    public CourseAdapter(Context context, List<CoursesResponse.Data> dataList, boolean highlight) {
        mContext = context;
        this.dataList = dataList;
        this.highlight = highlight;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseHolder(LayoutInflater.from(mContext).inflate(R.layout.item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        // load data.
        CoursesResponse.Data data = dataList.get(position);
        // Both branches set a background because holders are recycled: without the white branch, a
        // row reused for another course would keep the highlight colour.
        if (this.highlight) {
            // change background.
            if (data.getId() == VideoActivity.id) {
                holder.rootView.setBackgroundResource(R.color.vertical_divider);
            } else {
                holder.rootView.setBackgroundResource(R.color.white);
            }
        }
        Glide.with(mContext).load(data.getSnapshoot()).asBitmap().into(holder.imgSnapshoot);
        holder.textName.setText(data.getName());
        holder.textGrade.setText("年级:".concat(data.getGradeName()));
        // The planned start date is formatted by DateUtils before the label prefix is joined on.
        holder.textStart.setText("开课时间:".concat(DateUtils.getYMDHMSWithGMT(data.getPlanStartDate())));
        holder.textTeacher.setText("主讲老师:".concat(data.getTeacherName()));
        // set label.
        switch (data.getStatus()) {
            case 0: // no start.
                holder.textLabel.setText("未开始");
                holder.textLabel.setS_solid_color(Color.parseColor("#66000000"));
                break;
            case 1: // playing.
                holder.textLabel.setText("直播中");
                holder.textLabel.setS_solid_color(Color.parseColor("#ffbe4f"));
                break;
            case 2: // end.
                holder.textLabel.setText("直播结束");
                holder.textLabel.setS_solid_color(Color.parseColor("#66000000"));
                break;
            case 3: // playback.
                holder.textLabel.setText("回放");
                holder.textLabel.setS_solid_color(Color.parseColor("#ffbe4f"));
                break;
        }
    }

    protected class CourseHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rootView)
        View         rootView;
        @BindView(R.id.img_snapshoot)
        ImageView    imgSnapshoot;
        @BindView(R.id.text_name)
        TextView     textName;
        @BindView(R.id.text_teacher)
        TextView     textTeacher;
        @BindView(R.id.text_grade)
        TextView     textGrade;
        @BindView(R.id.text_start)
        TextView     textStart;
        @BindView(R.id.text_label)
        SelectorText textLabel;

        public CourseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // item click.
            itemView.setOnClickListener(v -> {
                // get course data.
                CoursesResponse.Data data = dataList.get(getLayoutPosition());
                // Only status 1 and 3 rows open the video screen, passing the id and status as
                // extras; status 0, 2 or any other value shows a toast instead. For example, a
                // status 3 row starts VideoActivity with status 3, while a status 2 row only shows
                // the message.
                if (data.getStatus() == 1 || data.getStatus() == 3) {
                    // jump to live.
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    intent.putExtra("id", data.getId());
                    intent.putExtra("status", data.getStatus());
                    mContext.startActivity(intent);
                    notifyDataSetChanged();
                } else {
                    Toast.show("视频未准备好哦～");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
