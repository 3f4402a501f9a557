package com.velnenor.themes.angrybirdmovie;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * An eye that follows a point.
 */
public class Eye extends SpriteBatch {
    /**
     * How much of the distance to travel each millisecond.
     */
    private static final float EYE_SPEED = 0.007f;

    /**
     * Max deviation of gaze from center.
     */
    private static final float EYE_RADIUS = 0.07f;

    /**
     * Touch distance from the eye centre is divided by this before being clamped to EYE_RADIUS, so
     * gaze moves one third as far as the finger.
     */
    private static final float GAZE_K = 3.0f;

    private final Vector2f mDefaultPosition;
    private final Vector2f mCenterOfEye;

    private Vector2f mTargetPosition;

    public Eye(Vector2f defaultPosition, Vector2f centerOfEye) {
        super(R.drawable.eye);
        mDefaultPosition = defaultPosition;
        mCenterOfEye = centerOfEye;
        // Shares the default-position object, so lookAt(null) and the initial target refer to the
        // same vector.
        mTargetPosition = defaultPosition;
        setPosition(defaultPosition);
        add(new Sprite());
    }

    @Override
    public void onUpdate(long millisSinceLastUpdate) {
        // Move a part of the distance to the target, proportional to the elapsed time.
        float partToMove = (float) Math.min(1.0, millisSinceLastUpdate * EYE_SPEED);
        // Exponential easing: each update covers a fraction of the remaining gap, so the eye
        // approaches the target but reaches it only when the fraction hits 1. Example: 16 ms gives
        // 0.112 of the gap; 143 ms or more snaps straight there.
        Vector2f diff = mTargetPosition.subtract(mPosition);
        diff = diff.mulitply(partToMove);
        translate(diff);
    }

    /**
     * Look at a point. Passing <code>null</code> makes the eye return to default
     * position.
     *
     * @param position the position to look at, or <code>null</code>.
     */
    public void lookAt(Vector2f position) {
        if (position == null) {
            mTargetPosition = mDefaultPosition;
        } else {
            // A point exactly at the eye centre gives zero length; what normalize returns then
            // decides the result.
            Vector2f toLookAtFromCenter = position.subtract(mCenterOfEye);
            float gazeDistance = toLookAtFromCenter.length() / GAZE_K;
            Vector2f direction = toLookAtFromCenter.normalize();

            if (gazeDistance > EYE_RADIUS) {
                gazeDistance = EYE_RADIUS;
            }

            Vector2f toTargetFromCenter = direction.mulitply(gazeDistance);
            mTargetPosition = toTargetFromCenter.add(mCenterOfEye);
        }
    }

    public boolean isInDefaultPosition() {
        // Easing never lands exactly, so a small tolerance counts as arrived; this lets the scene
        // stop continuous rendering.
        return mDefaultPosition.subtract(mPosition).length() < 0.0001f;
    }
}
