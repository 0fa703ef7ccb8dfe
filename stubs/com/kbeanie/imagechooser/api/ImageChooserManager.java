package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Working replacement for the image chooser library's manager. It starts the gallery or the camera
 * for result (request code = chooser type) and, in submit, turns the result into a file in
 * {@code <external storage>/bichooser} that it hands to the listener. Everything runs on the
 * calling thread.
 */
public class ImageChooserManager {

    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private ImageChooserListener listener;
    /** The capture output file, or the copy of the last picked picture. */
    private String filePath;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this(activity, null, type);
    }

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this(fragment.getActivity(), fragment, type);
    }

    private ImageChooserManager(Activity activity, Fragment fragment, int type) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the picker; returns the capture output path for the camera, null for the gallery.
     */
    public String choose() throws Exception {
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            File file = newFile();
            filePath = file.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes through the app's FileProvider; a file:// Uri would be refused.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".imagechooser", file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            filePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return filePath;
    }

    /**
     * Hands the picker's result to the listener: the captured file, or a copy of the picked
     * picture; onError when that fails.
     */
    public void submit(int requestCode, Intent data) {
        try {
            if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                // length() is 0 for a missing file too
                if (new File(filePath).length() == 0) {
                    throw new IOException("no picture was taken");
                }
            } else {
                File file = newFile();
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                filePath = file.getAbsolutePath();
            }
            listener.onImageChosen(new ChosenImage(filePath));
        } catch (Exception e) {
            listener.onError("Could not load the picture: " + e.getMessage());
        }
    }

    /**
     * Deletes the earlier pictures in the chooser folder, keeping the current one.
     */
    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getAbsolutePath().equals(filePath)) {
                file.delete();
            }
        }
    }

    /**
     * Restores the capture path of a manager that was rebuilt while the camera was open.
     */
    public void reinitialize(String path) {
        filePath = path;
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "bichooser");
    }

    /** A new time-named file in the chooser folder, which is created if needed. */
    private static File newFile() {
        File folder = folder();
        folder.mkdirs();
        return new File(folder, System.currentTimeMillis() + ".jpg");
    }
}
