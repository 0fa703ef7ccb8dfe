/*
 * Builds one page for each image id. Each page inflates a layout, Glide loads the id into its
 * image view, and the page is added to the container. The page view itself is the key that
 * instantiateItem returns and isViewFromObject compares, and destroyItem removes it. No state is
 * saved or restored.
 */
package com.draronor.landscape.gogglephotoframes.pv4.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draronor.landscape.gogglephotoframes.pv4.R;

import java.util.ArrayList;

/**
 * Pager over image ids, each page loaded into an image view through Glide.
 */
public class SlidingImagesAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Integer> images;
    private final Context context;

    public SlidingImagesAdapter(Context context, ArrayList<Integer> IMAGES) {
        images = IMAGES;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, since the view is added to the container explicitly below.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);

        assert imageLayout != null;

        ImageView imageView = imageLayout
                .findViewById(R.id.image);

        Glide
                .with(context)
                .load(images.get(position))
                .into(imageView);

        // Added at index 0, so each new page goes in front of the container's existing children.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so the two are compared directly.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}
}
