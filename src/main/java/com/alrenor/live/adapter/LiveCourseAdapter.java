/*
 * Shows a filtered view of a course list: the caller's dataList is left as given, and filterList,
 * which drives binding and the item count, is rebuilt from it by FilterDataObserver on every full
 * data-change notification. filter stores a new BusFilter and schedules notifyDataSetChanged,
 * which runs that rebuild. filterList starts empty, so no rows show until the first such notify.
 * Click positions index filterList, which callers reach through getFilterList.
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
import com.alrenor.live.response.filter.BusFilter;
import com.alrenor.live.util.DateUtils;

import alvirix.listener.OnItemClickListener;
import alvirix.util.RxCounter;
import alvirix.widget.LabelView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveCourseAdapter extends RecyclerView.Adapter<LiveCourseAdapter.LiveCourseHolder> {

    private Context         mContext;
    private List<LiveCoursesResponse.Data> dataList;
    /**
     * Owned here; only onChanged clears and refills it, keeping dataList's order.
     */
    private List<LiveCoursesResponse.Data> filterList;
    private BusFilter mFilter; // filter info.
    // click event.
    private OnItemClickListener itemClickListener;

    public LiveCourseAdapter(Context context, List<LiveCoursesResponse.Data> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        this.filterList = new ArrayList<>(); // init.
        // Built with all four arguments zero, and onChanged treats a zero criterion as no
        // restriction.
        this.mFilter = new BusFilter(0, 0, 0, 0);
        registerAdapterDataObserver(new FilterDataObserver());
    }

    @Override
    public LiveCourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveCourseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_course, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveCourseHolder holder, int position) {
        // bind data.
        LiveCoursesResponse.Data data = filterList.get(position);
        Glide.with(mContext).load(data.getSnapshoot()).asBitmap().into(holder.imgSnapshoot);
        Glide.with(mContext).load(data.getTeacherPhoto()).asBitmap().placeholder(R.drawable.ic_avatar_teacher).into(holder.imgPhoto);
        holder.textName.setText(data.getName());
        holder.textSubject.setText(data.getSubjectTypeName());
        holder.textGrade.setText("年级:".concat(data.getGradeName()));
        holder.textTeacher.setText("主讲老师:".concat(data.getTeacherName()));
        holder.textPeriod.setText("课程节数:".concat(String.valueOf(data.getPeriodCount())));
        // A price of exactly 0.0 shows the free label; any other price is printed by
        // String.valueOf of the double, so a price of 10 shows as 10.0 after the currency sign.
        holder.textPrice.setText(data.getPrice() == 0.0 ? "免费" : "￥".concat(String.valueOf(data.getPrice())));
        // The same feedback flag makes a course count as status 2 in the filter.
        holder.labelView.setVisibility(data.isFeedback() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * filter data.
     *
     * @param filter
     */
    public void filter(BusFilter filter) {
        this.mFilter = filter;
        // notifyDataSetChanged is tied to completion of the RxCounter tick stream, so this method
        // returns before any rebuild and filterList keeps its old contents until then.
        RxCounter.tick(100L, TimeUnit.MILLISECONDS).doOnComplete(this::notifyDataSetChanged).subscribe();
    }

    /**
     * get filter list of data source.
     * @return filter list data source.
     */
    public List<LiveCoursesResponse.Data> getFilterList() {
        // Returns the live list, not a copy, and it is rebuilt on each change, so positions from
        // the click listener must be looked up here, not in dataList.
        return filterList;
    }

    /**
     * filter data observer.
     */
    private class FilterDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            filterList.clear();
            // A course is dropped when a non-zero gradeId differs from its grade, or a non-zero
            // subjectId differs from its subject type.
            for (LiveCoursesResponse.Data data : dataList) {
                // grade and subject.
                if (!(mFilter.gradeId != 0 && data.getGradeId() != mFilter.gradeId || mFilter.subjectId != 0 && data.getSubjectTypeId() != mFilter.subjectId)) {
                    // course status.
                    int status = data.isFeedback() ? 2 : 1;
                    // Feedback courses count as status 2 and the rest as status 1; a statusId of 0
                    // lets both through.
                    if (mFilter.statusId == 0 || status == mFilter.statusId) {
                        // create date.
                        int dateId;
                        // The absolute gap is used, so start dates in the past and the future fall
                        // into the same buckets. The long suffixes keep the bounds out of int
                        // overflow: 60 days is 5,184,000,000 ms.
                        long duration = Math.abs(System.currentTimeMillis() - DateUtils.getTimeWithGMT(data.getStartDate()));
                        // Buckets are cumulative: a course that started 10 days ago is in bucket
                        // 2, so dateId 1 drops it while dateId 2, 3 or 4 keeps it; bucket 4 passes
                        // only when dateId is 0 or 4.
                        if (duration < 7L * 24 * 60 * 60 * 1000)         // one week.
                            dateId = 1;
                        else if (duration < 30L * 24 * 60 * 60 * 1000)   // one month.
                            dateId = 2;
                        else if (duration < 60L * 24 * 60 * 60 * 1000)   // two month.
                            dateId = 3;
                        else                                             // more.
                            dateId = 4;
                        // filter date.
                        if (mFilter.dateId == 0 || dateId <= mFilter.dateId) {
                            filterList.add(data);
                        }
                    }
                }
            }
        }
    }

    protected class LiveCourseHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_snapshoot)
        ImageView imgSnapshoot;
        @BindView(R.id.img_photo)
        ImageView imgPhoto;
        @BindView(R.id.text_subject)
        TextView  textSubject;
        @BindView(R.id.text_name)
        TextView  textName;
        @BindView(R.id.text_teacher)
        TextView  textTeacher;
        @BindView(R.id.text_grade)
        TextView  textGrade;
        @BindView(R.id.text_period)
        TextView  textPeriod;
        @BindView(R.id.text_price)
        TextView  textPrice;
        @BindView(R.id.labelView)
        LabelView labelView;

        public LiveCourseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // item click.
            itemView.setOnClickListener(v -> {
                // The reported position indexes filterList, not dataList.
                if (itemClickListener != null) itemClickListener.onItemClick(getLayoutPosition());
            });
        }
    }
}
