package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Working replacement for the image cropper library's crop view: shows the picture fitted to the
 * view with a crop frame over it; a drag moves the frame corner nearest to the touch.
 */
public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** Smallest frame side, in view pixels. */
    private static final float MIN_SIZE = 60;

    private final RectF frame = new RectF();
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private boolean dragRight, dragBottom;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        frame.setEmpty();
        super.setImageBitmap(bm);
    }

    /** Where the picture is drawn, in view pixels. */
    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The frame starts as the whole picture, once the layout has placed it.
        if (frame.isEmpty()) {
            frame.set(imageBounds());
        }
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragRight = event.getX() > frame.centerX();
            dragBottom = event.getY() > frame.centerY();
        }
        RectF bounds = imageBounds();
        float x = Math.max(bounds.left, Math.min(bounds.right, event.getX()));
        float y = Math.max(bounds.top, Math.min(bounds.bottom, event.getY()));
        if (dragRight) {
            frame.right = Math.max(x, frame.left + MIN_SIZE);
        } else {
            frame.left = Math.min(x, frame.right - MIN_SIZE);
        }
        if (dragBottom) {
            frame.bottom = Math.max(y, frame.top + MIN_SIZE);
        } else {
            frame.top = Math.min(y, frame.bottom - MIN_SIZE);
        }
        invalidate();
        return true;
    }

    /** The part of the picture inside the frame, at the picture's resolution. */
    public Bitmap getCroppedImage() {
        RectF bounds = imageBounds();
        float scale = bitmap.getWidth() / bounds.width();
        int left = Math.max(0, Math.round((frame.left - bounds.left) * scale));
        int top = Math.max(0, Math.round((frame.top - bounds.top) * scale));
        int right = Math.min(bitmap.getWidth(), Math.round((frame.right - bounds.left) * scale));
        int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom - bounds.top) * scale));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
