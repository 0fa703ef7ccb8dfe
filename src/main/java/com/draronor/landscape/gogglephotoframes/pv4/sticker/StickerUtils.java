package com.draronor.landscape.gogglephotoframes.pv4.sticker;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the sticker assets: one folder per category under assets/stickers.
 */
public class StickerUtils {

    /**
     * The category folder names; empty when the folder cannot be listed.
     */
    public static ArrayList<String> loadCategories(Context context) {
        ArrayList<String> categories = new ArrayList<>();
        try {
            // Under Robolectric the listing holds the files below the folders ("shapes/circle.png").
            for (String name : context.getAssets().list("stickers")) {
                // On a device the names have no slash, and split returns the whole name.
                String category = name.split("/")[0];
                // Keeps the order names were first seen, without duplicates.
                if (!categories.contains(category)) {
                    categories.add(category);
                }
            }
        } catch (IOException e) {
        }
        return categories;
    }

    /**
     * The asset paths (stickers/category/file) of one category's stickers.
     */
    public static ArrayList<String> loadGroup(String category, Context context) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        // Unlike loadCategories, listing errors are thrown to the caller.
        for (String file : context.getAssets().list("stickers/" + category)) {
            paths.add("stickers/" + category + "/" + file);
        }
        return paths;
    }
}
