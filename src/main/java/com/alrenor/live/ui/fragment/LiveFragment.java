/*
 * Shows the home list of live courses with an ad carousel above it. Ads are shown first from the
 * local cache, then fetched from the server and saved when the reply differs. adDatas keeps the
 * list whose images are on screen, so a tap position maps to its ad. Courses are loaded into
 * dataList, which the adapter shares, and rows and clicks both use the adapter's filtered view.
 * RxBus events replace changed courses (code 101) and apply filters (code 103); the fragment
 * registers in initVariable and unregisters in onDestroy.
 */
package com.alrenor.live.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.adapter.LiveCourseAdapter;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.AdResponse;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.LiveCourseResponse;
import com.alrenor.live.response.course.LiveCoursesResponse;
import com.alrenor.live.response.filter.BusFilter;
import com.alrenor.live.ui.activity.LiveDetailActivity;

import alvirix.behavior.LoadingDialog;
import alvirix.rxbus.RxBus;
import alvirix.rxbus.Subscribe;
import alvirix.util.XLog;
import alvirix.widget.AdViewPager;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdViewPager.OnItemClickListener {
    @BindView(R.id.pager_ad)
    AdViewPager pagerAd;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created when the field is initialised, so it exists even when no account is saved and no
     * request is made.
     */
    private List<LiveCoursesResponse.Data> dataList = new ArrayList<>();
    private UserAccount userAccount;
    private LiveCourseAdapter liveCourseAdapter;
    /**
     * Null or empty when nothing is cached; onItemClick checks for null.
     */
    private List<AdResponse.Data> adDatas;

    public LiveFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initVariable() {
        RxBus.get().register(this);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color));
        refreshLayout.setOnRefreshListener(this);
        adDatas = AdResponse.cache();
        // loadAdData ignores a null or empty list, so with no cache the pager gets no images until
        // the server replies.
        loadAdData(adDatas);
        pagerAd.setOnItemClickListener(this);
        userAccount = UserAccount.load();
        // With no saved account, no request is sent and the list stays empty; a pull then only
        // stops the spinner and an ad tap does nothing.
        if (userAccount != null) {
            int studentId = userAccount.getData().getStudentId();
            getAdUrl(studentId);
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
            getCourseList(studentId);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        liveCourseAdapter = new LiveCourseAdapter(getContext(), dataList);
        recyclerView.setAdapter(liveCourseAdapter);
        liveCourseAdapter.setItemClickListener(position -> {
            Intent intent = new Intent(getContext(), LiveDetailActivity.class);
            // position refers to the adapter's filtered list, not dataList, because a filter can
            // hide rows.
            intent.putExtra("data", liveCourseAdapter.getFilterList().get(position));
            startActivity(intent);
        });
    }

    private void getAdUrl(int studentId) {
        // Example: an empty grade id sends 1, and "3" sends 3.
        int gradeId = TextUtils.isEmpty(userAccount.getData().getGradeId()) ? 1 : Integer.valueOf(userAccount.getData().getGradeId());
        NetClient.createApi()
                .getAdUrl(2, studentId, gradeId)
                .enqueue(new NetCallBack<AdResponse>() {
                    @Override
                    public void onSucceed(AdResponse response) {
                        // A null or empty reply keeps the current ads. With the same size and
                        // every element contained, the reply counts as unchanged, even if its
                        // order differs, so nothing is saved. A differing reply is saved, kept in
                        // adDatas for ad taps and shown.
                        if (response.getData() != null && response.getData().size() > 0) {
                            //有数据的时候做更新
                            if (adDatas == null || adDatas.size() != response.getData().size() ||
                                    !adDatas.containsAll(response.getData())) {
                                AdResponse.save(response.getData());//保存到本地
                                adDatas = response.getData();
                                loadAdData(response.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Builds the image URLs in the same order as the ads, so pager position i matches element i of
     * the list.
     */
    private void loadAdData(List<AdResponse.Data> dataList) {
        if (dataList != null && dataList.size() > 0) {
            List<String> imgs = new ArrayList<>();
            for (AdResponse.Data data : dataList) {
                imgs.add(data.getAdUrl());
            }
            pagerAd.setImagesUrl(imgs);
        }
    }

    private void getCourseList(int studentId) {
        NetClient.createApi().getCourseList(2, studentId).
                enqueue(new NetCallBack<LiveCoursesResponse>() {
                    @Override
                    public void onSucceed(LiveCoursesResponse response) {
                        // Refilled in place so the adapter, which holds this list, sees the new
                        // rows. The spinner is stopped after the redraw is requested.
                        dataList.clear();
                        dataList.addAll(response.getDataList());
                        liveCourseAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure() {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Ad点击
     */
    @Override
    public void onItemClick(int position) {
        // Both checks cover the no-cache and no-account cases. The course is fetched by the ad's
        // id, and the detail screen opens only on a successful reply.
        if (adDatas != null && userAccount != null) {
            LoadingDialog.show(getActivity(), "请稍后...");
            NetClient.createApi().getCourseByID(adDatas.get(position).getId(),
                    userAccount.getData().getStudentId()).
                    enqueue(new NetCallBack<LiveCourseResponse>() {
                        @Override
                        public void onSucceed(LiveCourseResponse response) {
                            Intent intent = new Intent(getContext(), LiveDetailActivity.class);
                            intent.putExtra("data", response.getData());
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads only the course list; ads are fetched once, in initVariable.
        if (userAccount == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        getCourseList(userAccount.getData().getStudentId());
    }

    /**
     * 收藏点赞评论 信息改变 编辑界面收藏 点赞 提醒更新自己的
     */
    @Subscribe(code = 101)
    public void collectFeedBackChange(LiveCoursesResponse.Data data) {
        // Only a course already in the list is updated, matched by Data.equals. Here events never
        // add or remove rows.
        if (dataList.contains(data)) {
            dataList.set(dataList.indexOf(data), data);
            liveCourseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 筛选完成
     */
    @Subscribe(code = 103)
    public void filterData(BusFilter busFilter) {
        XLog.e("筛选:  " + busFilter.gradeId + "  " + busFilter.subjectId + " " + busFilter.dateId + "  " + busFilter.statusId);
        // The adapter does the filtering over dataList. The log line records the chosen grade,
        // subject, date and status ids.
        liveCourseAdapter.filter(busFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

}
