/*
 * Glide transformation that first scales the image to fit the requested size. It then draws the
 * image through a bitmap shader as a same-sized rounded rectangle on a transparent bitmap, reusing
 * bitmaps from Glide's pool where possible.
 */
package alvirix.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Fits the bitmap into the target size and rounds its corners by radius dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final float radius;

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        // Converted from dp to pixels once, e.g. 8 at density 3 gives 24 px.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.fitCenter(toTransform, pool, outWidth, outHeight);
        int w = source.getWidth(), h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        else result.eraseColor(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // Only the intermediate bitmap made by fitCenter is given back or recycled; the input
        // bitmap belongs to Glide.
        if (source != toTransform && !pool.put(source)) source.recycle();
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the cache key, so images with different radii are cached
        // separately.
        return "alvirix.glide.GlideRoundTransform" + radius;
    }
}
