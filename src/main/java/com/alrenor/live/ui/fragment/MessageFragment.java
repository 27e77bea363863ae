/*
 * Shows a paged message list for the signed-in student, four items per page, with pull to refresh
 * and load more at the bottom. Both actions go through getMessage. A refresh asks for page 1 and
 * replaces the list, and load more asks for the page after the last one received and appends to
 * it. The page number the server reports is stored in pageIndex and decides whether more pages
 * remain.
 */
package com.alrenor.live.ui.fragment;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.adapter.ItemDivider;
import com.alrenor.live.adapter.MessageAdapter;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.http.NetApi;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.message.MessageData;
import com.alrenor.live.response.message.MessageInfo;
import com.alrenor.live.widget.refresh.JRecyclerView;
import com.alrenor.live.widget.refresh.JRefreshLayout;
import com.alrenor.live.widget.refresh.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    JRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    JRecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * The last page received, set from the reply's index. Load more requests this value plus one.
     */
    private int pageIndex = 1;
    private List<MessageInfo> messageInfos = new ArrayList<>();
    private int studentId;

    public MessageFragment() {
        // The student id is read when the fragment object is built, before any view exists.
        studentId = UserAccount.load().getData().getStudentId();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initVariable() {

        adapter = new MessageAdapter(context, messageInfos);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreView(new LoadMoreView(context));
        recyclerView.addItemDecoration(new ItemDivider(0));
        refreshLayout.setJRefreshListener(refreshLayout -> {
            getMessage(1);
        });
        recyclerView.setLoadMoreListener(view -> {
            getMessage(pageIndex + 1);
        });

        // The first load goes through the refresh layout rather than a direct getMessage call.
        refreshLayout.startRefresh();
    }

    /**
     * Inside the callbacks, pageIndex is this parameter, the page requested; the field is reached
     * as MessageFragment.this.pageIndex. Example with 3 pages: a reply with index 2 keeps load
     * more on, and index 3 turns it off.
     */
    private void getMessage(int pageIndex) {
        NetClient.createApi(NetApi.class).getMsgList(studentId, pageIndex, 4).enqueue(new NetCallBack<MessageData>() {
            @Override
            public void onSucceed(MessageData response) {
                if (response.isSuccess()) {
                    // Called on every successful reply, including load-more ones.
                    refreshLayout.refreshComplete(true);
                    MessageData.MessagePageList dataList = response.getData();
                    MessageFragment.this.pageIndex = dataList.getIndex();
                    if (pageIndex > 1) {//加载更多
                        recyclerView.loadMoreComplete(dataList.getIndex() < dataList.getPages());
                    }
                    if (pageIndex == 1) {//刷新
                        messageInfos.clear();
                        recyclerView.setShowMore(dataList.getIndex() < dataList.getPages());
                        recyclerView.setHasMore(dataList.getIndex() < dataList.getPages());
                    }
                    messageInfos.addAll(dataList.getDataList());
                    adapter.notifyDataSetChanged();
                } else {
                    // A reply that is not successful ends the refresh indicator for any page, and
                    // a load more also gets its error state.
                    refreshLayout.refreshComplete(false);
                    if (pageIndex > 1) {//加载更多
                        recyclerView.loadMoreError(0);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (pageIndex == 1) {//刷新
                    refreshLayout.refreshComplete(false);
                } else {
                    recyclerView.loadMoreError(0);
                }
            }
        });
    }
}
