/*
 * Renders the app list in a RecyclerView. App rows show a network thumbnail and a name and open
 * their link on tap; ad rows hold a banner. getItemViewType reads each AppItem's view type, which
 * selects the layout in onCreateViewHolder. onBindViewHolder fills only app rows, because ad rows
 * get their banner when their holder is created. The context given to the constructor is stored in
 * a static field shared by every instance and is used both to start the link activity and to place
 * banners.
 */
package com.draronor.landscape.gogglephotoframes.pv4.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.draronor.adsconfig.AdsHelper;
import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.R;

import java.util.ArrayList;
import java.util.List;

public class AppItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private List<AppItem> items = new ArrayList<>();

    /**
     * Initialize the adapter.
     *
     * @param items list of items
     */
    public AppItemAdapter(List<AppItem> items, Context context) {
        // The list is kept by reference, not copied.
        this.items = items;
        AppItemAdapter.context = context;
    }

    /**
     * Creates the ViewHolder which will be used to show the data inside the RecycleView.
     *
     * @param parent   view
     * @param viewType 1 for an app item, 2 for an ad
     * @return A new ViewHolder that holds a View for each element
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View v1 = mInflater.inflate(R.layout.fragment_item, parent, false);
                return new ItemViewHolder(v1);
            case 2:
                View v2 = mInflater.inflate(R.layout.ads_layout, parent, false);
                return new AdViewHolder(v2);
        }
        // Reached only for a view type other than 1 or 2.
        return null;
    }

    /**
     * Binds each item  for the ViewHolder and renders to the ItemView.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final AppItem item = items.get(position);
        // There is no case 2: ad rows need no binding because AdViewHolder fills itself in its
        // constructor.
        switch (holder.getItemViewType()) {
            case 1:

                final ItemViewHolder holder1 = (ItemViewHolder) holder;
                // Builds a loader over the app-wide request queue on each bind, with a new
                // ImageCache sized at half the max VM memory in kilobytes.
                ImageLoader imageLoader = new ImageLoader(AppController.getInstance().getRequestQueue(), new ImageCache(ImageCache.defaultCacheSize()));
                holder1.thumbnail.setImageUrl(item.getImageUrl(), imageLoader);
                holder1.title.setText(item.getName());
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // item is captured as final, so the tap opens the URL of the row this
                        // holder was last bound to.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                        // Needed because the stored context is the application context, and
                        // starting an activity from a non-activity context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
        }
    }

    /**
     * @return The total number of items to display.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 or 2 as ItemListFragment set it; onCreateViewHolder switches on this value.
        return items.get(position).getViewType();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * ViewHolder which holds the views in fragment_item
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView thumbnail;
        final TextView title;
        /**
         * Same view as the base class's itemView, kept in its own field.
         */
        final View itemView;

        ItemViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnail = view.findViewById(R.id.imgcircle);
            title = view.findViewById(R.id.txtappname);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }

    /**
     * ViewHolder which holds the views in ads_layout
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View v) {
            super(v);
            AdsHelper adsHelper = AdsHelper.getInstance(v.getContext());
            RelativeLayout layout = v.findViewById(R.id.relads);
            // Uses the static context from the latest constructor; the banner is added once per
            // holder, and a recycled ad holder keeps it.
            adsHelper.addStartAppBanner(context, layout);
        }
    }
}
