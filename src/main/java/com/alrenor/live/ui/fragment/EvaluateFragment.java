/*
 * Shows the comments for one item, given by the "id" argument, and lets the signed-in student post
 * a new one. initVariable hooks up the text watcher and refresh listener, builds the adapter over
 * dataList and loads the list; a pull reloads it. Sending posts the text and, on success, puts a
 * locally built entry at the top instead of reloading. The send button follows the box and is
 * enabled only while the box holds text.
 */
package com.alrenor.live.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrenor.live.R;
import com.alrenor.live.adapter.FeedBackAdapter;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.FeedBackResponse;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.util.DateUtils;

import alvirix.behavior.LoadingDialog;
import alvirix.widget.selector.SelectorButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class EvaluateFragment extends BaseFragment implements TextWatcher, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.edit_content)
    EditText editContent;
    @BindView(R.id.btn_send)
    SelectorButton btnSend;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * The whole account object is kept, and getData is called on each use to read the student id,
     * nick name, name and photo.
     */
    private UserAccount userAccount;
    private List<FeedBackResponse.Data> dataList;
    private FeedBackAdapter adapter;
    /**
     * The same id keys both the list request and each new comment.
     */
    private int id;

    public EvaluateFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_evauate;
    }

    @Override
    protected void initVariable() {
        editContent.addTextChangedListener(this);
        id = getArguments().getInt("id");
        userAccount = UserAccount.load();
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color));
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList = new ArrayList<>();
        adapter = new FeedBackAdapter(getContext(), dataList);
        recyclerView.setAdapter(adapter);
        getListByPeriodId();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "a" enables the button, and deleting it back to "" disables it. Until
        // the first edit, the button keeps the state set by the layout.
        if (TextUtils.isEmpty(s)) {
            btnSend.setEnabled(false);
        } else {
            btnSend.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_send)
    public void sendClick() {
        // The text is copied to a String before the box is cleared, so the request and the item
        // shown after it both carry what was sent.
        addFeedBack(editContent.getText().toString());
        editContent.setText("");
    }

    private void getListByPeriodId() {
        NetClient.createApi().getListByPeriodId(id).enqueue(new NetCallBack<FeedBackResponse>() {
            @Override
            public void onSucceed(FeedBackResponse response) {
                refreshLayout.setRefreshing(false);
                // Clearing before adding makes each reply replace the rows. A failure leaves them
                // as they were.
                dataList.clear();
                dataList.addAll(response.getData());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void addFeedBack(CharSequence content) {
        // Shown before the request is queued, while the comment is being submitted.
        LoadingDialog.show(getActivity(), "正在提交...");
        NetClient.createApi().addFeedback(userAccount.getData().getStudentId(), id, userAccount.getData().getNickName(), content.toString()).enqueue(new NetCallBack<ResponseBody>() {
            @Override
            public void onSucceed(ResponseBody response) {
                // The reply body is not read. The new row is built from the account and the sent
                // text.
                FeedBackResponse.Data data = new FeedBackResponse.Data();
                data.setNickName(userAccount.getData().getName());
                data.setStudentPhoto(userAccount.getData().getPhoto());
                data.setComment(content.toString());
                data.setCreateDateTime(DateUtils.currentDate());
                // Index 0 puts the new entry first. Its date comes from DateUtils.currentDate
                // rather than from the server.
                dataList.add(0, data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // The comment goes back into the box so it can be sent again.
                editContent.setText(content);
            }
        });
    }

    @Override
    public void onRefresh() {
        getListByPeriodId();
    }
}
