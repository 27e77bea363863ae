/*
 * Builds the intent for CropImageActivity: the source image as the intent data, the destination in
 * MediaStore.EXTRA_OUTPUT and an optional square flag. It then launches the activity for
 * REQUEST_CROP. getOutput reads the destination back from a RESULT_OK result intent.
 */
package alvirix.album.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片裁剪: 结果请求码 6709, 失败结果码 404
 */
public class Crop {
    public static final int REQUEST_CROP = 6709, RESULT_ERROR = 404;
    static final String EXTRA_SQUARE = "square";
    private final Intent intent = new Intent();

    private Crop(Uri source, Uri destination) {
        intent.setData(source).putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        intent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Uri getDefaultResultUri(Context context) {
        // Uses a fixed file name, so each crop written to this Uri replaces the previous file.
        return Uri.fromFile(new File(context.getCacheDir(), "cropped.jpg"));
    }
}
