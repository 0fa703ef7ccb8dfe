package com.draronor.landscape.gogglephotoframes.pv4.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The picture that is saved: it holds the photo and the frame overlay as children and draws the
 * stickers over them. A touch that starts on a sticker selects it and drags it (two fingers scale
 * and rotate it); every other touch goes to the children. While a sticker is selected, a frame is
 * drawn around it and an opacity bar at the bottom sets its alpha.
 */
public class StickerView extends FrameLayout {

    /**
     * List order is draw order: the last sticker is drawn on top, and findSticker searches from
     * the end for that reason.
     */
    private final ArrayList<StickerItem> stickers = new ArrayList<>();
    private final SeekBar seekBar;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final TouchGesture gesture = new TouchGesture();
    private StickerItem handlingSticker;
    /** Whether the current touch gesture moves the selected sticker instead of reaching the children. */
    private boolean stickerGesture;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // 2 dp wide, so 6 px on a density-3 screen.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);

        seekBar = new SeekBar(context);
        // 0..255 matches the range of StickerItem.alpha.
        seekBar.setMax(255);
        seekBar.setVisibility(GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (handlingSticker != null) {
                    // Also fires for setProgress in setHandlingSticker, where it writes back the
                    // value just read. fromUser is not checked.
                    handlingSticker.alpha = progress;
                    invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Added in the constructor, before children from XML, so the bar starts as the first child
        // until bringToFront moves it last.
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Adds a sticker in the middle of the view, its longer side a third of the view's shorter
     * side, and selects it.
     */
    public void addSticker(StickerItem sticker) {
        // Example: a 200x100 drawable in a 900x1200 view gives size 200 and scale 900/3/200 = 1.5.
        // The sticker is then 300x150 and is moved to (300, 525).
        float size = Math.max(sticker.drawable.getIntrinsicWidth(), sticker.drawable.getIntrinsicHeight());
        // The view must already be laid out: a width of 0 gives scale 0, and that sticker can
        // never be touched again.
        float scale = Math.min(getWidth(), getHeight()) / 3f / size;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - sticker.drawable.getIntrinsicHeight() * scale) / 2);
        stickers.add(sticker);
        setHandlingSticker(sticker);
    }

    public StickerItem getHandlingSticker() {
        return handlingSticker;
    }

    /**
     * Selects a sticker and shows the opacity bar for it; null clears the selection and hides
     * the bar.
     */
    public void setHandlingSticker(StickerItem sticker) {
        handlingSticker = sticker;
        if (sticker != null) {
            seekBar.setProgress(sticker.alpha);
            seekBar.setVisibility(VISIBLE);
            // Kept the last child, so it is drawn over the stickers (see drawChild).
            seekBar.bringToFront();
        } else {
            seekBar.setVisibility(GONE);
        }
        invalidate();
    }

    public SeekBar getseekbar() {
        return seekBar;
    }

    /**
     * Applies a change to every sticker; used to move them together with the frame overlay.
     */
    public void transformStickers(Matrix change) {
        for (StickerItem sticker : stickers) {
            // postConcat applies the change after the existing placement, in view coordinates.
            sticker.matrix.postConcat(change);
        }
        invalidate();
    }

    /**
     * Writes what the view shows as a JPEG file.
     */
    public void save(File file) {
        // The view needs a non-zero size, because createBitmap throws IllegalArgumentException for
        // a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Everything drawn now goes into the file, including the selection frame and opacity bar
        // while a sticker is selected. setHandlingSticker(null) first leaves them out.
        draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent areas come out black.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // A failure is only logged: the caller is not told, and the file may be partial.
            e.printStackTrace();
        }
        // The pixel memory is freed now instead of at garbage collection.
        bitmap.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A GONE bar never reaches drawChild, so the stickers are drawn here, after every child.
        if (seekBar.getVisibility() != VISIBLE) {
            drawStickers(canvas);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A visible opacity bar is the last child; the stickers go between the other children and it.
        if (child == seekBar) {
            drawStickers(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private void drawStickers(Canvas canvas) {
        for (StickerItem sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null) {
            float w = handlingSticker.drawable.getIntrinsicWidth();
            float h = handlingSticker.drawable.getIntrinsicHeight();
            // The drawable's corners in its own coordinates, mapped into view coordinates to
            // follow any rotation.
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            handlingSticker.matrix.mapPoints(corners);
            framePath.reset();
            framePath.moveTo(corners[0], corners[1]);
            framePath.lineTo(corners[2], corners[3]);
            framePath.lineTo(corners[4], corners[5]);
            framePath.lineTo(corners[6], corners[7]);
            framePath.close();
            canvas.drawPath(framePath, framePaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The choice is made on the down only, and every later event of the touch follows it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stickerGesture = false;
            // A touch on the visible opacity bar keeps the selection and goes to the bar.
            if (seekBar.getVisibility() != VISIBLE || ev.getY() < seekBar.getTop()) {
                StickerItem touched = findSticker(ev.getX(), ev.getY());
                // A down on empty space clears the selection and hides the bar.
                stickerGesture = touched != null;
                setHandlingSticker(touched);
            }
        }
        // These touches reach the children, such as the photo with its StickerTouchListener.
        if (!stickerGesture) {
            return super.dispatchTouchEvent(ev);
        }
        // The down that started the gesture also passes here and sets the starting point, so the
        // first move's dx/dy is measured from it.
        if (gesture.onTouch(ev)) {
            Matrix matrix = handlingSticker.matrix;
            matrix.postTranslate(gesture.dx, gesture.dy);
            // Scaling and rotation pivot on the current centre between the fingers.
            matrix.postScale(gesture.scale, gesture.scale, gesture.x, gesture.y);
            matrix.postRotate(gesture.rotation, gesture.x, gesture.y);
            invalidate();
        }
        // Consumed entirely, so the children see nothing of a sticker gesture.
        return true;
    }

    /** The topmost sticker under the point, or null. */
    private StickerItem findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
