/*
 * Models the four sides of a rectangle as enum constants, each carrying one float offset, so the
 * four offsets together form a single rectangle shared by every user of the enum. Dragging goes
 * through snapTo, which clamps a side to the enclosing rectangle when within a threshold and
 * otherwise keeps it at least 40 units, scaled, from the opposite side. moveToEdge, distanceTo and
 * isNearEdge relate a side to a given rectangle's edges, while computeOffset and collidesWith
 * derive one side from the other three through AspectRatioUtil. Those last two read the other
 * sides' current offsets, so those must be set first.
 */
package app.snap;

import android.graphics.Rect;

import com.edmodo.cropper.util.AspectRatioUtil;

public enum RectSide {

    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * One offset per constant; enum constants exist once per loaded class, so two rectangles in
     * use at once would read and write the same four values.
     */
    private float offset;

    /**
     * Negative when the TOP offset exceeds the BOTTOM offset; width behaves the same way with LEFT
     * and RIGHT.
     */
    public static float height() {
        return BOTTOM.getOffset() - TOP.getOffset();
    }

    public static float width() {
        return RIGHT.getOffset() - LEFT.getOffset();
    }

    // The opposite side is kept at least 40 px away.
    private static float snapBottom(float floatingY, Rect enclosingRect, float threshold, float scaleFactor) {

        // Within threshold of the enclosing bottom, or already past it, the side jumps to that
        // edge and the 40-unit minimum is not checked.
        if (enclosingRect.bottom - floatingY < threshold) {
            return enclosingRect.bottom;
        }

        float snap1 = Float.NEGATIVE_INFINITY;
        if (floatingY <= TOP.getOffset() + 40.0F) {
            snap1 = TOP.getOffset() + 40.0F;
        }

        float snap2 = Float.NEGATIVE_INFINITY;
        if ((floatingY - TOP.getOffset()) * scaleFactor <= 40.0F) {
            snap2 = TOP.getOffset() + 40.0F / scaleFactor;
        }

        // Candidates left at negative infinity drop out of the max, so the largest applicable
        // minimum wins. With TOP at 100, scaleFactor 2 and floatingY 110: snap1 is 140, (110 -
        // 100) * 2 = 20 gives snap2 120, and the result is 140; with scaleFactor 0.5 snap2 becomes
        // 180 and wins.
        return Math.max(floatingY, Math.max(snap2, snap1));
    }

    private static float snapLeft(float floatingX, Rect enclosingRect, float threshold, float scaleFactor) {

        if (floatingX - enclosingRect.left < threshold) {
            return enclosingRect.left;
        }

        float snap1 = Float.POSITIVE_INFINITY;
        if (floatingX >= RIGHT.getOffset() - 40.0F) {
            snap1 = RIGHT.getOffset() - 40.0F;
        }

        float snap2 = Float.POSITIVE_INFINITY;
        if ((RIGHT.getOffset() - floatingX) / scaleFactor <= 40.0F) {
            snap2 = RIGHT.getOffset() - scaleFactor * 40.0F;
        }

        // Mirror of snapBottom using min and positive infinity; here the gap is divided by
        // scaleFactor and the minimum multiplied by it. With RIGHT at 300, scaleFactor 2 and
        // floatingX 280: snap1 is 260, (300 - 280) / 2 = 10 gives snap2 300 - 80 = 220, and the
        // result is 220.
        return Math.min(floatingX, Math.min(snap2, snap1));
    }

    private static float snapRight(float floatingX, Rect enclosingRect, float threshold, float scaleFactor) {

        if (enclosingRect.right - floatingX < threshold) {
            return enclosingRect.right;
        }

        float snap1 = Float.NEGATIVE_INFINITY;
        if (floatingX <= LEFT.getOffset() + 40.0F) {
            snap1 = LEFT.getOffset() + 40.0F;
        }

        float snap2 = Float.NEGATIVE_INFINITY;
        if ((floatingX - LEFT.getOffset()) / scaleFactor <= 40.0F) {
            snap2 = LEFT.getOffset() + scaleFactor * 40.0F;
        }

        // With LEFT at 100, scaleFactor 2 and floatingX 150: snap1 stays unused since 150 > 140,
        // (150 - 100) / 2 = 25 gives snap2 180, so the result is 180.
        return Math.max(floatingX, Math.max(snap2, snap1));
    }

