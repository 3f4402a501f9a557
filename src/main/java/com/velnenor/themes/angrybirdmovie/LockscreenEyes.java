package com.velnenor.themes.angrybirdmovie;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Random;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Class representing the eyes at the lock screen.
 */
public class LockscreenEyes extends SpriteBatch {
    /**
     * The time to complete one blink.
     */
    private static final float ANIMATION_DURATION = 200.0f;

    /**
     * The frame order used for the blink animation.
     */
    private static final int[] ANIMATION_FRAME_ORDER = {
            2,
            1,
            0,
            1,
            2
    };

    /**
     * The number of different eye texture in the sprite sheet.
     */
    private static final int FRAME_VARIATION_COUNT = 3;

    /**
     * Width of one frame in texture space: one third of the sheet, 0.333.
     */
    private static final float FRAME_WIDTH_GL = 1.0f / FRAME_VARIATION_COUNT;

    /**
     * Part of the animation to use for each frame. For instance if
     * ANIMATION_FRAME_ORDER.length is 5 this gets set to 1/5
     */
    private static final float FRAME_PART = 1.0f / ANIMATION_FRAME_ORDER.length;

    private static final int INTER_BLINK_DURATION_MIN = 500;
    private static final int INTER_BLINK_DURATION_MAX = 3500;

    private final Random mRandom = new Random();
    private final Sprite mSprite;

    /** The number of milliseconds to wait for blinking. */
    private int mMillisToNextBlink;

    /** Counter between 0 - 1 indicating how much of the animation is done. */
    private float mPartOfAnimationPassed;

    /** Current frame. Keep track of this so that only update when the current frame is switching. */
    private int mCurrentFrame = -1;

    private boolean mIsLockscreenVisible;

    /**
     * Constructor.
     *
     * @param textureId the resource id of the texture to use.
     * @param sizeRatio width / height of the size of the wanted eyes, since the texture has three
     *                  frames side by side.
     */
    public LockscreenEyes(int textureId, float sizeRatio) {
        super(textureId);
        mSprite = new Sprite(sizeRatio);
        // Scale 3 in x shows one third of the sheet, so a single frame is visible.
        mSprite.setTextureScale(new Vector2f(FRAME_VARIATION_COUNT, 1));
        // Hidden except while a blink plays.
        setVisible(false);
        add(mSprite);
        reset();
    }

    public synchronized void setLockscreenVisible(boolean isVisible) {
        mIsLockscreenVisible = isVisible;

        if (isVisible) {
            reset();
        } else {
            setVisible(false);
        }
    }

    @Override
    public synchronized void onUpdate(long millisSinceLastUpdate) {
        // Nothing advances while the lock screen is hidden, so no blink starts in the background.
        if (mIsLockscreenVisible) {
            // If waiting for blinking.
            if (mPartOfAnimationPassed >= 1) {
                // If waiting, countdown the time to next blink.
                mMillisToNextBlink -= millisSinceLastUpdate;

                if (mMillisToNextBlink <= 0) {
                    // Last wait is over, start the blink.
                    mPartOfAnimationPassed = 0.0f;
                    // Zero elapsed time just picks frame 2 for progress 0 before the batch is
                    // shown.
                    updateFrame(0);                        // Force frame update
                    setVisible(true);
                }
            } else {
                // If animating, advance animation progress and update frame if necessary.
                updateFrame(millisSinceLastUpdate);
            }
        }
    }

    private void reset() {
        mCurrentFrame = -1;
        // Frame 0 is selected up front and mCurrentFrame is -1, so the next frame choice always
        // writes a new offset.
        mSprite.setTextureOffset(new Vector2f(0, 0)); // Avoid rendering wrong frame for one cycle
        // Progress 1 puts the eyes in the waiting state.
        mPartOfAnimationPassed = 1.0f;
        mMillisToNextBlink = mRandom.nextInt(INTER_BLINK_DURATION_MIN, INTER_BLINK_DURATION_MAX);
    }

    private void updateFrame(long millisSinceLastUpdate) {
        mPartOfAnimationPassed += millisSinceLastUpdate / ANIMATION_DURATION;

        // Negative progress is treated as finished too, which also keeps frameIndex from going
        // negative.
        if (mPartOfAnimationPassed >= 1 || mPartOfAnimationPassed < 0) {
            // Animation over, don't show eye and set wait time until next blink
            setVisible(false);
            mCurrentFrame = -1;
            mMillisToNextBlink = mRandom.nextInt(
                    INTER_BLINK_DURATION_MIN,
                    INTER_BLINK_DURATION_MAX);

        } else {
            // Animation has progressed, update current frame.
            int frameIndex = (int)(mPartOfAnimationPassed / FRAME_PART);
            int newFrame = ANIMATION_FRAME_ORDER[frameIndex];

            // The offset is written only on a frame change, since each write rebuilds the texture
            // coordinates.
            if (newFrame != mCurrentFrame) {
                // Need to update frame.
                mCurrentFrame = newFrame;
                mSprite.setTextureOffset(new Vector2f(newFrame * FRAME_WIDTH_GL, 0));
            }
        }
    }
}
