/*
 * Offers a two-column grid of fonts, and a tap applies the chosen typeface to TextFragment's
 * shared static text view. The tapped position indexes EffectConfigs.getFonts(). Position 0 means
 * the system default, and every other position is loaded from the app's assets. The adapter's
 * order must match that list.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.FontAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.RecyclerItemClickListener;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;

public class TextFontsFragment extends Fragment{


    private FontAdapter fontAdapter;
    /**
     * Cached from the application context so typefaces can be created from assets on each tap.
     */
    private AssetManager am;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_textfonts,container,false);

        RecyclerView recyclerView=view.findViewById(R.id.recyclerViewFont);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));


        am = getActivity().getApplicationContext().getAssets();
        fontAdapter=new FontAdapter(getActivity());
        recyclerView.setAdapter(fontAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {

                // The adapter is refreshed on every tap, before the typeface is applied.
                fontAdapter.refresh();

                // Index 0 is never loaded as an asset, so the first entry of the font list only
                // stands for Typeface.DEFAULT.
                if(pos!=0) {

                    // A new Typeface is created from the asset path on every tap, even when the
                    // same font is chosen again.
                    TextFragment.textView.setTypeface(Typeface.createFromAsset(am, EffectConfigs.getFonts().get(pos)));

                }
                else
                    TextFragment.textView.setTypeface(Typeface.DEFAULT);



            }
        }));
        return view;
    }


}
