/*
 * Decodes the source image once in onCreate, scaled down to at most MAX_SIZE per side and, in
 * square mode, cut to its centered square, then keeps it in cropped for display. save writes that
 * bitmap as JPEG to the destination Uri and returns the Uri with RESULT_OK. Any failure returns
 * Crop.RESULT_ERROR, and cancel returns RESULT_CANCELED.
 */
package alvirix.album.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import alvirix.lib.R;

/**
 * 显示裁剪结果 (正方形取中间, 否则整张), "完成" 写入目标 Uri
 */
public class CropImageActivity extends Activity {
    private static final int MAX_SIZE = 2048;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
        cropped = decode(getIntent().getData(), getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false));
        // Unreadable or undecodable input ends the activity at once with the error code, before
        // save can be reached.
        if (cropped == null) {
            setResult(Crop.RESULT_ERROR);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
    }

    private Bitmap decode(Uri uri, boolean square) {
        if (uri == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. If it fails, outWidth stays negative, the loop
        // is skipped and the second decode yields null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap;
        try {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit; for example, 5000x3000 goes through 1,
            // 2 and 4 and is decoded at about 1250x750.
            while (options.outWidth / options.inSampleSize > MAX_SIZE || options.outHeight / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null || !square) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h);
        // Takes a centered square of the shorter side: for 1250x750 the side is 750, taken from x
        // 250, y 0.
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }

    private void save() {
        Uri destination = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            // Uses quality 90; a false return from compress leads to the same error result as an
            // I/O failure.
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("compress failed");
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (IOException | RuntimeException e) {
            setResult(Crop.RESULT_ERROR);
        }
        // Finishes in both cases, so a failed save cannot be retried from this screen.
        finish();
    }
}
