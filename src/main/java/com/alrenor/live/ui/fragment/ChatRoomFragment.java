/*
 * Shows and sends the messages of one group conversation whose id comes from the fragment's int
 * argument. ChatPresenter loads history and pushes incoming and sent messages back through the
 * IChatView callbacks. These wrap each one with MessageFactory into messageList and refresh
 * ChatAdapter. messageList is kept newest first, and the RecyclerView uses a reversed layout so
 * index 0 sits at the bottom. The SuspendedInputBox triggers the send callbacks, while images,
 * photos and recorded videos return through onActivityResult and are sent through the presenter.
 */
package com.alrenor.live.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.ui.activity.VideoRecordActivity;
import com.alrenor.live.util.Toast;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

import garvavik.im.adapter.ChatAdapter;
import garvavik.im.model.ImageMessage;
import garvavik.im.model.Message;
import garvavik.im.model.MessageFactory;
import garvavik.im.model.TextMessage;
import garvavik.im.model.VideoMessage;
import garvavik.im.model.VoiceMessage;
import garvavik.im.presenter.ChatPresenter;
import garvavik.im.utils.MediaUtil;
import garvavik.im.view.IChatView;
import garvavik.im.widget.IMRefreshHeader;
import garvavik.im.widget.SuspendedInputBox;

