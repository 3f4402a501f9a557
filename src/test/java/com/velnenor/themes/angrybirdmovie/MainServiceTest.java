/*
 * Runs the wallpaper service under Robolectric. start plays the system's engine lifecycle and then
 * the renderer's GL-thread callbacks, with the screen locked or not. The batches of layer 0 are
 * read by reflection in the order the scene added them. The tests check the scene as built, eyes
 * that follow a touch, switching between render modes, home-screen parallax, and the lock screen
 * shown and hidden by broadcasts with a blinking sprite. They also cover a tablet scale and what
 * happens after a pause with the screen off. frames moves the main looper's clock forward before
 * each onDrawFrame, so that updates see the elapsed time.
 */
package com.velnenor.themes.angrybirdmovie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.GLWallpaperService;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLWallpaperRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallpaper as its host runs it; the test plays the system's attach and the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /** A 20:9 screen shows 0.8 of the 540 x 960 wallpaper's width, and all of its height. */
    private static final int WIDTH = 1080;
    /**
     * unitsPerPixel = min(540/1080, 960/2400) / 540 = 0.4 / 540. This makes the visible area 0.8
     * wide and 960/540 ≈ 1.78 high, which is the wallpaper's full height.
     */
    private static final int HEIGHT = 2400;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private GLWallpaperService.GLEngine mEngine;
    private GLWallpaperRenderer mRenderer;
    /**
     * Layer 0, in the order the scene added the batches.
     */
    private List<SpriteBatch> mBatches;

    @Test
    public void startsWithTheSceneBuilt() throws Exception {
        start(false);
        int[] textures = {R.drawable.bg_eyes, R.drawable.eye, R.drawable.eye, R.drawable.overlay_bg,
                R.drawable.semc_theme_lockscreen_wallpaper, R.drawable.redbird_bitmap,
                R.drawable.yellowbird_bitmap, R.drawable.blackbird_bitmap};
        assertEquals(textures.length, mBatches.size());
        for (int i = 0; i < textures.length; i++) {
            assertEquals(textures[i], field(mBatches.get(i), "mTextureResId"));
            // When the screen is not locked, only the first four batches are shown.
            assertEquals(i < 4, mBatches.get(i).isVisible());
        }
        assertPosition(-0.14375f, -0.1984375f, mBatches.get(1));
        assertPosition(0.131770f, -0.2015625f, mBatches.get(2));
        // getWallpaperSize is protected, so it is reached by reflection.
        Method size = GLWallpaperRenderer.class.getDeclaredMethod("getWallpaperSize");
        size.setAccessible(true);
        assertArrayEquals(new int[] {540, 960}, (int[]) size.invoke(mRenderer));
        // With no touch and no lock screen, a frame is drawn only on request.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, renderMode());
    }

    @Test
    public void eyesFollowTheFinger() throws Exception {
        start(false);
        // The screen's centre maps to scene point (0, 0): 540 × 0.4/540 − 0.4 = 0, and the same
        // holds for y.
        touch(MotionEvent.ACTION_DOWN, WIDTH / 2, HEIGHT / 2); // the wallpaper's centre
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, renderMode());
        frames(2, 200);
        // a third of the way from each eye's centre to the point, clamped to 0.07
        assertPosition(-0.16f + 0.0495f, -0.16f + 0.0495f, mBatches.get(1));
        assertPosition(0.16f - 0.0495f, -0.16f + 0.0495f, mBatches.get(2));
        // drawn where the batch is: the projection maps 0.8 units to 2
        assertEquals(2.5f * (0.16f - 0.0495f), ((float[]) field(mBatches.get(2), "mMvpMatrix"))[12], 1e-4f);

        touch(MotionEvent.ACTION_UP, WIDTH / 2, HEIGHT / 2);
        frames(2, 200);
        assertPosition(-0.14375f, -0.1984375f, mBatches.get(1));
        // Lifting the finger returns the eye to its resting position and stops continuous drawing.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, renderMode());

        // a point on the eye's centre has no direction: the eye goes to the centre
        ((Eye) mBatches.get(1)).lookAt(new Vector2f(-0.16f, -0.16f));
        frames(1, 200);
        // Normalising a zero vector gives the zero vector, so the eye settles exactly on its
        // centre.
        assertPosition(-0.16f, -0.16f, mBatches.get(1));
    }

    @Test
    public void offsetsPanTheWallpaperButNotTheLockScreen() throws Exception {
        start(true);
        mEngine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0); // first page: 0.1 of the wallpaper hidden on each side
        frames(1, 20);
        // xOffset 0 gives a parallax of (0.5 − 0) × (1 − 0.8) = 0.1, and the projection maps that
        // to 0.25. Batch 4 ignores the offset.
        assertEquals(2.5f * 0.1f, ((float[]) field(mBatches.get(3), "mMvpMatrix"))[12], 1e-5f);
        assertEquals(0, ((float[]) field(mBatches.get(4), "mMvpMatrix"))[12], 1e-5f);

        // the screen's centre is the wallpaper's point (-0.1, 0)
        touch(MotionEvent.ACTION_DOWN, WIDTH / 2, HEIGHT / 2);
        frames(1, 200);
        // From (−0.16, −0.16) to (−0.1, 0), the direction is (0.06, 0.16). A third of it, (0.02,
        // 0.053), is about 0.057 long, which is under 0.07, so no clamp applies.
        assertPosition(-0.16f + 0.0200f, -0.16f + 0.0533f, mBatches.get(1));
    }

    @Test
    public void lockScreenShowsWhenLockedAndItsBirdsBlink() throws Exception {
        start(true);
        SpriteBatch redEyes = mBatches.get(5);
        assertTrue(mBatches.get(4).isVisible());
        // While the lock screen shows, frames are drawn continuously so that it can animate.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, renderMode());

        broadcast(Intent.ACTION_USER_PRESENT);
        assertFalse(mBatches.get(4).isVisible());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, renderMode());

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(mBatches.get(4).isVisible());
        // The test waits up to 80 frames of 50 ms for the blink to begin.
        for (int i = 0; i < 80 && !redEyes.isVisible(); i++) {
            frames(1, 50);
        }
        assertTrue(redEyes.isVisible());
        // the blink steps from the sheet's third frame to its second
        assertEquals(2 / 3f, ((FloatBuffer) field(redEyes, "mTextureBuffer")).get(0), 1e-5f);
        frames(1, 50);
        assertEquals(1 / 3f, ((FloatBuffer) field(redEyes, "mTextureBuffer")).get(0), 1e-5f);
        frames(4, 50);
        // The blink is over after four more frames, and the sprite is hidden again.
        assertFalse(redEyes.isVisible());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void portraitTabletEnlargesTheLockScreen() throws Exception {
        start(true);
        assertEquals(1.18519f, field(mBatches.get(4), "mScale"));
        assertPosition(0, -0.092595f, mBatches.get(4));
        assertPosition(0.000260f, -0.072135f, mBatches.get(5));
        assertEquals(1.18519f, field(mBatches.get(5), "mScale"));
    }

    @Test
    public void pauseWithTheScreenOffShowsTheLockScreenAndStopsListening() throws Exception {
        start(false);
        // The power manager reports the screen as not interactive before the pause, which is the
        // case this test covers.
        shadowOf((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        mEngine.onVisibilityChanged(false);
        assertTrue(mBatches.get(4).isVisible());
        broadcast(Intent.ACTION_USER_PRESENT);
        // After that pause, a user-present broadcast no longer hides the lock screen.
        assertTrue(mBatches.get(4).isVisible());
    }

    @SuppressWarnings("unchecked")
    private void start(boolean isLocked) throws Exception {
        // The keyguard state is set before the service exists, so the scene sees it while it is
        // being built.
        shadowOf((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(isLocked);
        MainService service = Robolectric.setupService(MainService.class);
        mEngine = (GLWallpaperService.GLEngine) service.onCreateEngine();
        // the system attaches the engine before it starts it
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // The wrapper is created without running its constructor. Only its preview flag is set, to
        // false, before it goes into the engine's field.
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        setField(wrapper, "mIsPreview", false);
        setField(mEngine, "mIWallpaperEngine", wrapper);

        // This is the order in which the system calls these methods: create, surface created,
        // surface sized, visible.
        mEngine.onCreate(mEngine.getSurfaceHolder());
        mEngine.onSurfaceCreated(mEngine.getSurfaceHolder());
        mEngine.onSurfaceChanged(mEngine.getSurfaceHolder(), 0, WIDTH, HEIGHT);
        mEngine.onVisibilityChanged(true);
        // the GL thread's part
        mRenderer = (GLWallpaperRenderer) field(mEngine, "mRenderer");
        // The renderer's GL callbacks do not read their gl or config arguments, so null is passed
        // for them.
        mRenderer.onSurfaceCreated(null, null);
        mRenderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        frames(3, 16);
        // The scene exists after these frames, and its layer map is read directly.
        mBatches = ((Map<Integer, List<SpriteBatch>>) field(field(mRenderer, "mScene"), "mLayers")).get(0);
    }

    private void frames(int count, long millis) {
        for (int i = 0; i < count; i++) {
            // Advancing the looper runs any main-thread tasks due in that time and moves the clock
            // forward by that many milliseconds before the frame is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            mRenderer.onDrawFrame(null);
        }
    }

    private void touch(int action, float x, float y) {
        // The arguments are down time, event time, action, x, y and meta state, with x and y in
        // screen pixels.
        mEngine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void broadcast(String action) {
        mContext.sendBroadcast(new Intent(action));
        // Running the looper delivers the broadcast to the registered receivers before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int renderMode() throws Exception {
        return ((GLSurfaceView) field(mEngine, "mGLSurfaceView")).getRenderMode();
    }

    private static void assertPosition(float x, float y, SpriteBatch batch) throws Exception {
        Vector2f position = (Vector2f) field(batch, "mPosition");
        assertEquals(x, position.x, 1e-4f);
        assertEquals(y, position.y, 1e-4f);
    }

    private static Object field(Object object, String name) throws Exception {
        return declared(object, name).get(object);
    }

    private static void setField(Object object, String name, Object value) throws Exception {
        declared(object, name).set(object, value);
    }

    private static Field declared(Object object, String name) throws NoSuchFieldException {
        // The loop walks up the superclasses because a field may be declared in SpriteBatch while
        // the object is a subclass. It rethrows once it reaches a class with no superclass.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
