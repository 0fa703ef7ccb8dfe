/*
 * Lists the .jpg files in the app's image folder, which FileUtils resolves from
 * AppController.appTitle. The files are sorted newest first and shown in a grid through an
 * ArrayAdapter that loads each file with Glide. A tap opens the file's absolute path in
 * ImageViewActivity. The adapter and the click listener share the same images list, so a grid
 * position indexes both.
 */
package com.draronor.landscape.gogglephotoframes.pv4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * "My Work": a grid of the saved pictures, newest first; a tap opens one in ImageViewActivity.
 */
public class ViewAlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_album);

        // Saved pictures are .jpg files; without external storage the folder is the files dir,
        // which holds other files too.
        File[] files = FileUtils.getImageDir(this, AppController.appTitle).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The match is case-sensitive, so a name ending in ".JPG" is left out.
                return file.getName().endsWith(".jpg");
            }
        });
        final List<File> images = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        if (files != null) {
            images.addAll(Arrays.asList(files));
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort descending. With b at 200 and a at 100 the
                // result is positive, so a comes after b. Long.compareTo avoids the overflow that
                // subtracting the times could cause.
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });

        GridView grid = findViewById(R.id.gridAlbum);
        // The txtEmpty view replaces the grid while the adapter has no items.
        grid.setEmptyView(findViewById(R.id.txtEmpty));
        grid.setAdapter(new ArrayAdapter<File>(this, R.layout.album_item, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused. The root of album_item must be an ImageView, or the
                // cast fails.
                ImageView view = (ImageView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.album_item, parent, false));
                Glide.with(ViewAlbumActivity.this).load(getItem(position)).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into images, the same list the adapter shows.
                startActivity(new Intent(ViewAlbumActivity.this, ImageViewActivity.class)
                        .putExtra("imgfilePath", images.get(position).getAbsolutePath()));
            }
        });
    }
}
