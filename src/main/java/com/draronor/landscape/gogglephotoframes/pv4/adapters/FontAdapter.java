/*
 * Shows one text preview for each font listed by EffectConfigs.getFonts, which supplies both the
 * count and the asset paths. Position 0 always uses the default typeface. Every other position
 * loads its typeface from the app's assets on each bind, with no cache. refresh rebinds every row
 * from the current list.
 */
package com.draronor.landscape.gogglephotoframes.pv4.adapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private final AssetManager assets;
    private final Activity activity;

    public FontAdapter(Activity activity) {
        this.activity = activity;
        assets = activity.getAssets();
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_font, parent, false));
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {

        // The entry at index 0 is never read as a path.
        if (position != 0) {
            Typeface typeface = Typeface.createFromAsset(assets, EffectConfigs.getFonts().get(position));
            holder.textView.setTypeface(typeface);
        } else {
            holder.textView.setTypeface(Typeface.DEFAULT);
        }

    }

    @Override
    public int getItemCount() {
        return EffectConfigs.getFonts().size();
    }

    public void refresh()
    {
        // Re-reads the count from getFonts and rebinds all rows, so a changed list is shown.
        notifyDataSetChanged();
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        FontViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }

    }
}
