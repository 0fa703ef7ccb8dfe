/*
 * Lists image effects as circular thumbnails. Each thumbnail is rendered by applying the filter
 * for its position to a shared ImageGLSurfaceView and reading the result back as a bitmap. Names
 * and filter configs come from EffectConfigs by position, while the items list only sets the
 * count. One selection is tracked as a position plus the view showing it, and it is marked with a
 * stroke-coloured border. Clicks move only that border.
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
import android.widget.TextView;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;
import com.draronor.landscape.gogglephotoframes.pv4.views.CircleImageView;

import java.util.ArrayList;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectsViewHolder> {

    /**
     * Starts at 0 with no view, so no item shows a border until the first click.
     */
    private int selectedId;
    private CircleImageView selectedView;

    private final Context context;
    private final ImageGLSurfaceView glView;
    /**
     * Only its size is read; EffectConfigs must hold at least this many names and configs.
     */
    private final ArrayList<String> items;

    public EffectsAdapter(Context context, ArrayList<String> values, ImageGLSurfaceView glView)
    {
        this.items = values;
        this.context = context;
        this.glView = glView;
    }

    class EffectsViewHolder extends RecyclerView.ViewHolder {

        final CircleImageView imageView;
        final TextView nameText;

        EffectsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameText = itemView.findViewById(R.id.txt_text);
        }
    }

    @Override
    public EffectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.effects_adapter_item, parent, false);
        return new EffectsViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) { super.onAttachedToRecyclerView(recyclerView);}

    @Override
    public void onBindViewHolder(final EffectsViewHolder holder, final int position) {

        // The id carries the position to the click listener, which reads it back with getId.
        holder.imageView.setId(position);
        // Every bind first resets the border to white, since a recycled holder may still carry the
        // selected colour.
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
                // findViewById on a view returns that view itself when its id matches, so this is
                // the clicked view.
                selectedView = view.findViewById(selectedId);
                selectedView.setBorderColor(context.getResources().getColor(R.color.Stroke));
            }
        });

        // Render the filter on the GL view and use the result as the thumbnail.
        glView.post(new Runnable() {
            @Override
            public void run() {
                // The position bound here is used; the holder's own may be NO_POSITION by the time
                // the runnable runs, if it was detached first.
                glView.setFilterWithConfig(EffectConfigs.getFilterConfig(position));
                // The filter set above stays on the shared view after this read; the bitmap is
                // handed to the main looper before any view is touched.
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

        // The position indexes effectNames directly, so it must stay below that array's length.
        holder.nameText.setText(EffectConfigs.effectNames[position]);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
