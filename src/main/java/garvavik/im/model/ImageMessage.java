/*
 * Image chat message built on a TIMMessage whose first element is a TIMImageElem. One constructor
 * wraps a received message; the others build an outgoing one from a local file path. showMessage
 * clears the bubble and shows a 100dp rounded thumbnail, from the local path while sending or from
 * the thumbnail URL once sent. It also makes a tap on the bubble preview the original image, and
 * ends with the shared send-status icon.
 */
package garvavik.im.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import garvavik.im.adapter.ChatAdapter;

import alvirix.album.AlbumPicker;
import alvirix.glide.GlideRoundTransform;

public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    public ImageMessage(String imagePath) {
        this(imagePath, false);
    }

    public ImageMessage(String imagePath, boolean isOri) {
        this.message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(imagePath);
        // isOri true sets level 0 and false sets level 1; the one-argument constructor passes
        // false.
        elem.setLevel(isOri ? 0 : 1);
        this.message.addElement(elem);
    }

    @Override
    public void showMessage(final ChatAdapter.ChatHolder viewHolder, final Context context) {
        clearView(viewHolder);
        final TIMImageElem e = (TIMImageElem) message.getElement(0);
        switch (message.status()) {
            case Sending:
                showThumb(viewHolder,context,e.getPath());
                break;
            case SendSucc:
                // Each entry of the image list is checked on its own: a Thumb entry is displayed,
                // and an Original entry sets the bubble's click.
                for (final TIMImage image : e.getImageList()) {
                    // 找到缩略图
                    if (image.getType() == TIMImageType.Thumb) {
                        showThumb(viewHolder,context,image.getUrl());
                    }
                    // 找到原图
                    if (image.getType() == TIMImageType.Original) {
                        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cast requires the context passed to showMessage to be an
                                // Activity.
                                AlbumPicker.builder().preview(image.getUrl()).start((Activity) context);
                            }
                        });
                    }
                }
                break;
        }

        showStatus(viewHolder);
    }



    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void save() {

    }

    /**
     * A new ImageView is added on every call, so clearView has to run first or thumbnails pile up
     * in the reused bubble.
     */
    private void showThumb(final ChatAdapter.ChatHolder viewHolder, Context context, String imageUrl){
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(imageUrl).asBitmap().override(dp(100, context), dp(100, context)).transform(new GlideRoundTransform(context, 5)).into(imageView);
        getBubbleView(viewHolder).addView(imageView);
    }


}