    private static float snapTop(float floatingY, Rect enclosingRect, float threshold, float scaleFactor) {

        if (floatingY - enclosingRect.top < threshold) {
            return enclosingRect.top;
        }

        float snap1 = Float.POSITIVE_INFINITY;
        if (floatingY >= BOTTOM.getOffset() - 40.0F) {
            snap1 = BOTTOM.getOffset() - 40.0F;
        }

        float snap2 = Float.POSITIVE_INFINITY;
        if ((BOTTOM.getOffset() - floatingY) * scaleFactor <= 40.0F) {
            snap2 = BOTTOM.getOffset() - 40.0F / scaleFactor;
        }

        // Smallest of the dragged position and any applicable minimums, which keeps TOP at least
        // 40 above BOTTOM unless it snapped to the enclosing top.
        return Math.min(floatingY, Math.min(snap2, snap1));
    }

    /**
     * Touching an edge counts as inside; any single coordinate past its edge makes the result
     * true.
     */
    private boolean isOutside(float top, float left, float bottom, float right, Rect rect) {
        return top < rect.top ||
                left < rect.left ||
                bottom > rect.bottom ||
                right > rect.right;
    }

    /**
     * Signed: positive when the rectangle's matching edge lies at a larger coordinate. A LEFT
     * offset of 50 against rect.left 20 gives -30.
     */
    public float distanceTo(Rect rect) {

        float targetOffset = offset;

        switch (this) {
            case LEFT:
                targetOffset = rect.left;
                break;
            case TOP:
                targetOffset = rect.top;
                break;
            case RIGHT:
                targetOffset = rect.right;
                break;
            case BOTTOM:
                targetOffset = rect.bottom;
        }

        return targetOffset - offset;
    }

    /**
     * Distance is measured inward from the edge, so a side already past the edge gives a negative
     * value and counts as near.
     */
    public boolean isNearEdge(Rect drawerRect, float minEdgeDistanceToSnap) {
        switch (this) {
            case LEFT:
                return offset - drawerRect.left < minEdgeDistanceToSnap;

            case TOP:
                return offset - drawerRect.top < minEdgeDistanceToSnap;

            case RIGHT:
                return drawerRect.right - offset < minEdgeDistanceToSnap;

            case BOTTOM:
                return drawerRect.bottom - offset < minEdgeDistanceToSnap;
        }

        return false;
    }

    /**
     * Returns how far the side moved, signed the same way as distanceTo before the move.
     */
    public float moveToEdge(Rect rect) {
        float fromOffset = offset;
        switch (this) {
            case LEFT:
                offset = rect.left;
                break;
            case TOP:
                offset = rect.top;
                break;
            case RIGHT:
                offset = rect.right;
                break;
            case BOTTOM:
                offset = rect.bottom;
                break;
        }
        return offset - fromOffset;
    }

    /**
     * LEFT and RIGHT use only floatingX, TOP and BOTTOM only floatingY; thresholdDp is passed
     * through unchanged and compared directly with the coordinates.
     */
    public void snapTo(float floatingX, float floatingY, Rect enclosingRect, float thresholdDp, float scaleFactor) {

        switch (this) {
            case LEFT:
                offset = snapLeft(floatingX, enclosingRect, thresholdDp, scaleFactor);
                break;
            case TOP:
                offset = snapTop(floatingY, enclosingRect, thresholdDp, scaleFactor);
                break;
            case RIGHT:
                offset = snapRight(floatingX, enclosingRect, thresholdDp, scaleFactor);
                break;
            case BOTTOM:
                offset = snapBottom(floatingY, enclosingRect, thresholdDp, scaleFactor);
                break;
        }
    }

