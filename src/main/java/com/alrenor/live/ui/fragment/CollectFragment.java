/*
 * Shows a swipe-refreshable list of live courses for the signed-in student: the favourites list
 * when type is 0, and the subscribed list for any other type, chosen by the "type" argument.
 * initVariable sets up the views, registers with RxBus and starts the first load. getCollectList
 * replaces the list contents on each reply. The adapter and the item click both read the same
 * dataList, so that list is only ever changed in place. Event code 101 keeps the list in step when
 * a course's favourite or like state changes elsewhere, and onDestroy unregisters from the bus.
 */
package com.alrenor.live.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.adapter.CollectAdapter;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.LiveCoursesResponse;
import com.alrenor.live.ui.activity.LiveDetailActivity;

import alvirix.rxbus.RxBus;
import alvirix.rxbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends BaseFragment {

    //type=0 收藏 type=1学习
    private int type = 0;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private CollectAdapter collectAdapter;
    /**
     * Shared by reference with collectAdapter. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<LiveCoursesResponse.Data> dataList;
    /**
     * Read once in initVariable. getCollectList uses its student id, so initVariable must run
     * before any load.
     */
    private UserAccount.Data userAccount;

    public CollectFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_refresh_recycler;
    }

    @Override
    protected void initVariable() {
        RxBus.get().register(this);
        // With no arguments, or no "type" key (Bundle.getInt then gives 0), type stays 0 and the
        // favourites list is loaded.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        userAccount = UserAccount.load().getData();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        dataList = new ArrayList<>();
        collectAdapter = new CollectAdapter(getContext(), dataList);
        recyclerView.setAdapter(collectAdapter);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color));
        refreshLayout.setOnRefreshListener(this::getCollectList);
        // The spinner is switched on through post, so it waits in the view's queue, while the
        // request below is sent straight away.
        refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        getCollectList();
        // position indexes dataList directly, which matches the rows because the adapter holds
        // that same list.
        collectAdapter.setItemClickListener(position -> {
            Intent intent = new Intent(getContext(), LiveDetailActivity.class);
            intent.putExtra("data", dataList.get(position));
            startActivity(intent);
        });
    }

    protected void getCollectList() {
        if (type == 0) {//收藏
            // On success the list is cleared and refilled from the reply, so a pull replaces the
            // rows rather than appending to them. On failure the old rows stay.
            NetClient.createApi().getCollectList(userAccount.getStudentId()).enqueue(new NetCallBack<LiveCoursesResponse>() {
                @Override
                public void onSucceed(LiveCoursesResponse response) {
                    refreshLayout.setRefreshing(false);
                    dataList.clear();
                    dataList.addAll(response.getDataList());
                    collectAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {//学习的
            NetClient.createApi().getSubscribeList(userAccount.getStudentId()).enqueue(new NetCallBack<LiveCoursesResponse>() {
                @Override
                public void onSucceed(LiveCoursesResponse response) {
                    refreshLayout.setRefreshing(false);
                    dataList.clear();
                    dataList.addAll(response.getDataList());
                    collectAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    /**
     * 收藏点赞 信息改变 编辑界面收藏 点赞 提醒更新自己的
     */
    @Subscribe(code = 101)
    public void collectFeedBackChange(LiveCoursesResponse.Data data) {
        // contains and indexOf match by Data.equals, so the incoming object takes the stored one's
        // place at the same position. This swap alone does not call notifyDataSetChanged; only an
        // add or a remove below does.
        if (dataList.contains(data)) {
            dataList.set(dataList.indexOf(data), data);
        }
        // Example for type 0: an event for a course that is now collected and not yet listed is
        // appended at the end, and one that is no longer collected but still listed is removed.
        // Type 1 does the same with isFeedback. Any other type gets only the in-place swap.
        if (type == 0) {//收藏
            if (data.isStudentCollect() && !dataList.contains(data)) {
                dataList.add(data);
                collectAdapter.notifyDataSetChanged();
            } else if (!data.isStudentCollect() && dataList.contains(data)) {
                dataList.remove(data);
                collectAdapter.notifyDataSetChanged();
            }
        } else if (type == 1) {//学习
            if (data.isFeedback() && !dataList.contains(data)) {//点赞过
                dataList.add(data);
                collectAdapter.notifyDataSetChanged();
            } else if (!data.isFeedback() && dataList.contains(data)) {//取消点赞
                dataList.remove(data);
                collectAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initVariable, so the bus stops delivering events to this
        // fragment.
        RxBus.get().unRegister(this);
    }
}
