/*
 * Supplies a live wallpaper renderer whose scene shows a background, two eyes that follow the
 * finger and an overlay, plus a lock screen layer tied to the keyguard state. When the surface is
 * ready, the renderer installs a new MainScene. Its buildScene creates the eyes and the lock
 * screen, and onResume, onPause and two broadcast receivers then show or hide the lock screen.
 * Touches aim the eyes and switch to continuous rendering, and onUpdate returns to
 * render-when-dirty once nothing moves. onResume relies on buildScene having run first, because
 * mLockscreen is only assigned there.
 */
package com.velnenor.themes.angrybirdmovie;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.GLWallpaperService;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLWallpaperRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.ImageUtils;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Wallpaper service with eyes that follow touches and a lock screen.
 */
public class MainService extends GLWallpaperService {

    @Override
    protected GLWallpaperRenderer getRenderer(boolean isPreview) {
        return new Renderer(this, isPreview);
    }

    private class Renderer extends GLWallpaperRenderer {
        public Renderer(Context context, boolean isPreview) {
            super(context, isPreview);
        }

            @Override
            protected int[] getWallpaperSize() {
                // The wallpaper size is taken from the overlay drawable's pixel dimensions.
                return ImageUtils.getSizeFrom(mContext, R.drawable.overlay_bg);
            }

            @Override
            protected void onSurfaceReady() {
                super.onSurfaceReady();
                // A surface-ready event replaces the scene with a fresh MainScene, so the eyes and
                // the lock screen are rebuilt rather than reused.
                setNewScene(new MainScene());
            }

            private class MainScene extends Scene {
                private Eye mLeftEye;
                private Eye mRightEye;
                private Lockscreen mLockscreen;

                /**
                 * Listens for ACTION_USER_PRESENT while resumed. Lockscreen.setVisible(false) also
                 * drops to render-when-dirty, so requestRender is needed to draw the frame without
                 * the lock screen.
                 */
                private final BroadcastReceiver mUnlockReciever = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        mLockscreen.setVisible(false);
                        Renderer.this.requestRender();
                    }
                };

