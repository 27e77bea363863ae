/*
 * Records a short video from the camera, loops it back for review, and returns its file path,
 * cover path and duration as the activity result. The TXUGCRecord instance drives the camera
 * preview in video_view. Holding the record button calls startRecord and releasing it calls
 * stopRecord. A successful onRecordComplete swaps to view_preview, where mLivePlayer loops the
 * file in video_view1. Cancel, or back while playing, stops the player and restarts the camera
 * preview, while send finishes with RESULT_OK; audio focus is held while recording, and losing it
 * stops the recording.
 */
package com.alrenor.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrenor.live.R;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.util.Toast;
import com.alrenor.live.widget.RecordButton;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ugc.TXRecordCommon;
import com.tencent.rtmp.ugc.TXUGCRecord;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 视频录制
 */
public class VideoRecordActivity extends BaseActivity implements TXRecordCommon.ITXVideoRecordListener {


    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_facing)
    ImageView imgFacing;
    @BindView(R.id.btn_record)
    RecordButton btn_record;
    @BindView(R.id.video_view)
    TXCloudVideoView video_view;
    @BindView(R.id.video_view1)
    TXCloudVideoView video_view1;
    @BindView(R.id.view_preview)
    FrameLayout view_preview;


    /**
     * Fetched lazily in initVariable and startRecord and set to null in onDestroy, so every use
     * outside those paths must allow for null.
     */
    private TXUGCRecord mTXCameraRecord = null;
    /**
     * Facing passed to every preview restart and flipped by img_facing; starts false, so the first
     * preview is not the front camera.
     */
    private boolean isFront = false;
    /**
     * Wall-clock millis at which startRecord succeeded; stays 0 until then, and both the
     * three-second minimum in stopRecord and mDuration are measured from it.
     */
    private long mStartRecordTimeStamp = 0;

    /**
     * Set only by a successful onRecordComplete and handed back by btn_send; mDuration is in
     * milliseconds and stays 0 before any success.
     */
    private String mVideoPath;
    private String mCoverPath;
    private long mDuration;
    private TXLivePlayer mLivePlayer;

    @Override
    protected int getContentView() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        if (mTXCameraRecord == null) {
            mTXCameraRecord = TXUGCRecord.getInstance(this.getApplicationContext());
        }

        video_view.enableHardwareDecode(true);

        TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
        // The same preview config is rebuilt in btn_cancel and onBackPressed; keep the three
        // copies in step when changing quality or facing.
        param.videoQuality = 1;
        param.isFront = isFront;
        mTXCameraRecord.startCameraSimplePreview(param, video_view);

        mLivePlayer = new TXLivePlayer(this);

        btn_record.setOnRecordListener(new RecordButton.RecordListener() {
            @Override
            public void onStart() {
                startRecord();
            }

            @Override
            public void onStop() {
                stopRecord(true);
            }
        });

        // Restarting on PLAY_EVT_PLAY_END makes the review loop until cancel, back, send or
        // onDestroy stops the player.
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // 播放结束后循环播放
                if(event==TXLiveConstants.PLAY_EVT_PLAY_END){
                    mLivePlayer.startPlay(mVideoPath,TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends any recording; showMsg false keeps the too-short toast silent
        // here.
        stopRecord(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Preview is stopped and this activity unregistered as record listener before the
        // reference is dropped.
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopCameraPreview();
            mTXCameraRecord.setVideoRecordListener(null);
            mTXCameraRecord = null;
        }
        mLivePlayer.stopPlay(true);
        video_view.onDestroy();
        video_view1.onDestroy();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_send, R.id.img_back, R.id.img_facing})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Discards the take: stops playback, hides the preview layer and restarts the camera
            // for a new clip; the old mVideoPath is kept until the next success overwrites it.
            case R.id.btn_cancel:
                mLivePlayer.stopPlay(true);
                view_preview.setVisibility(View.GONE);
                TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
                param.videoQuality = 1;
                param.isFront = isFront;
                mTXCameraRecord.startCameraSimplePreview(param, video_view);
                break;
            // Extra keys must match what ChatRoomFragment reads in onActivityResult; pressed
            // before any successful recording, the paths are null and duration 0.
            case R.id.btn_send:
                Intent intent = new Intent();
                intent.putExtra("videoPath", mVideoPath);
                intent.putExtra("coverPath", mCoverPath);
                intent.putExtra("duration", mDuration);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_facing:
                // The flag flips only when a recorder exists, so later preview restarts keep the
                // chosen camera.
                if (mTXCameraRecord != null) {
                    isFront = !isFront;
                    mTXCameraRecord.switchCamera(isFront);
                }
                break;
        }
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {

    }

    @Override
    public void onRecordProgress(long progress) {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves playback and returns to the camera, the same as cancel; only a back
        // press with nothing playing closes the activity.
        if (mLivePlayer.isPlaying()) {
            mLivePlayer.stopPlay(true);
            view_preview.setVisibility(View.GONE);
            TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
            param.videoQuality = 1;
            param.isFront = isFront;
            mTXCameraRecord.startCameraSimplePreview(param, video_view);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
        // A non-zero retCode is a failure and leaves the camera screen in place; on success the
        // paths are kept for send.
        if (txRecordResult.retCode != 0) {
            Toast.show("录制失败:" + txRecordResult.descMsg);
        } else {
            mVideoPath = txRecordResult.videoPath;
            mCoverPath = txRecordResult.coverPath;
            // Duration is wall-clock time from start to this callback, for example start at 10,000
            // ms and completion at 15,500 ms gives 5,500.
            mDuration = System.currentTimeMillis() - mStartRecordTimeStamp;
            // The camera preview stops before the player is attached to video_view1 and starts the
            // local file.
            mTXCameraRecord.stopCameraPreview();
            view_preview.setVisibility(View.VISIBLE);
            mLivePlayer.setPlayerView(video_view1);
            mLivePlayer.startPlay(mVideoPath, TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO);
        }

    }

    private void stopRecord(boolean showMsg) {
        // Within three seconds of the start, for example started at 20,000 and stopped at 22,500
        // against a limit of 23,000, the listener is detached first, so onRecordComplete does not
        // reach this activity and no review appears. Before any recording the timestamp is 0, so
        // this branch is skipped.
        if(System.currentTimeMillis() <= mStartRecordTimeStamp + 3 * 1000) {
            if (mTXCameraRecord != null) {
                mTXCameraRecord.setVideoRecordListener(null);
            }
            if(showMsg) {
                Toast.show("录制时间太短");
            }
        }

        // The recorder is stopped in both cases, and focus is released to pair with
        // requestAudioFocus.
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopRecord();
        }
        abandonAudioFocus();
    }

    private void startRecord() {
        if (mTXCameraRecord == null) {
            mTXCameraRecord = TXUGCRecord.getInstance(this.getApplicationContext());
        }

        // The listener is attached before starting so onRecordComplete reaches this activity; on a
        // non-zero result it is removed again and the button is reset through cancel.
        mTXCameraRecord.setVideoRecordListener(this);
        int result = mTXCameraRecord.startRecord();
        if (result != 0) {
            Toast.show("录制失败，错误码：" + result);
            mTXCameraRecord.setVideoRecordListener(null);
            mTXCameraRecord.stopRecord();
            btn_record.cancel();
        } else {
            // The timestamp is taken only after a successful start, so a failed start leaves the
            // previous value.
            mStartRecordTimeStamp = System.currentTimeMillis();
            requestAudioFocus();
        }
    }

    AudioManager mAudioManager;
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener;

    /**
     * Manager and listener are created once and reused, so abandonAudioFocus releases the same
     * listener instance that was registered.
     */
    private void requestAudioFocus() {
        if(mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if(mOnAudioFocusListener == null){
            mOnAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {//音频焦点事件的监听
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Both permanent and transient loss end the recording without a toast; any
                    // other focus change is ignored.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        stopRecord(false);
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        stopRecord(false);
                    }
                }
            };
        }
        // An exception from the request is printed and swallowed, and recording carries on.
        try {
            mAudioManager.requestAudioFocus(mOnAudioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void abandonAudioFocus() {
        // Does nothing if focus was never requested, since both fields stay null until
        // requestAudioFocus runs.
        try {
            if (mAudioManager != null && mOnAudioFocusListener != null)
                mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
