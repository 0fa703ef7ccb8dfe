/*
 * Lists sub-effects as circular thumbnails, where each value in the list is an index into
 * EffectConfigs.filterConfigs. Each bind looks up its config and posts a render on the shared
 * ImageGLSurfaceView. It then sets the read-back bitmap on the main thread if the holder still
 * shows that position. One selection is kept as a position and its view, marked with a
 * stroke-coloured border, and clicks move only that border.
 */
package com.draronor.landscape.gogglephotoframes.pv4.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;
import com.draronor.landscape.gogglephotoframes.pv4.views.CircleImageView;

import java.util.ArrayList;

import org.wysaid.view.ImageGLSurfaceView;

public class SubEffectsAdapter extends RecyclerView.Adapter<SubEffectsAdapter.SubEffectsViewHolder> {

    /**
     * Starts at 0 with no view, so nothing is bordered until the first click.
     */
    private int selectedId;
    private CircleImageView selectedView;

    private final Context context;
    private final ImageGLSurfaceView glView;
    /**
     * Each value must be a valid index into filterConfigs; for example, values 3 and 7 make
     * position 1 render filterConfigs[7].
     */
    private final ArrayList<Integer> values;

    public SubEffectsAdapter(Context context, ArrayList<Integer> values, ImageGLSurfaceView glView)
    {
        this.values = values;
        this.context = context;
        this.glView = glView;
    }

    class SubEffectsViewHolder extends RecyclerView.ViewHolder {

        final CircleImageView imageView;

        SubEffectsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public SubEffectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.sub_effects_adapter_item, parent, false);
        return new SubEffectsViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {super.onAttachedToRecyclerView(recyclerView);}

    @Override
    public void onBindViewHolder(final SubEffectsViewHolder holder, final int position) {

        // The id carries the position, which the click listener reads back with getId.
        holder.imageView.setId(position);
        // Reset on every bind, since a recycled holder may still carry the selected colour.
        holder.imageView.setBorderColor(context.getResources().getColor(android.R.color.white));
        // The selection moves to the holder bound at the selected position, since the stored view
        // may have been recycled for another position.
        if (selectedId == position && selectedView != null) {
            selectedView = holder.imageView;
            selectedView.setBorderColor(context.getResources().getColor(R.color.Stroke));
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedView != null)
                    selectedView.setBorderColor(context.getResources().getColor(android.R.color.white));
                selectedId = view.getId();
                // Returns the clicked view itself, since its id matches.
                selectedView = view.findViewById(selectedId);
                selectedView.setBorderColor(context.getResources().getColor(R.color.Stroke));
            }
        });

        // Render the filter on the GL view and use the result as the thumbnail.
        final String filterConfig = EffectConfigs.filterConfigs[values.get(position)];
        // The config is looked up before posting, so the runnable uses the value as it was at bind
        // time.
        glView.post(new Runnable() {
            @Override
            public void run() {
                glView.setFilterWithConfig(filterConfig);
                // The filter stays set on the shared view after this read, and the bitmap goes to
                // the main looper before any view is touched.
                glView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                    @Override
                    public void get(final Bitmap bmp) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A holder rebound to another position meanwhile keeps its own.
                                if (holder.getAdapterPosition() == position)
                                    holder.imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bmp));
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        return values.size();
    }

}
