/*
 * Shows the patterns listed by EffectConfigs.getPatterns as images, loading each one through Glide
 * when its row is bound. The adapter keeps no list of its own, so the count and each image are
 * read from getPatterns at the moment they are needed.
 */
package com.draronor.landscape.gogglephotoframes.pv4.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;

public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {

    /**
     * Used both to inflate rows and as the lifecycle owner passed to Glide.
     */
    private final Activity activity;

    public PatternAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatternViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        // Each bind loads the pattern at this position through Glide into the target image
        // view.
        Glide
                .with(activity)
                .load(EffectConfigs.getPatterns().get(position))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // Read on every call, so a change to the list shows up once the adapter is notified.
        return EffectConfigs.getPatterns().size();
    }

    class PatternViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        PatternViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_pattern);
        }

    }

}
