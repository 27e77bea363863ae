/*
 * Loads the period list of one course, given by the "id" argument, for the signed-in student and
 * shows it in a swipe-refreshable list. Each reply, including one from a pull, builds a new
 * CourseAdapter.
 */
package com.alrenor.live.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.adapter.CourseAdapter;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.CoursesResponse;

public class CourseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private int courseId;

    public CourseListFragment() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_course_list;
    }

    @Override
    protected void initVariable() {
        // Arguments must be set; a missing "id" key gives 0.
        courseId = getArguments().getInt("id");
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color));
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first load does not switch the spinner on; only a pull shows it.
        getPeriodList();
    }

    private void getPeriodList() {
        NetClient.createApi().getPeriodList(courseId, UserAccount.load().getData().getStudentId()).enqueue(new NetCallBack<CoursesResponse>() {
            @Override
            public void onSucceed(CoursesResponse response) {
                refreshLayout.setRefreshing(false);
                // The adapter is replaced rather than updated, so after a failed reply the
                // previous rows keep showing.
                recyclerView.setAdapter(new CourseAdapter(context, response.getDataList()));
            }

            @Override
            public void onFailure() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        getPeriodList();
    }
}
