package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.MainPagerAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.TextEditCallback;
import com.draronor.landscape.gogglephotoframes.pv4.views.BackAwareEditText;

/**
 * Text editor: the text field, a pager with the font and pattern pages, one button per page and
 * a Done button that hands the text field to the activity (a TextEditCallback).
 */
public class TextFragment extends Fragment {

    /** The text being edited; the font and pattern pages style it. */
    public static BackAwareEditText textView;

    /**
     * Button i shows page i, so this order must follow MainPagerAdapter's page order, and the
     * adapter needs at least four pages.
     */
    private static final int[] pageButtons = {R.id.btn_text, R.id.btn_font, R.id.btn_style, R.id.btn_pattern};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);

        // Reassigned each time the view is created, so the static field always points at the
        // newest editor's text field.
        textView = view.findViewById(R.id.text_edit);
        // Back while typing closes the editor like the activity's Back.
        textView.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
            @Override
            public void onImeBack(BackAwareEditText editText) {
                // getActivity() is non-null only while the fragment is attached.
                getActivity().onBackPressed();
            }
        });

        final ViewPager pager = view.findViewById(R.id.text_pager);
        pager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
        for (int i = 0; i < pageButtons.length; i++) {
            // Copied because the anonymous listener needs an effectively final value; it captures
            // the page number, not the loop counter.
            final int page = i;
            view.findViewById(pageButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }

        // The host activity must implement TextEditCallback, or the cast throws ClassCastException
        // when Done is tapped.
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextEditCallback) getActivity()).onTextDone(textView);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The keyboard would otherwise stay open after the editor is closed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so this runs before super.onDestroyView() while the field
        // is still attached.
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        super.onDestroyView();
    }
}
