/*
 * Shows a student's course periods for one month as a calendar plus a list filtered to the
 * selected day. initVariable wires the list and calendar, selects today and requests today's
 * month. A month change moves the selection into the new month and requests that month again.
 * Picking a day only re-filters the month already loaded. mSelectedDate is shared by all of these
 * paths: its year and month choose the request, and its day drives adapter.filterDate, whose
 * returned count picks the content or empty view.
 */
package com.alrenor.live.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.adapter.SyllabusAdapter;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.calendar.LiveAfterDecorator;
import com.alrenor.live.calendar.LiveDecorator;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.CoursesResponse;
import com.alrenor.live.util.DateUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import alvirix.widget.LoadFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class SyllabusFragment extends BaseFragment implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * The same list instance is handed to the adapter and later cleared and refilled in place, so
     * new data reaches the adapter without replacing it.
     */
    private List<CoursesResponse.Data> dataList;

    private SyllabusAdapter adapter;

    /**
     * Its year and month choose the month to request, and its day is the filter applied to the
     * loaded list.
     */
    private Calendar mSelectedDate;

    /**
     * Today at midnight, used only to split the calendar marks into past and not-past days.
     */
    private Calendar today;
    /**
     * The last request issued, kept so a request still running can be cancelled before the next
     * one starts.
     */
    private Call<CoursesResponse> periodListCall;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.calendar_view)
    MaterialCalendarView calendarView;
    @BindView(R.id.loadLayout)
    LoadFrameLayout loadLayout;


    @Override
    protected int getContentView() {
        return R.layout.fragment_syllabus;
    }

    @Override
    protected void initVariable() {
        dataList = new ArrayList<>();
        adapter = new SyllabusAdapter(getContext(), dataList);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color));

        // Pull-to-refresh passes false because the refresh spinner already shows progress, so the
        // loading view is not shown over the content.
        refreshLayout.setOnRefreshListener(() -> getPeriodListByMonth(false));

        // If the current year is Y, the calendar allows 1 January of Y-1 through 31 December of
        // Y+1.
        Calendar min = Calendar.getInstance();
        min.set(min.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.set(max.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31);
        calendarView.state()
                .edit()
                .setMinimumDate(min)
                .setMaximumDate(max).commit();
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        today = Calendar.getInstance();
        // Hour, minute, second and millisecond are zeroed so comparisons in decorateCalendar work
        // at day level rather than at the time of creation.
        today.set(today.get(Calendar.YEAR), today
                .get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        calendarView.setSelectedDate(today);
        // mSelectedDate starts as the same object as today; later code assigns a new Calendar
        // instead of mutating it, which keeps today unchanged.
        mSelectedDate = today;
        // Runs against the still-empty list so the adapter holds the filter date before the first
        // response arrives.
        adapter.filterDate(mSelectedDate);
        loadLayout.findViewById(R.id.btnTryAgain).setOnClickListener(v -> getPeriodListByMonth(true));
        getPeriodListByMonth(true);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        mSelectedDate = date.getCalendar();

        // The returned count decides the view; zero matches for that day shows the empty view,
        // with no new request.
        if (adapter.filterDate(mSelectedDate) > 0) {
            loadLayout.showContentView();
        } else {
            loadLayout.showEmptyView();
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        Calendar calendar = date.getCalendar();
        // The day is kept within the new month, so the 31st does not roll into the month after.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(mSelectedDate.get(Calendar.DAY_OF_MONTH),
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mSelectedDate = calendar;

        // The loading view is shown because the whole month's data is replaced.
        getPeriodListByMonth(true);
    }

    private void getPeriodListByMonth(boolean showLoading) {
        if (showLoading) {
            loadLayout.showLoadingView();
        }
        // A call counts as executed once enqueued, so a request still in flight is cancelled here.
        if ((periodListCall != null && periodListCall.isExecuted()))
            periodListCall.cancel();
        // Calendar.MONTH is zero-based, hence the +1, and there is no zero padding, so March of
        // year Y becomes "Y-3".
        String month = mSelectedDate.get(Calendar.YEAR) + "-" + (mSelectedDate.get(Calendar.MONTH) + 1);
        periodListCall = NetClient.createApi().getPeriodListMonth(month, UserAccount.load().getData().getStudentId());
        periodListCall.enqueue(new NetCallBack<CoursesResponse>() {
            @Override
            public void onSucceed(CoursesResponse response) {
                refreshLayout.setRefreshing(false);
                // Cleared and refilled in place so the adapter's shared list reflects the new
                // month.
                dataList.clear();
                dataList.addAll(response.getDataList());
                if (adapter.filterDate(mSelectedDate) > 0) {
                    loadLayout.showContentView();
                } else {
                    loadLayout.showEmptyView();
                }
                // Re-applies the selection, which onMonthChanged may have moved to a clamped day,
                // so the calendar highlights the day the list is filtered by.
                calendarView.setSelectedDate(mSelectedDate);
                // Decorates from the full month response, not from the day-filtered subset.
                decorateCalendar(response.getDataList());

            }

            @Override
            public void onFailure() {
                refreshLayout.setRefreshing(false);
                // The error view's retry button calls getPeriodListByMonth(true).
                loadLayout.showErrorView();
            }
        });
    }

    private void decorateCalendar(List<CoursesResponse.Data> datas) {
        // Old marks are removed first, even when the new list is empty or null, so a month with no
        // courses shows no marks.
        calendarView.removeDecorators();
        if (datas != null && datas.size() > 0) {
            ArrayList<CalendarDay> dates = new ArrayList<>();
            ArrayList<CalendarDay> afterDates = new ArrayList<>();
            for (CoursesResponse.Data data : datas) {
                CalendarDay calendarDay = CalendarDay.from(new Date(DateUtils.getTimeWithGMT(data.getPlanStartDate())));
                // days before today go to dates, today and later to afterDates
                if (!today.before(calendarDay.getCalendar()) && !today.equals(calendarDay.getCalendar())) {
                    dates.add(calendarDay);
                } else {
                    afterDates.add(calendarDay);
                }

            }

            // Each decorator receives its own day list, so past and not-past days can be styled
            // differently.
            calendarView.addDecorator(new LiveDecorator(dates));
            calendarView.addDecorator(new LiveAfterDecorator(afterDates));
        }
    }
}
