package com.velnenor.themes.angrybirdmovie;

import android.opengl.GLSurfaceView;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.IRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Class that manages the lock screen graphics.
 */
public class Lockscreen {
    private final IRenderer mRenderer;

    private final SpriteBatch mBackground;

    private final LockscreenEyes mRedEyes;
    private final LockscreenEyes mChuckEyes;
    private final LockscreenEyes mBombEyes;

    /**
     * Constructor.
     *
     * @param renderer the GLWallpaperRenderer instance for this wallpaper.
     * @param scene the main scene of this wallpaper.
     * @param isTablet true if the device is a tablet.
     * @param isLandscape true if the device is in landscape orientation.
     */
    public Lockscreen(final IRenderer renderer, Scene scene, boolean isTablet, boolean isLandscape) {
        mRenderer = renderer;

        mBackground = new SpriteBatch(R.drawable.semc_theme_lockscreen_wallpaper);
        mBackground.setParallaxEnabled(false);
        mBackground.add(new Sprite());

        Vector2f redEyePos;
        Vector2f chuckEyePos;
        Vector2f bombEyePos;

        // Landscape is checked first, so a landscape tablet uses the landscape positions.
        if (isLandscape) {
            redEyePos = new Vector2f(-0.002600f, 0.015625f);
            chuckEyePos = new Vector2f(-0.189320f, 0.083854f);
            bombEyePos = new Vector2f(0.164323f, -0.203390f);
        } else if (isTablet) {
            redEyePos = new Vector2f(0.000260f, -0.072135f);
            chuckEyePos = new Vector2f(-0.221600f, 0.008300f);
            bombEyePos = new Vector2f(0.198700f, -0.332800f);
        } else {
            redEyePos = new Vector2f(0.000000f, 0.016670f);
            chuckEyePos = new Vector2f(-0.187240f, 0.084900f);
            bombEyePos = new Vector2f(0.167448f, -0.203390f);
        }

        // Second argument is the width-to-height ratio of one eye frame.
        mRedEyes = new LockscreenEyes(R.drawable.redbird_bitmap, 2.78689f);
        mRedEyes.setPosition(redEyePos);
        mRedEyes.setParallaxEnabled(false);

        mChuckEyes = new LockscreenEyes(R.drawable.yellowbird_bitmap, 1.33163f);
        mChuckEyes.setPosition(chuckEyePos);
        mChuckEyes.setParallaxEnabled(false);

        mBombEyes = new LockscreenEyes(R.drawable.blackbird_bitmap, 1.5541f);
        mBombEyes.setPosition(bombEyePos);
        mBombEyes.setParallaxEnabled(false);

        // Only portrait tablets get the enlarged, shifted layout; the eyes are scaled the same so
        // they stay over the background.
        if (isTablet && !isLandscape) {
            // Portrait tablets get the lock screen scaled up and moved down.
            float scale = 1.18519f;
            mBackground.setScale(scale);
            mBackground.translate(new Vector2f(0, -0.092595f));
            mRedEyes.setScale(scale);
            mChuckEyes.setScale(scale);
            mBombEyes.setScale(scale);
        }

        // Added after the background in the same layer so the eyes draw over it.
        scene.add(mBackground, 0, false);
        scene.add(mRedEyes, 0, false);
        scene.add(mChuckEyes, 0, false);
        scene.add(mBombEyes, 0, false);
    }

    /**
     * Show or hide the lock screen
     * @param makeVisible true if visible
     */
    public void setVisible(boolean makeVisible)
    {
        mRenderer.setRenderMode(makeVisible
                ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mBackground.setVisible(makeVisible);
        mRedEyes.setLockscreenVisible(makeVisible);
        mChuckEyes.setLockscreenVisible(makeVisible);
        mBombEyes.setLockscreenVisible(makeVisible);
    }

    /**
     * Get current visibility status of lock screen
     * @return true if visible
     */
    public boolean isVisible()
    {
        // The background's visibility is the lock screen state; the eye batches are hidden between
        // blinks and cannot report it.
        return mBackground.isVisible();
    }
}