import alvirix.album.AlbumPicker;
import alvirix.util.XLog;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomFragment extends BaseFragment implements IChatView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    PtrFrameLayout refreshLayout;
    /**
     * Created in code rather than bound; its height changes become bottom padding on the list.
     */
    SuspendedInputBox suspendedInputBox;


    private ChatPresenter presenter;
    private String groupId;
    /**
     * Shared with chatAdapter and ordered newest first: new messages are inserted at 0 and older
     * history is appended at the end.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter chatAdapter;
    /**
     * Request code for VideoRecordActivity, matched in onActivityResult.
     */
    private static final int VIDEO_RECORD = 500;
    @Override
    protected int getContentView() {
        return R.layout.fragment_chatroom;
    }

    @Override
    protected void initVariable() {
        suspendedInputBox = new SuspendedInputBox(getContext(), this);
        suspendedInputBox.setOnHeightChangeListener(height -> recyclerView.setPadding(0, 0, 0, height));
        // Requires an int argument named id; for example id 7 gives group_7.
        groupId = "group_"+getArguments().getInt("id");
        presenter = new ChatPresenter(this, TIMConversationType.Group, groupId);
        presenter.start();
        // The last argument, reverseLayout true, draws index 0 at the bottom, matching the
        // newest-first list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        chatAdapter = new ChatAdapter(getContext(), messageList);
        recyclerView.setAdapter(chatAdapter);
        chatAdapter.setOnSendFailListener(new ChatAdapter.OnSendFailListener() {
            // Resends the same TIMMessage and redraws only that row.
            @Override
            public void onSendFail(TIMMessage message, int position) {
                XLog.e("重新发送" + position);
                presenter.reSendMessage(message);
                chatAdapter.notifyItemChanged(position);
            }
        });
        IMRefreshHeader header = new IMRefreshHeader(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list cannot scroll further up.
                return !PtrDefaultHandler.canChildScrollUp(content);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Passes the oldest loaded message, the last list item, so the presenter loads
                // history before it; null when the list is empty, as in the first load at the end
                // of initVariable.
                presenter.getMessage(messageList.size()>0?messageList.get(messageList.size()-1).getMessage():null);
            }
        });
        presenter.getMessage(null);
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message only redraws the list.
        if (message == null) {
            chatAdapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                // The new message gets the current newest message, or null on an empty list, as
                // its time neighbour, is inserted at the top, and the list scrolls to it.
                if (messageList.size() == 0) {
                    mMessage.setHasTime(null);
                } else {
                    mMessage.setHasTime(messageList.get(0).getMessage());
                }
                messageList.add(0, mMessage);
                chatAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void showMessage(List<TIMMessage> message) {
        for (int i = 0; i < message.size(); i++) {
            Message mMessage = MessageFactory.getMessage(message.get(i));
            // Messages the factory cannot wrap, or that are marked deleted, are skipped.
            if (mMessage == null || message.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            // The batch is appended after existing items and read as newest first, so each message
            // gets the next entry of the raw batch as its neighbour, even a skipped one, and the
            // last gets null; for three items, 0 and 1 get 1 and 2, and 2 gets null.
            if (i != message.size() - 1) {
                mMessage.setHasTime(message.get(i + 1));
                messageList.add(mMessage);
            } else {
                mMessage.setHasTime(null);
                messageList.add(mMessage);
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void newMessage(List<TIMMessage> message) {
        // Each message is inserted at index 0 after taking the current top as its neighbour, so a
        // batch a, b ends up as b, a at the top of the list.
        for (int i = 0; i < message.size(); i++) {
            Message mMessage = MessageFactory.getMessage(message.get(i));
            if (mMessage == null || message.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            if (messageList.size() == 0) {
                mMessage.setHasTime(null);
            } else {
                mMessage.setHasTime(messageList.get(0).getMessage());
            }
            messageList.add(0, mMessage);
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Sent messages go through the same single-message path as received ones.
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        chatAdapter.notifyDataSetChanged();
        // Only code 10017 gets the muted-member toast; other failures only redraw the list.
        if (code == 10017) {
            Toast.show("因被禁言,而不能发送消息");
        }
    }

    @Override
    public void refreshComplete() {
        refreshLayout.refreshComplete();
    }
    @Override
    public void sendImage() {
        // Up to 9 images can be picked; the result arrives with REQUEST_ALBUM.
        AlbumPicker.builder().multi(9).start(this);
    }

    @Override
    public void sendPhoto() {
        // The photo comes back with REQUEST_CAMERA and is read from AlbumPicker.mCurrentPhotoPath.
        AlbumPicker.builder().openCamera(this);
    }

    @Override
    public void sendText() {
        // Builds the message from the box's current text, hands it to the presenter, then clears
        // the box.
        Message message = new TextMessage(suspendedInputBox.getText());
        presenter.sendMessage(message.getMessage());
        suspendedInputBox.setText("");
    }

    @Override
    public void sendFile() {

    }

    @Override
    public void sendVoice(long time, String filePath) {
        Message message = new VoiceMessage(time, filePath);
        presenter.sendMessage(message.getMessage());
    }

    @Override
    public void cancelSendVoice() {

    }

    @Override
    public void sending() {

    }

    @Override
    public void videoAction() {
        // Only camera permission is requested; if it is refused nothing happens.
        new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted){
                startActivityForResult(new Intent(getContext(),VideoRecordActivity.class),VIDEO_RECORD);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initVariable starts a new presenter with each new view.
        presenter.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice playback from MediaUtil when the page is paused.
        MediaUtil.getInstance().stop();
    }

    /**
     * Both public methods are null-guarded, so calls that arrive before initVariable do nothing.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (suspendedInputBox != null) {
            suspendedInputBox.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void showInputBox(boolean show) {
        if (suspendedInputBox != null) {
            suspendedInputBox.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照返回
        if (requestCode == AlbumPicker.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            Message message = new ImageMessage(AlbumPicker.mCurrentPhotoPath);
            presenter.sendMessage(message.getMessage());
        }
        // 相册选择返回
        if (requestCode == AlbumPicker.REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Each selected path is sent as its own image message, in list order.
                ArrayList<String> imgs = data.getStringArrayListExtra(AlbumPicker.KEY_IMAGES);
                if(imgs!=null&&imgs.size()>0){
                    for(String img:imgs){
                        Message message = new ImageMessage(img);
                        presenter.sendMessage(message.getMessage());
                    }
                }
            }
        }
        if(requestCode==VIDEO_RECORD&&resultCode == Activity.RESULT_OK){
            if(data!=null){
                // Keys match those set by VideoRecordActivity's send button; duration defaults to
                // 0 ms when missing.
                String videoPath = data.getStringExtra("videoPath");
                String coverPath = data.getStringExtra("coverPath");
                long duration = data.getLongExtra("duration",0);
                Message message = new VideoMessage(videoPath,coverPath,duration);
                presenter.sendMessage(message.getMessage());
            }
        }
    }
}
