package com.kbeanie.imagechooser.api;

/**
 * Working replacement for the image chooser library's single result: the path of the picture's
 * file in the chooser folder.
 */
public class ChosenImage {

    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
