package com.draronor.landscape.gogglephotoframes.pv4.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.StartFragment;

public abstract class PermissionUtils {

    /**
     * Check if all the requested permissions are granted.
     *
     * @param mActivity   activity to check against
     * @param permissions permissions to check
     * @return false if the list is empty or any permission is not granted
     */
    public static boolean hasPermissions(Activity mActivity, String[] permissions) {

        // An empty array counts as not granted rather than as trivially all granted.
        if (permissions.length < 1) {
            return false;
        }

        boolean granted = true;
        for (String permission : permissions) {
            // Stops at the first permission that is not granted.
            if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    /**
     * Request For Camera Permission is already granted or not.
     *
     * @param activity           requesting activity
     * @param layout             view for the snackbar
     * @param layoutText         rationale text
     * @param permissionCallback called when the permission is already granted
     */
    public static void requestCameraPermission(final Activity activity, View layout, String layoutText, StartFragment.PermissionCallback permissionCallback) {
        // The callback runs only when the permission is already held. The result of a new request
        // arrives in the activity's onRequestPermissionsResult with request code 0.
        if (PermissionUtils.hasPermissions(activity, new String[]{android.Manifest.permission.CAMERA})) {
            permissionCallback.onPermissionGranted();
        } else {
            // A rationale is due after an earlier denial. The snackbar stays until tapped, then
            // asks again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                final Snackbar snack = Snackbar
                        .make(layout, layoutText, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{android.Manifest.permission.CAMERA}, 0);
                            }
                        });
                snack.show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.CAMERA}, 0);
            }
        }
    }

    /**
     * Request For Storage Permission is already granted or not.
     *
     * @param activity           requesting activity
     * @param layout             view for the snackbar
     * @param layoutText         rationale text
     * @param permissionCallback called when the permissions are already granted
     */
    public static void requestStoragePermission(final Activity activity, View layout, String layoutText, StartFragment.PermissionCallback permissionCallback) {

        if (PermissionUtils.hasPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            permissionCallback.onPermissionGranted();
            return;
        }
        // Asks directly only when neither storage permission needs a rationale. If either does,
        // the snackbar is shown first. Storage uses request code 1.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Below Jelly Bean no request is made, since READ_EXTERNAL_STORAGE only exists from
            // that level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(activity, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            final Snackbar snack = Snackbar
                    .make(layout, layoutText, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ActivityCompat.requestPermissions(activity, new String[]
                                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    });
            snack.show();
        }
    }

    /**
     * Check For Camera and Gallery Permission is already granted or not.
     *
     * @param activity requesting activity
     * @param layout   view for the snackbar
     */
    public static void requestAllPermissions(final Activity activity, View layout) {

        // Same pattern for all three permissions, but with a fixed message. It also uses request
        // code 1, so its results share a code with the storage request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(activity, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA ,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            final Snackbar snack = Snackbar
                    .make(layout, "Permission Need for our experiance.", Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ActivityCompat.requestPermissions(activity, new String[]
                                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    });
            snack.show();
        }
    }
}
