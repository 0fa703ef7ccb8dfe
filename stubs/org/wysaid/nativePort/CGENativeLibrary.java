package org.wysaid.nativePort;

import android.graphics.Bitmap;

/**
 * Stand-in for the GPU filter library's native bridge: it only keeps the image-loading callback
 * and its argument; no native code runs.
 */
public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }
}
