package com.kbeanie.imagechooser.api;

/**
 * Working replacement for the image chooser library's chooser types. Each type is also the
 * request code that the chooser's intent is started with.
 */
public class ChooserType {

    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
