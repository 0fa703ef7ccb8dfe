/*
 * Offers a two-column grid of patterns, and a tap on one turns that image into a repeating fill
 * for the text drawn by TextFragment's shared static text view. The tapped position indexes
 * EffectConfigs.getPatterns(), which Glide loads as a bitmap. The callback then builds a tiled
 * shader from the bitmap and installs it on the text view's paint. For this to work, the adapter's
 * item order must match the order of that pattern list, and TextFragment.textView must already
 * exist when a tap arrives.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.PatternAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.RecyclerItemClickListener;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;

public class PatternFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_pattern, container, false);

        RecyclerView recyclerView=view.findViewById(R.id.recyclerViewFont);
        // The layout manager places two items per row and scrolls vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        PatternAdapter patternAdapter=new PatternAdapter(getActivity());
        recyclerView.setAdapter(patternAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Log.e("~~~pos==",""+pos);
                // The image is loaded through the application context, so the request is not tied
                // to this fragment's lifecycle. asBitmap makes Glide deliver a Bitmap, which the
                // shader needs.
                Glide.with(getActivity().getApplicationContext()).load(EffectConfigs.getPatterns().get(pos)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override

                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {

                        // REPEAT on both axes tiles the pattern across the whole text area, so a
                        // small image still fills every glyph.
                        Shader shader = new BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                        TextFragment.textView.getPaint().setShader(shader);
                        // Setting the same text again makes the view lay out and redraw with the
                        // paint that now has the new shader.
                        TextFragment.textView.setText(TextFragment.textView.getText());
                    }
                });

            }
        }));
        return view;
    }
}
