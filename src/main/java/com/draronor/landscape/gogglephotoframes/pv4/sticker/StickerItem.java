package com.draronor.landscape.gogglephotoframes.pv4.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One sticker: its drawable, the matrix that places it in the StickerView, and its alpha (0..255).
 */
public class StickerItem {

    final Drawable drawable;
    final Matrix matrix = new Matrix();
    int alpha = 255;

    public StickerItem(Drawable drawable) {
        this.drawable = drawable;
        // Bounds at intrinsic size let the matrix map drawable pixels. A drawable with no
        // intrinsic size reports -1 and so gets empty bounds that nothing can hit.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    void draw(Canvas canvas) {
        // save/restore keeps this sticker's matrix off the next sticker drawn.
        canvas.save();
        canvas.concat(matrix);
        // Set on every draw because the opacity bar changes the field, not the drawable.
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Whether the view point (x, y) lies on the sticker: the point is mapped back into the
     * drawable's own coordinates and tested against its bounds.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, for example one scaled by 0, is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(drawable.getBounds()).contains(point[0], point[1]);
    }
}
