/*
 * Reads OnSwipe XML attributes into public fields that configure a MotionLayout swipe. The anchor
 * side and drag direction are turned into an (x, y) anchor point and a drag vector by looking them
 * up in two static tables. The bounds helpers look up views by id and fill a RectF that the caller
 * supplies. setReversed rewrites some rows of the shared tables and then recomputes this handler's
 * anchor and vector, so it relies on the constructor having parsed touchAnchorSide and
 * dragDirection first.
 */
package motion;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class SwipeHandler {

    /**
     * Used as a row index into TOUCH_ANCHORS, so only 0..6 work; a larger parsed value throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    public int touchAnchorSide = 0;
    /**
     * Values 0..5 index DRAG_DIRECTIONS; 6 or more switches the handler to unconstrained mode with
     * a NaN drag vector.
     */
    public int dragDirection = 0;
    public int onTouchUp = 0;
    /**
     * For every resource-id field here, -1 means unset, and the lookups that read these fields
     * return null.
     */
    public int touchAnchorId = -1;
    public int touchRegionId = -1;
    public int limitBoundsTo = -1;
    /**
     * Stays at the centre (0.5, 0.5) unless the touchAnchorSide attribute or setReversed
     * overwrites it from TOUCH_ANCHORS.
     */
    public float touchAnchorY = 0.5f;
    public float touchAnchorX = 0.5f;
    public int rotationCenterId = -1;
    public boolean unconstrained = false;
    /**
     * The default (0, 1) stands until dragDirection is parsed or setReversed recomputes it; a NaN
     * here marks unconstrained mode, which toString reports as rotation.
     */
    public float dragVectorX = 0.0f;
    public float dragVectorY = 1.0f;
    public boolean isLocked = false;
    public float maxVelocity = 4.0f;
    public float maxAcceleration = 1.2f;
    public boolean moveWhenScrollAtTop = true;
    public float dragScale = 1.0f;
    public int nestedScrollFlags = 0;
    public float dragThreshold = 10.0f;
    public float springDamping = 10f;
    public float springMass = 1f;
    /**
     * NaN means the attribute was absent.
     */
    public float springStiffness = Float.NaN;
    public float springStopThreshold = Float.NaN;
    public int springBoundary = 0;
    public int autoCompleteMode = 0;

    public final MotionLayout motionLayout;

    /**
     * Each row is an (x, y) anchor given as a fraction of the view. The array is static and
     * mutable, so the rows 5 and 6 that setReversed rewrites are seen by every SwipeHandler.
     */
    public static final float[][] TOUCH_ANCHORS = new float[][]{
            {.5f, 0f}, {0f, .5f}, {1f, .5f}, {.5f, 1f}, {.5f, .5f}, {0f, .5f}, {1f, .5f},
    };

    /**
     * Each row is a unit drag vector; rows 4 and 5 are rewritten by setReversed and shared across
     * all instances.
     */
    public static final float[][] DRAG_DIRECTIONS = new float[][]{
            {0f, -1f}, {0f, 1f}, {-1f, 0f}, {1f, 0f}, {-1f, 0f}, {1f, 0f},
    };

    /**
     * Returns null when no id is set or the view isn't found. Otherwise it writes the view's
     * edges, relative to its parent, into the given rect and returns that same object, so callers
     * can reuse one RectF.
     */
    public final RectF getLimitBounds(MotionLayout layout, RectF bounds) {
        if (limitBoundsTo == -1) return null;

        View view = layout.findViewById(limitBoundsTo);
        if (view == null) return null;

        bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return bounds;
    }

    /**
     * Works like getLimitBounds but searches any ViewGroup for touchRegionId.
     */
    public final RectF getTouchRegionBounds(ViewGroup group, RectF bounds) {
        if (touchRegionId == -1) return null;
        View view = group.findViewById(touchRegionId);
        if (view == null) return null;

        bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return bounds;
    }

    public SwipeHandler(Context context, MotionLayout layout, XmlResourceParser parser) {
        motionLayout = layout;

        // Xml.asAttributeSet reads the attributes of the parser's current tag, so the parser must
        // sit on the OnSwipe element when this runs.
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), res.Styleable.OnSwipe);

        // Only attributes that are present are visited, so any absent attribute leaves its field
        // at the default declared above.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = a.getIndex(i);
            if (index == res.Styleable.OnSwipe_touchAnchorId) {
                touchAnchorId = a.getResourceId(index, touchAnchorId);
            } else if (index == res.Styleable.OnSwipe_touchAnchorSide) {
                touchAnchorSide = a.getInt(index, touchAnchorSide);
                // Example: side 2 gives anchor (1, 0.5), the midpoint of the right edge in
                // fractional terms.
                touchAnchorX = TOUCH_ANCHORS[touchAnchorSide][0];
                touchAnchorY = TOUCH_ANCHORS[touchAnchorSide][1];
            } else if (index == res.Styleable.OnSwipe_dragDirection) {
                dragDirection = a.getInt(index, dragDirection);
                // Example: direction 3 gives vector (1, 0); direction 6 clears both components to
                // NaN and sets unconstrained.
                if (dragDirection < 6) {
                    dragVectorX = DRAG_DIRECTIONS[dragDirection][0];
                    dragVectorY = DRAG_DIRECTIONS[dragDirection][1];
                } else {
                    dragVectorY = Float.NaN;
                    dragVectorX = Float.NaN;
                    unconstrained = true;
                }
            } else if (index == res.Styleable.OnSwipe_maxVelocity) {
                maxVelocity = a.getFloat(index, maxVelocity);
            } else if (index == res.Styleable.OnSwipe_maxAcceleration) {
                maxAcceleration = a.getFloat(index, maxAcceleration);
            } else if (index == res.Styleable.OnSwipe_moveWhenScrollAtTop) {
                moveWhenScrollAtTop = a.getBoolean(index, moveWhenScrollAtTop);
            } else if (index == res.Styleable.OnSwipe_dragScale) {
                dragScale = a.getFloat(index, dragScale);
            } else if (index == res.Styleable.OnSwipe_dragThreshold) {
                dragThreshold = a.getFloat(index, dragThreshold);
            } else if (index == res.Styleable.OnSwipe_touchRegionId) {
                touchRegionId = a.getResourceId(index, touchRegionId);
            } else if (index == res.Styleable.OnSwipe_onTouchUp) {
                onTouchUp = a.getInt(index, onTouchUp);
            } else if (index == res.Styleable.OnSwipe_nestedScrollFlags) {
                nestedScrollFlags = a.getInteger(index, 0);
            } else if (index == res.Styleable.OnSwipe_limitBoundsTo) {
                limitBoundsTo = a.getResourceId(index, 0);
            } else if (index == res.Styleable.OnSwipe_rotationCenterId) {
                rotationCenterId = a.getResourceId(index, rotationCenterId);
            } else if (index == res.Styleable.OnSwipe_springDamping) {
                springDamping = a.getFloat(index, springDamping);
            } else if (index == res.Styleable.OnSwipe_springMass) {
                springMass = a.getFloat(index, springMass);
            } else if (index == res.Styleable.OnSwipe_springStiffness) {
                springStiffness = a.getFloat(index, springStiffness);
            } else if (index == res.Styleable.OnSwipe_springStopThreshold) {
                springStopThreshold = a.getFloat(index, springStopThreshold);
            } else if (index == res.Styleable.OnSwipe_springBoundary) {
                springBoundary = a.getInt(index, springBoundary);
            } else if (index == res.Styleable.OnSwipe_autoCompleteMode) {
                autoCompleteMode = a.getInt(index, autoCompleteMode);
            }
        }

        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    @Override
    public final String toString() {
        String ret;
        // A NaN X component is the marker for unconstrained mode.
        if (Float.isNaN(dragVectorX)) {
            ret = "rotation";
        } else {
            ret = dragVectorX + " , " + dragVectorY;
        }
        return ret;
    }

    /**
     * Row assignments copy array references, so after a reversed call DRAG_DIRECTIONS[4] is the
     * same float[] object as row 3, {1, 0}. Because the tables are static, this also changes the
     * anchors and vectors that later-constructed handlers read.
     */
    public final void setReversed(boolean reversed) {
        if (reversed) {
            DRAG_DIRECTIONS[4] = DRAG_DIRECTIONS[3];
            DRAG_DIRECTIONS[5] = DRAG_DIRECTIONS[2];
            TOUCH_ANCHORS[5] = TOUCH_ANCHORS[2];
            TOUCH_ANCHORS[6] = TOUCH_ANCHORS[1];
        } else {
            DRAG_DIRECTIONS[4] = DRAG_DIRECTIONS[2];
            DRAG_DIRECTIONS[5] = DRAG_DIRECTIONS[3];
            TOUCH_ANCHORS[5] = TOUCH_ANCHORS[1];
            TOUCH_ANCHORS[6] = TOUCH_ANCHORS[2];
        }
        // The anchor is always refreshed, even if touchAnchorSide was never parsed; in that case
        // side 0 yields (0.5, 0).
        touchAnchorX = TOUCH_ANCHORS[touchAnchorSide][0];
        touchAnchorY = TOUCH_ANCHORS[touchAnchorSide][1];
        // Unconstrained handlers keep their NaN vector.
        if (dragDirection >= 6) return;
        dragVectorX = DRAG_DIRECTIONS[dragDirection][0];
        dragVectorY = DRAG_DIRECTIONS[dragDirection][1];
    }


    public float touchX;
    public float touchY;
    public float[] position = new float[2];
    public int[] location = new int[2];
}
