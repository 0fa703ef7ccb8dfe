package com.draronor.landscape.gogglephotoframes.pv4.sticker;

import android.view.MotionEvent;

/**
 * Follows a one- or two-finger gesture. After each move, x/y is the centre between the fingers
 * (the finger itself when there is one), dx/dy how far that centre moved, scale how much the
 * distance between the fingers grew and rotation how far (in degrees) they turned.
 */
public class TouchGesture {

    public float x, y, dx, dy, scale, rotation;
    private float spread, angle;

    /**
     * Returns true for a move. Any other event (a finger going down or up) only restarts the
     * measuring from the fingers that stay down.
     */
    public boolean onTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is skipped.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        int first = lifted == 0 ? 1 : 0;
        // Example: with three fingers down and index 1 lifting, first is 0 and second is 2.
        int second = first + 1 == lifted ? first + 2 : first + 1;
        float newX = ev.getX(first);
        float newY = ev.getY(first);
        float newSpread = 0;
        float newAngle = 0;
        // A second index past the count means only one finger is measured.
        boolean twoFingers = second < ev.getPointerCount();
        if (twoFingers) {
            float vx = ev.getX(second) - newX;
            float vy = ev.getY(second) - newY;
            // Example: fingers at (0,0) and (30,40) give the centre (15,20), spread 50 and an
            // angle of about 53.13 degrees.
            newX += vx / 2;
            newY += vy / 2;
            newSpread = (float) Math.hypot(vx, vy);
            newAngle = (float) Math.toDegrees(Math.atan2(vy, vx));
        }
        boolean move = action == MotionEvent.ACTION_MOVE;
        dx = newX - x;
        dy = newY - y;
        // Stays 1 unless both the old and new states have two fingers, so there is no division by
        // a zero spread just after a finger lands.
        scale = move && spread > 0 && newSpread > 0 ? newSpread / spread : 1;
        rotation = move && twoFingers ? newAngle - angle : 0;
        x = newX;
        y = newY;
        spread = newSpread;
        angle = newAngle;
        // After a finger goes down or up, the centre jumps. Those events return false, so callers
        // never apply that jump.
        return move;
    }
}
