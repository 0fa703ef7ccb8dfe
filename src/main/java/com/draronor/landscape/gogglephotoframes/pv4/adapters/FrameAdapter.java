/*
 * Shows frame bitmaps in a list and marks the selected frame with a visible stroke background,
 * giving the rest an invisible one. The selection is kept as a position plus the view showing it.
 * A click moves the stroke from the old view to the clicked one, and binding carries it to
 * whichever holder gets the selected position.
 */
package com.draronor.landscape.gogglephotoframes.pv4.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draronor.landscape.gogglephotoframes.pv4.R;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    /**
     * Starts at 0 with no view, so no frame is marked until the first click.
     */
    private int selectedId;
    private View selectedView;
    private final Context context;
    private final ArrayList<Bitmap> frames;

    public FrameAdapter(Context context, ArrayList<Bitmap> values)
    {
        this.frames = values;
        this.context = context;
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FrameViewHolder holder, int position) {

        // The id carries the position, which the click listener reads back with getId.
        holder.imageView.setId(position);
        // Reset on every bind, since a recycled holder may still show the visible stroke.
        holder.imageView.setBackground(context.getResources().getDrawable(R.drawable.stroke_invisible));
        // The selection moves to the holder bound at the selected position, since the stored view
        // may by now be recycled for another position.
        if (selectedId == position && selectedView != null) {
            selectedView = holder.imageView;
            selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_visible));
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedView != null)
                    selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_invisible));
                selectedId = view.getId();
                // Returns the clicked view itself, since its id matches.
                selectedView = view.findViewById(selectedId);
                selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_visible));
            }
        });

        holder.imageView.setImageBitmap(frames.get(position));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }
}
