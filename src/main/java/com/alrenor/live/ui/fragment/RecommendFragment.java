/*
 * Loads a recommended course list for the signed-in student into a swipe-refreshable list,
 * building a new CourseAdapter on each reply. It then scrolls to the entry whose id equals
 * VideoActivity.id.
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
import com.alrenor.live.ui.activity.VideoActivity;

public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    public RecommendFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_refresh_recycler;
    }

    @Override
    protected void initVariable() {
        // The base class's initVariable runs before this setup.
        super.initVariable();
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color));
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getPeriodListTj();
    }

    private void getPeriodListTj() {
        // The student id is read from the saved account on every load, including each pull.
        NetClient.createApi().getPeriodListTj(10, 2, UserAccount.load().getData().getStudentId()).enqueue(new NetCallBack<CoursesResponse>() {
            @Override
            public void onSucceed(CoursesResponse response) {
                // The adapter is replaced on every reply, and here the third argument is true.
                recyclerView.setAdapter(new CourseAdapter(context, response.getDataList(), true));
                refreshLayout.setRefreshing(false);
                // The loop does not stop at a match, so if several entries share the id, the last
                // one is the scroll target. If none match, no scroll is requested.
                for (int i = 0; i < response.getDataList().size(); i++) {
                    if (response.getDataList().get(i).getId()==VideoActivity.id){
                        recyclerView.scrollToPosition(i);
                    }
                }
            }

            @Override
            public void onFailure() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        getPeriodListTj();
    }
}
