/*
 * Starts AlbumActivity for picking or previewing images, and launches the system camera into a new
 * file. Builder collects the pick limit, the preview flag and its URL, and turns them into
 * AlbumActivity's extras. It then calls startActivity for preview, or startActivityForResult with
 * REQUEST_ALBUM for picking. openCamera stores the target path in the static mCurrentPhotoPath
 * before launching, and the caller reads it from there when REQUEST_CAMERA returns.
 */
package alvirix.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 相册选图 (结果 10233, extra "KEY_IMAGES"), 大图预览, 拍照 (结果 10234, 路径见 mCurrentPhotoPath)
 */
public class AlbumPicker {
    public static final int REQUEST_ALBUM = 10233, REQUEST_CAMERA = 10234;
    public static final String KEY_IMAGES = "KEY_IMAGES";
    /**
     * Overwritten by every openCamera call, so it holds only the latest photo's path; it is set
     * even when no camera app is found.
     */
    public static String mCurrentPhotoPath;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int max = 1;
        private boolean preview;
        private String url;

        public Builder single() {
            max = 1;
            return this;
        }

        /**
         * AlbumActivity raises values below 1 to 1, which turns the picker into single pick.
         */
        public Builder multi(int max) {
            this.max = max;
            return this;
        }

        public Builder preview(String url) {
            preview = true;
            this.url = url;
            return this;
        }

        private Intent intent(Context context) {
            return new Intent(context, AlbumActivity.class)
                    .putExtra(AlbumActivity.EXTRA_MAX, max)
                    .putExtra(AlbumActivity.EXTRA_PREVIEW, preview)
                    .putExtra(AlbumActivity.EXTRA_URL, url);
        }

        public void start(Activity activity) {
            // Preview returns nothing, so it is not started for a result.
            if (preview) activity.startActivity(intent(activity));
            else activity.startActivityForResult(intent(activity), REQUEST_ALBUM);
        }

        public void start(Fragment fragment) {
            if (preview) fragment.startActivity(intent(fragment.getContext()));
            else fragment.startActivityForResult(intent(fragment.getContext()), REQUEST_ALBUM);
        }

        /**
         * Uses no builder state; the fragment supplies the context and receives REQUEST_CAMERA.
         */
        public void openCamera(Fragment fragment) {
            Context context = fragment.getContext();
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Falls back to the app's cache dir when external files are unavailable or the folder
            // cannot be created.
            if (dir == null || !(dir.isDirectory() || dir.mkdirs())) dir = context.getCacheDir();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            mCurrentPhotoPath = file.getAbsolutePath();
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the chosen folder; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The grant flags let the camera app write to the content Uri passed as EXTRA_OUTPUT.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                fragment.startActivityForResult(intent, REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "没有可用的相机", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
