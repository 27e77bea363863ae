/*
 * Video chat message built on a TIMMessage whose first element is a TIMVideoElem. The
 * three-argument constructor builds an outgoing message from a local video, its cover image and a
 * duration. While sending, showMessage draws the local cover. Once sent, it shows the cover and
 * enables playback from files cached under their uuids, downloading each file first when it is not
 * cached. A tap on the bubble then opens IMVideoActivity with the cached video path.
 */
package garvavik.im.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;

import garvavik.im.adapter.ChatAdapter;
import garvavik.im.utils.FileTools;
import garvavik.im.view.IMVideoActivity;

import alvirix.glide.GlideRoundTransform;
import alvirix.tools.ViewTools;

import java.io.File;

public class VideoMessage extends Message {

    private static final String TAG = "VideoMessage";

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    public VideoMessage(String videoPath, String coverPath, long duration) {
        this.message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();

        elem.setVideoPath(videoPath);
        elem.setSnapshotPath(coverPath);

        TIMSnapshot snapshot = new TIMSnapshot();
        int height = 0;
        int width = 0;
        File file = new File(coverPath);
        if (file.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so width and height are read without loading the
            // bitmap; a missing cover file leaves both at 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(coverPath, options);
            height = options.outHeight;
            width = options.outWidth;
        }

        snapshot.setType("PNG"); //封面图片的类型，这里都传PNG
        snapshot.setHeight(height); //封面高度
        snapshot.setWidth(width);  //封面宽度

        TIMVideo video = new TIMVideo();  //视频信息
        video.setType("MP4");    //视频类型
        video.setDuaration(duration);  //视频时长

        elem.setSnapshot(snapshot);
        elem.setVideo(video);
        this.message.addElement(elem);
    }

    @Override
    public void showMessage(final ChatAdapter.ChatHolder viewHolder, final Context context) {
        clearView(viewHolder);
        final TIMVideoElem e = (TIMVideoElem) message.getElement(0);
        // Only the Sending and SendSucc statuses add content; showStatus below runs for every
        // status.
        switch (message.status()) {
            case Sending:
                //立即发送时展示本地文件
                showSnapshot(context, viewHolder, e.getSnapshotPath());
                break;
            case SendSucc:
                //展示下载的缩略图
                final TIMSnapshot snapshot = e.getSnapshotInfo();
                //把封面图缓存到指定路径
                if (FileTools.isCacheFileExist(context, snapshot.getUuid())) {
                    // A cached cover is shown at once. Otherwise it appears only after getImage
                    // succeeds, and a failed download only logs.
                    showSnapshot(context, viewHolder, FileTools.getCacheFilePath(context, snapshot.getUuid()));
                } else {
                    snapshot.getImage(FileTools.getCacheFilePath(context, snapshot.getUuid()), new TIMCallBack() {
                        @Override
                        public void onError(int code, String msg) {
                            Log.e(TAG, "get snapshot failed. code: " + code + " errmsg: " + msg);
                        }

                        @Override
                        public void onSuccess() {
                            showSnapshot(context, viewHolder, FileTools.getCacheFilePath(context, snapshot.getUuid()));
                        }
                    });
                }
                //把视频缓存到指定路径
                final String fileName = e.getVideoInfo().getUuid();
                // The click is set only once the video file is cached, so until the download
                // finishes a tap on the bubble does nothing, because clearView removed any earlier
                // listener.
                if (FileTools.isCacheFileExist(context, fileName)) {
                    setVideoEvent(viewHolder, fileName, context);
                } else {
                    e.getVideoInfo().getVideo(FileTools.getCacheFilePath(context, fileName), new TIMCallBack() {
                        @Override
                        public void onError(int code, String msg) {
                            Log.e(TAG, "get video failed. code: " + code + " errmsg: " + msg);
                        }

                        @Override
                        public void onSuccess() {
                           setVideoEvent(viewHolder, fileName, context);
                        }
                    });
                }
                break;
        }

        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return "[小视频]";
    }

    @Override
    public void save() {

    }

    /**
     * 展示封面
     */
    private void showSnapshot(Context context, final ChatAdapter.ChatHolder viewHolder, String coverPath){
        // The cover is scaled to a 100dp square with rounded corners, and the system play icon is
        // centred over it by CENTER_IN_PARENT in the bubble's RelativeLayout.
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(coverPath).asBitmap().override(dp(100, context), dp(100, context)).transform(new GlideRoundTransform(context, 5)).into(imageView);
        getBubbleView(viewHolder).addView(imageView);

        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_media_play);
        getBubbleView(viewHolder).addView(icon);
        ViewTools.getLayoutParamsRelative(icon).addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * 展示视频
     *
     * @param path   视频路径
     */
    private void showVideo(String path, Context context) {
        // Nothing starts without a context; the path reaches IMVideoActivity in the "path" extra.
        if (context != null) {
            Intent intent = new Intent(context, IMVideoActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
    }

    private void setVideoEvent(final ChatAdapter.ChatHolder viewHolder, final String fileName, final Context context){
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is rebuilt from the uuid on each click rather than kept from the
                // download.
                showVideo(FileTools.getCacheFilePath(context, fileName), context);
            }
        });
    }


}
