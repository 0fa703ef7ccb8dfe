/*
 * Opens a named file under the frames folder of the app's assets and decodes it to a bitmap,
 * closing the stream even when decoding throws.
 */
package com.draronor.landscape.gogglephotoframes.pv4.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FrameUtils {

    /**
     * Decodes the frame image assets/frames/name.
     */
    public static Bitmap loadBitmap(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open("frames/" + name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
