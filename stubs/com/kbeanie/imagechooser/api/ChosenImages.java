package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the image chooser library's multiple-pick result. Multiple picks are never made,
 * so it holds nothing.
 */
public class ChosenImages {
}
