package com.draronor.landscape.gogglephotoframes.pv4.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /* Get the app's folder in the public Pictures dir, or an empty string if it cannot be created. */
    private static String publicPicturesDir(String appName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
        // An existing folder is reused. The empty string is the failure signal that callers test
        // for.
        if (!file.exists() && !file.mkdirs()) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageMounted() {

        String extState = Environment.getExternalStorageState();
        return extState.equals(Environment.MEDIA_MOUNTED);
    }

    /* Create a file in pictures dir with the file name defined by current time */
    public static File createImageFile(Context context, String appName) {
        // Names have one-second resolution, so two images made in the same second get the same
        // file. Locale.ENGLISH keeps the digits ASCII on every device.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        String path = "";

        if (isExternalStorageMounted()) {
            path = publicPicturesDir(appName);
            if (!TextUtils.isEmpty(path)) {
                path += File.separator + imageFileName;
            }
        } else {
            // Without mounted external storage, the image goes to app-private internal storage.
            path = context.getFilesDir().getPath() + File.separator + imageFileName;
        }

        // Null only when external storage is mounted but the Pictures folder could not be made.
        // There is no fallback to internal storage then.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return new File(path);
    }

    /* Get the save image Dir path.  */
    public static File getImageDir(Context context, String appName) {
        if (isExternalStorageMounted()) {
            // If the folder cannot be created, this returns a File with an empty path.
            return new File(publicPicturesDir(appName));
        }
        return new File(context.getFilesDir().getPath());
    }
}
