/*
 * Shows one page of stickers as a grid inside a pager tab and reports the tapped sticker to the
 * host activity. onViewCreated reads the page position from the pager arguments, takes that page's
 * list of asset file names from FramesActivity.stickerGroups, and hands it to StickerAdapter,
 * which loads each file from the app assets with Glide. A tap passes the file name, not a bitmap,
 * to the activity through StickerListener.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.activity.FramesActivity;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.StickerListener;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;

public class StickerGridFragment extends Fragment {

    /**
     * Replaced by the page's list in onViewCreated; the click handler reads from this field.
     */
    private ArrayList<String> stickers = new ArrayList<>();
    private GridView gridView;
    private StickerAdapter adapter;
    private StickerListener host;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity must implement StickerListener, or this cast throws
        // ClassCastException.
        host = (StickerListener) getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Index of this page in the pager, used as the key into stickerGroups.
        int position = FragmentPagerItem.getPosition(getArguments());
        gridView = view.findViewById(R.id.gridView);
        stickers = FramesActivity.stickerGroups.get(position);
        adapter = new StickerAdapter(getActivity(), stickers);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the grid cell, which matches the adapter's index into this same
                // list.
                String stickerFile = stickers.get(position);
                host.onStickerSelected(stickerFile);
            }
        });
    }

    public class StickerAdapter extends BaseAdapter {
        final ArrayList<String> stickers;
        final LayoutInflater inflater;

        StickerAdapter(Context context, ArrayList<String> files) {
            // Keeps the caller's list itself, so it is the same list that the fragment's click
            // handler reads.
            stickers = files;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the file name; the fragment looks names up in its own
            // field.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A new row is inflated on each call; the holder only gives the Glide callback a final
            // reference to the ImageView.
            View stickerItem = inflater.inflate(R.layout.adapter_sticker, parent, false);
            final StickerViewHolder holder = new StickerViewHolder();
            holder.image = stickerItem.findViewById(R.id.sticker_img);
            // Names are paths inside the app assets, hence the asset prefix; Glide is tied to this
            // fragment's lifecycle and sets the bitmap once it is decoded.
            Glide.with(StickerGridFragment.this).load("file:///android_asset/" + stickers.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.image.setImageBitmap(resource);
                }
            });
            return stickerItem;
        }

        private class StickerViewHolder {
            ImageView image;
        }
    }
}
