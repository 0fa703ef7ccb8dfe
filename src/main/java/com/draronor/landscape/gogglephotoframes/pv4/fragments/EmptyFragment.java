/*
 * Shows a fixed empty layout and nothing else: fragment_empty is inflated without attaching it to
 * the container, because the fragment manager attaches the returned view itself.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.landscape.gogglephotoframes.pv4.R;

public class EmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}
