package com.kbeanie.imagechooser.api;

/**
 * Working replacement for the image chooser library's result callback, called by
 * ImageChooserManager.submit on the calling thread.
 */
public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}
