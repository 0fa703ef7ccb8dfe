/*
 * Shows the same fragment_empty layout as EmptyFragment and has no behaviour of its own; the
 * inflated view is left unattached, because the fragment manager adds it to the container.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.landscape.gogglephotoframes.pv4.R;

public  class PlaceholderFragment extends Fragment {
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
          return inflater.inflate(R.layout.fragment_empty, container, false);
     }
}
