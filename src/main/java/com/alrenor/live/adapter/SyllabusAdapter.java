/*
 * Keeps the month's courses and gives CourseAdapter a second list, which filterDate refills with
 * the courses that start on a given day. The parent always reads that same list object, so
 * refilling it in place and notifying is enough to change what is shown.
 */
package com.alrenor.live.adapter;

import android.content.Context;

import com.alrenor.live.response.course.CoursesResponse;
import com.alrenor.live.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Periods of one day out of the month list. Rows and clicks are CourseAdapter's.
 */
public class SyllabusAdapter extends CourseAdapter {

    private List<CoursesResponse.Data> monthList;
    private List<CoursesResponse.Data> dayList;

    public SyllabusAdapter(Context context, List<CoursesResponse.Data> monthList) {
        // A new empty day list is shared with the superclass, so nothing is shown until filterDate
        // runs.
        this(context, monthList, new ArrayList<>());
    }

    private SyllabusAdapter(Context context, List<CoursesResponse.Data> monthList, List<CoursesResponse.Data> dayList) {
        super(context, dayList);
        this.monthList = monthList;
        this.dayList = dayList;
    }

    /**
     * 筛选当天的课程
     *
     * @return 当天课程数
     */
    public int filterDate(Calendar day) {
        dayList.clear();
        // One Calendar in the default time zone is reused for every course.
        Calendar start = Calendar.getInstance();
        for (CoursesResponse.Data data : monthList) {
            start.setTimeInMillis(DateUtils.getTimeWithGMT(data.getPlanStartDate()));
            // Matching both year and day-of-year means the same calendar day, whatever the hour;
            // the same day-of-year in a different year is rejected.
            if (start.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                dayList.add(data);
            }
        }
        notifyDataSetChanged();
        // 0 when no course starts on that day.
        return dayList.size();
    }
}
