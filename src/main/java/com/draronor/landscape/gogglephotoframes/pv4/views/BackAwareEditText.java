package com.draronor.landscape.gogglephotoframes.pv4.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that tells its listener when Back is pressed while it has the focus, also while the
 * keyboard is open (the key would otherwise only close the keyboard and never reach the activity).
 * With a listener set, the key is used up here, so Back is reported once.
 */
public class BackAwareEditText extends AppCompatEditText {

    public interface BackPressedListener {
        void onImeBack(BackAwareEditText editText);
    }

    private BackPressedListener backPressedListener;

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacting only to ACTION_UP gives one call per press. Without a listener, every Back key
        // goes on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressedListener != null) {
            backPressedListener.onImeBack(this);
            // Consuming the key stops the keyboard and the activity from handling the same press
            // again.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