    /**
     * Here this is the side AspectRatioUtil would recompute and side is the one moved onto rect's
     * edge; the side opposite to it moves the same distance the other way and the remaining side
     * stays. For TOP at 50, BOTTOM at 150 and rect.top 40, d is -10, giving top 40 and bottom 160
     * before LEFT or RIGHT is derived.
     */
    public boolean collidesWith(RectSide side, Rect rect, float cornerRadius) {
        float d = side.distanceTo(rect);

        switch (this) {
            case LEFT:
                if (side.equals(TOP)) {
                    float top = rect.top;
                    float bottom = BOTTOM.getOffset() - d;
                    float right = RIGHT.getOffset();
                    float left = AspectRatioUtil.calculateLeft(top, right, bottom, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }

                if (side.equals(BOTTOM)) {
                    float bottom = rect.bottom;
                    float top = TOP.getOffset() - d;
                    float right = RIGHT.getOffset();
                    float left = AspectRatioUtil.calculateLeft(top, right, bottom, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }
                break;

            case TOP:
                if (side.equals(LEFT)) {
                    float left = rect.left;
                    float right = RIGHT.getOffset() - d;
                    float bottom = BOTTOM.getOffset();
                    float top = AspectRatioUtil.calculateTop(left, right, bottom, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }

                if (side.equals(RIGHT)) {
                    float right = rect.right;
                    float left = LEFT.getOffset() - d;
                    float bottom = BOTTOM.getOffset();
                    float top = AspectRatioUtil.calculateTop(left, right, bottom, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }
                break;

            case RIGHT:
                if (side.equals(TOP)) {
                    float top = rect.top;
                    float bottom = BOTTOM.getOffset() - d;
                    float left = LEFT.getOffset();
                    float right = AspectRatioUtil.calculateRight(left, top, bottom, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }

                if (side.equals(BOTTOM)) {
                    float bottom = rect.bottom;
                    float top = TOP.getOffset() - d;
                    float left = LEFT.getOffset();
                    float right = AspectRatioUtil.calculateRight(left, top, bottom, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }
                break;
            case BOTTOM:
                if (side.equals(LEFT)) {
                    float left = rect.left;
                    float right = RIGHT.getOffset() - d;
                    float top = TOP.getOffset();
                    float bottom = AspectRatioUtil.calculateBottom(left, top, right, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }

                if (side.equals(RIGHT)) {
                    float right = rect.right;
                    float left = LEFT.getOffset() - d;
                    float top = TOP.getOffset();
                    float bottom = AspectRatioUtil.calculateBottom(left, top, right, cornerRadius);
                    return isOutside(top, left, bottom, right, rect);
                }
        }

        // Pairs that are not adjacent, including a side with itself or its opposite, reach here
        // and report a collision.
        return true;
    }

    /**
     * All four offsets are read before the switch, so this side's new value comes only from the
     * other three and the passed value.
     */
    public void computeOffset(float cornerRadius) {

        float left = LEFT.getOffset();
        float top = TOP.getOffset();
        float right = RIGHT.getOffset();
        float bottom = BOTTOM.getOffset();

        switch (this) {
            case LEFT:
                offset = AspectRatioUtil.calculateLeft(top, right, bottom, cornerRadius);
                break;
            case TOP:
                offset = AspectRatioUtil.calculateTop(left, right, bottom, cornerRadius);
                break;
            case RIGHT:
                offset = AspectRatioUtil.calculateRight(left, top, bottom, cornerRadius);
                break;
            case BOTTOM:
                offset = AspectRatioUtil.calculateBottom(left, top, right, cornerRadius);
                break;
        }
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Adds to the current offset; the parameter hides the field, hence this.offset.
     */
    public void shiftOffset(float offset) {
        this.offset += offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