                /**
                 * On screen off, the lock screen is shown only if the keyguard is locked;
                 * setVisible(true) also turns on continuous rendering so the blinks animate.
                 */
                private final BroadcastReceiver mScreenClosedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (mKeyguardManager.isKeyguardLocked()) {
                            mLockscreen.setVisible(true);
                            Renderer.this.requestRender();
                        }
                    }
                };

                /**
                 * While true, onUpdate keeps continuous rendering even if both eyes are at their
                 * defaults.
                 */
                private boolean mIsTouching = false;
                /**
                 * The last parallax offset, subtracted from each touch x before the eyes are
                 * aimed.
                 */
                private float mParallaxOffset = 0.0f;

                /** True while the receivers are registered. */
                private boolean mIsResumed = false;

                /**
                 * Both services are fetched when MainScene is constructed, because field
                 * initializers run then.
                 */
                private final KeyguardManager mKeyguardManager = (KeyguardManager)MainService.this.getSystemService(
                        Context.KEYGUARD_SERVICE);
                private final PowerManager mPowerManager = (PowerManager)MainService.this.getSystemService(
                        Context.POWER_SERVICE);

                public MainScene() {
                    super();
                }

                @Override
                public void onResume() {
                    super.onResume();
                    // The lock screen matches the keyguard state at the moment of resuming.
                    boolean isInLockScreen = mKeyguardManager.isKeyguardLocked();
                    mLockscreen.setVisible(isInLockScreen);
                    Renderer.this.requestRender();
                    MainService.this.registerReceiver(mUnlockReciever,
                            new IntentFilter(Intent.ACTION_USER_PRESENT));
                    MainService.this.registerReceiver(mScreenClosedReceiver,
                            new IntentFilter(Intent.ACTION_SCREEN_OFF));
                    mIsResumed = true;
                }

                @Override
                public void onPause() {
                    super.onPause();

                    // Unregistering a receiver that was never registered throws
                    // IllegalArgumentException, so the flag limits unregistering to after a
                    // matching onResume.
                    if (mIsResumed) {
                        MainService.this.unregisterReceiver(mUnlockReciever);
                        MainService.this.unregisterReceiver(mScreenClosedReceiver);
                    }
                    mIsResumed = false;

                    // A non-interactive device gets the lock screen at once, without the keyguard
                    // check the screen-off receiver makes.
                    if (!mPowerManager.isInteractive()) {
                        mLockscreen.setVisible(true);
                        Renderer.this.requestRender();
                    }
                }

                @Override
                public void buildScene() {
                    // Reset texture manager to remove any textures that may have been added by the
                    // lock screen on a previous scene.
                    TextureManager.getInstance().reset();

                    // Tablet and orientation only choose the lock screen's eye positions and its
                    // portrait-tablet scale.
                    boolean isTablet = MainService.this.getResources().getBoolean(R.bool.is_tablet);
                    boolean isLandscape = MainService.this.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE;

                    // The background, the eyes and the overlay are added in that order.
                    SpriteBatch bg = new SpriteBatch(R.drawable.bg_eyes);
                    bg.add(new Sprite());
                    add(bg);

                    // Each default position sits a little off its centre of eye; lookAt measures
                    // gaze from the centre and clamps it to the eye's radius.
                    add(mLeftEye = new Eye(
                            new Vector2f(-0.14375f, -0.1984375f), // default position
                            new Vector2f(-0.16f, -0.16f))); // center of eye
                    add(mRightEye = new Eye(
                            new Vector2f(0.131770f, -0.2015625f), // default position
                            new Vector2f(0.16f, -0.16f))); // center of eye

                    SpriteBatch overlay = new SpriteBatch(R.drawable.overlay_bg);
                    overlay.add(new Sprite());
                    add(overlay);

                    // The Lockscreen constructor adds its own batches to this scene; hiding it
                    // here also sets render-when-dirty until a touch or a resume changes that.
                    mLockscreen = new Lockscreen(Renderer.this, this, isTablet, isLandscape);
                    mLockscreen.setVisible(false);
                }

                @Override
                public void onParallaxOffsetChanged(float offset) {
                    super.onParallaxOffsetChanged(offset);
                    mParallaxOffset = offset;
                }

                @Override
                public boolean onTouchEvent(GLTouchEvent event) {
                    boolean handled = true;

                    switch (event.action) {
                        case MotionEvent.ACTION_DOWN:
                            mIsTouching = true;
                            // Continuous rendering lets the eyes glide toward the target over many
                            // frames instead of moving only on the next requested render.
                            Renderer.this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            // Fall through to MOVE since MOVE is handled with down
                        case MotionEvent.ACTION_MOVE:
                            // For example, a touch at x 0.5 with a parallax offset of 0.2 aims
                            // both eyes at x 0.3, with y unchanged.
                            Vector2f eyeLook = new Vector2f(
                                    event.touchPoint.x - mParallaxOffset,
                                    event.touchPoint.y);
                            mLeftEye.lookAt(eyeLook);
                            mRightEye.lookAt(eyeLook);
                            break;

                        // Releasing or a cancelled gesture sends both eyes home; rendering stays
                        // continuous until onUpdate sees them at rest.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Clearing the flag lets onUpdate stop continuous rendering once both
                            // eyes report their default position.
                            mIsTouching = false;
                            mLeftEye.lookAt(null);
                            mRightEye.lookAt(null);
                            break;

                        default:
                            // Other actions return false so the caller sees the event as
                            // unhandled.
                            handled = false;
                            break;
                    }

                    return handled;
                }

                @Override
                public void onUpdate(long millisSinceLastUpdate) {
                    // The base update runs first so the eyes have moved this frame before their
                    // positions are checked.
                    super.onUpdate(millisSinceLastUpdate);

                    // Stop continuous rendering once the eyes are at rest and the lock screen is hidden.
                    if (!mIsTouching
                            && mLeftEye.isInDefaultPosition()
                            && mRightEye.isInDefaultPosition()
                            && !mLockscreen.isVisible()) {
                        // Any of the four conditions failing keeps continuous rendering; a later
                        // touch or a visible lock screen turns it back on.
                        Renderer.this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                }
            }
    }
}
