package com.draronor.landscape.gogglephotoframes.pv4.listeners;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.draronor.landscape.gogglephotoframes.pv4.sticker.StickerView;
import com.draronor.landscape.gogglephotoframes.pv4.sticker.TouchGesture;

/**
 * Set on the photo: dragging, pinching and twisting on it move, scale and rotate the frame overlay,
 * and the stickers with it. Each of the three only happens when its flag is on.
 */
public class StickerTouchListener implements View.OnTouchListener {

    private final boolean translate, scale, rotate;
    private final ImageView frame;
    private final StickerView stickerView;
    private final TouchGesture gesture = new TouchGesture();

    public StickerTouchListener(boolean translate, boolean scale, boolean rotate, ImageView frame, StickerView stickerView) {
        this.translate = translate;
        this.scale = scale;
        this.rotate = rotate;
        this.frame = frame;
        this.stickerView = stickerView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down and up only reset the gesture, but they are still consumed: returning false on the
        // down would stop the rest of the touch from arriving.
        if (!gesture.onTouch(event)) {
            return true;
        }
        // The frame scales and rotates about its centre; the stickers get the same change.
        Matrix change = new Matrix();
        if (translate) {
            frame.setTranslationX(frame.getTranslationX() + gesture.dx);
            frame.setTranslationY(frame.getTranslationY() + gesture.dy);
            // The stickers get the same shift, so they stay in place relative to the frame.
            change.postTranslate(gesture.dx, gesture.dy);
        }
        // Computed after the shift. The frame is a child of StickerView, so this centre is in the
        // coordinates the sticker matrices use. The view's default pivot is also its centre, so
        // the frame and the stickers turn about the same point.
        float centreX = frame.getLeft() + frame.getWidth() / 2f + frame.getTranslationX();
        float centreY = frame.getTop() + frame.getHeight() / 2f + frame.getTranslationY();
        if (scale) {
            // Factors multiply across moves: 1.5 and then 0.8 leave the scale at 1.2.
            frame.setScaleX(frame.getScaleX() * gesture.scale);
            frame.setScaleY(frame.getScaleY() * gesture.scale);
            change.postScale(gesture.scale, gesture.scale, centreX, centreY);
        }
        if (rotate) {
            frame.setRotation(frame.getRotation() + gesture.rotation);
            change.postRotate(gesture.rotation, centreX, centreY);
        }
        stickerView.transformStickers(change);
        return true;
    }
}
