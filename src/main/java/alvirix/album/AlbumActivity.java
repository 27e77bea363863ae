/*
 * Lets the user pick one or more images from the device's media store, or shows one image full
 * screen when started in preview mode. onCreate chooses the mode from the intent. In grid mode it
 * checks the storage permission, then loadImages fills images, and the adapter draws each path
 * with Glide, marking those in picked. Taps go to pick, which either finishes at once when max is
 * 1 or toggles the path and refreshes the grid and the done button. finishWithResult returns
 * picked to the caller under AlbumPicker.KEY_IMAGES.
 */
package alvirix.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import alvirix.lib.R;

/**
 * 相册网格选图, 或单张大图预览 (EXTRA_PREVIEW)
 */
public class AlbumActivity extends Activity {
    static final String EXTRA_MAX = "max", EXTRA_PREVIEW = "mode", EXTRA_URL = "url";
    /**
     * Image file paths from the media store, newest first; the adapter and pick both index into
     * this list by grid position.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Paths the user chose, in tap order; kept as an ArrayList because it goes straight into
     * putStringArrayListExtra.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    private int max;
    private TextView btnDone;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        findViewById(R.id.album_back).setOnClickListener(v -> finish());
        btnDone = findViewById(R.id.album_done);
        GridView grid = findViewById(R.id.album_grid);
        // Preview mode returns before max, the adapter and the grid listeners are set, so none of
        // the picking methods run in this mode.
        if (getIntent().getBooleanExtra(EXTRA_PREVIEW, false)) {
            findViewById(R.id.album_bar).setVisibility(View.GONE);
            grid.setVisibility(View.GONE);
            ImageView preview = findViewById(R.id.album_preview);
            preview.setVisibility(View.VISIBLE);
            preview.setOnClickListener(v -> finish());
            Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(preview);
            return;
        }
        // Clamped to at least 1, so a missing extra, 0 or a negative count all mean single pick.
        max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
        // With max 1 a tap already finishes the activity, so the done button is shown only for
        // multi-pick.
        btnDone.setVisibility(max > 1 ? View.VISIBLE : View.GONE);
        btnDone.setOnClickListener(v -> finishWithResult());
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setEmptyView(findViewById(R.id.album_empty));
        grid.setOnItemClickListener((parent, view, position, id) -> pick(position));
        // Shows the counter as 0/max and disables the button before any image is loaded.
        updateDone();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads whatever grantResults holds; if the query is refused with a SecurityException,
        // loadImages catches it, shows the toast and leaves the grid on its empty view.
        loadImages();
    }

    private void loadImages() {
        // Cleared first so that a repeated load does not duplicate entries.
        images.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor is treated as an empty album, and rows without a path are skipped.
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) images.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        }
        // Also runs after the catch, so the grid shows whatever was read before the failure, or
        // its empty view.
        adapter.notifyDataSetChanged();
    }

    private void pick(int position) {
        String path = images.get(position);
        // Single pick: the tapped path replaces any earlier one and the activity finishes at once.
        if (max == 1) {
            picked.clear();
            picked.add(path);
            finishWithResult();
            return;
        }
        // remove returns true when the path was already picked, so a second tap deselects it.
        // Otherwise the path is added only while under the limit; for example, with max 3 and
        // three picked, a fourth tap only shows the limit toast.
        if (!picked.remove(path)) {
            if (picked.size() < max) picked.add(path);
            else Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
        }
        // Redraws every cell so that the selection frames follow the change.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        btnDone.setText("完成(" + picked.size() + "/" + max + ")");
        // Done stays disabled until at least one image is picked.
        btnDone.setEnabled(!picked.isEmpty());
    }

    private void finishWithResult() {
        // Only this path sets RESULT_OK; the back button calls finish() alone, which the caller
        // receives as RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(AlbumPicker.KEY_IMAGES, picked));
        finish();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid offers one; size and scale type are set only
            // on new cells.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(AlbumActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Makes cells square: the height is the column width, or a third of the parent's
                // width before columns are measured, e.g. a 1080 px parent gives 360 px.
                int size = ((GridView) parent).getColumnWidth();
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        size > 0 ? size : parent.getWidth() / 3));
            }
            boolean selected = picked.contains(images.get(position));
            // A selected cell gets 4 dp of padding so that its background color shows around the
            // image as a frame, e.g. 12 px at density 3.
            int pad = selected ? (int) (4 * getResources().getDisplayMetrics().density) : 0;
            image.setPadding(pad, pad, pad, pad);
            // Resets to transparent when unselected, because a recycled view may still carry an
            // earlier selection.
            image.setBackgroundColor(selected ? 0xFFFF7043 : 0);
            image.setActivated(selected);
            Glide.with(AlbumActivity.this).load(images.get(position)).centerCrop().into(image);
            return image;
        }
    }
}
