/*
 * Shows one saved image file and maps image files to MediaStore content Uris. onCreate loads the
 * file named by the "imgfilePath" extra into the image view through Glide. getImageContentUri
 * first looks the path up in MediaStore and inserts a row only when nothing matches and the file
 * exists.
 */
package com.draronor.landscape.gogglephotoframes.pv4.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draronor.landscape.gogglephotoframes.pv4.R;

import java.io.File;

/**
 * Shows one saved picture, the file at the "imgfilePath" extra.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // The extra must be set, because new File(null) throws a NullPointerException.
        Glide.with(this).load(new File(getIntent().getStringExtra("imgfilePath")))
                .into((ImageView) findViewById(R.id.imageView));
    }

    /**
     * The MediaStore content Uri of an image file: the existing entry for its path, else a new
     * entry when the file exists, else null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        // The query asks only for _ID, so column 0 of a matching row is the id.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // For example, id 42 gives the external images Uri ending in /42. The finally
                    // block still closes the cursor on this return.
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // The new row holds only the path. The resolver's Uri is returned as is, and it is null if
        // the insert fails.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
