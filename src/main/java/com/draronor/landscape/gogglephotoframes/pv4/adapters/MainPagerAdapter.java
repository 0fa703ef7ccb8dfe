/*
 * Supplies the four pages of the main pager in a fixed order: empty, text fonts, placeholder and
 * pattern. Each getItem call builds a new fragment.
 */
package com.draronor.landscape.gogglephotoframes.pv4.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.draronor.landscape.gogglephotoframes.pv4.fragments.EmptyFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.PatternFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.PlaceholderFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.TextFontsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the cases in getItem; positions 0 to 3 each have a fragment.
     */
    private final int fragmentCount = 4;

    public MainPagerAdapter(FragmentManager fm) { super(fm); }

    @Override
    public Fragment getItem(int position) {

        switch (position)
        {
            case 0:
                return new EmptyFragment();
            case 1:
                return new TextFontsFragment();
            case 2:
                return new PlaceholderFragment();
            case 3:
                return new PatternFragment();

            // Any other position gives null.
            default: return null;

        }
    }

    @Override
    public int getCount() {
        return fragmentCount;
    }
}
