package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.draronor.landscape.gogglephotoframes.pv4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Working replacement for the image cropper library's crop screen. It shows the picture of the
 * intent's data Uri (a file:// Uri) in a CropImageView; "Crop" writes the framed part as JPEG to a
 * new time-named file in the cache dir and returns RESULT_OK with that file's Uri as the result
 * data. Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    /** Longest side the picture is decoded at, to keep big camera pictures in memory. */
    private static final int MAX_SIDE = 2048;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_image_button).setOnClickListener(this);
        try {
            cropImageView.setImageBitmap(load(getIntent().getData()));
        } catch (Exception e) {
            Toast.makeText(this, "Could not open the picture", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Decodes the picture scaled down to MAX_SIDE and turned upright per its EXIF orientation. */
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

        int orientation = new ExifInterface(uri.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onClick(View v) {
        // A new name each time, as Glide caches pictures by their path.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
