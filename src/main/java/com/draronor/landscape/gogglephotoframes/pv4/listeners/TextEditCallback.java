package com.draronor.landscape.gogglephotoframes.pv4.listeners;

import com.draronor.landscape.gogglephotoframes.pv4.views.BackAwareEditText;

/**
 * Implemented by the activity that hosts TextFragment; called when the user is done typing.
 */
public interface TextEditCallback {
    /**
     * The field passed is TextFragment.textView itself.
     */
    void onTextDone(BackAwareEditText editText);
}
