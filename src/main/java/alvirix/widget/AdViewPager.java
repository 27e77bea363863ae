/*
 * ViewPager that installs its own adapter in the constructor, building one center-cropped
 * ImageView per URL and loading it with Glide. setImagesUrl is the only way to change the list: it
 * replaces the URLs, tells the adapter, and jumps to the first page. Page clicks report the page
 * index to whichever listener is set when the click happens.
 */
package alvirix.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: 每页一张网络图片, 点击回调页码
 */
public class AdViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Backing list read by the adapter; it is changed only in setImagesUrl.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Read when a click happens, so a listener set after the pages exist still receives clicks.
     */
    private OnItemClickListener listener;

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every existing page be destroyed and rebuilt on
                // notifyDataSetChanged, so no image from an old list stays on screen.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each page captures its own position; because pages are rebuilt whenever the list
                // changes, the position always matches urls.
                image.setOnClickListener(v -> {
                    if (listener != null) listener.onItemClick(position);
                });
                // application context: a reply may arrive after the activity is gone
                Glide.with(container.getContext().getApplicationContext()).load(urls.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the ImageView that instantiateItem returned, which is also the key
                // isViewFromObject compares against.
                container.removeView((View) object);
            }
        });
    }

    public void setImagesUrl(List<String> images) {
        urls.clear();
        urls.addAll(images);
        // Tells the pager that the count changed; with POSITION_NONE, all pages are rebuilt from
        // the new list.
        getAdapter().notifyDataSetChanged();
        // false jumps to the first page without the scroll animation.
        setCurrentItem(0, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
