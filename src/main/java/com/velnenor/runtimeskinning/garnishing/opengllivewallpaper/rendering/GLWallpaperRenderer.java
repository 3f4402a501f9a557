package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * Draws a scene in scene units: the wallpaper is 1.0 wide, centred on 0, y up, and covers the
 * screen. Where it is wider than the screen, the home screen's offset pans across it.
 */
public abstract class GLWallpaperRenderer implements GLSurfaceView.Renderer, IRenderer
{
    /**
     * Its attributes are bound to slots 0 and 1 below, the slots SpriteBatch.draw fills.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix; attribute vec4 aPosition; attribute vec2 aTexCoord;"
            + "varying vec2 vTexCoord;"
            + "void main() { gl_Position = uMvpMatrix * aPosition; vTexCoord = aTexCoord; }";
    private static final String FRAGMENT_SHADER =
            "precision mediump float; uniform sampler2D uTexture; varying vec2 vTexCoord;"
            + "void main() { gl_FragColor = texture2D(uTexture, vTexCoord); }";

    protected final Context mContext;

    private final float[] mProjection = new float[16];
    private GLSurfaceView mSurfaceView;
    private Scene mScene;
    private boolean mIsVisible = false;
    private long mLastFrameTime;
    private int mMvpMatrixHandle;
    private float mUnitsPerPixel;
    private float mVisibleWidth;
    private float mVisibleHeight;
    /**
     * 0.5 is the middle page, so there is no shift until the first offsets arrive.
     */
    private float mXOffset = 0.5f;

    /**
     * @param isPreview whether the wallpaper runs as a preview
     */
    public GLWallpaperRenderer( Context context, boolean isPreview )
    {
        mContext = context;
    }

    /**
     * @return { width, height } of the wallpaper in pixels
     */
    protected abstract int[] getWallpaperSize();

    /**
     * Called on the GL thread each time the surface is set up and sized.
     */
    protected void onSurfaceReady()
    {
    }

    /**
     * Builds the scene and shows it in place of the current one.
     */
    public synchronized void setNewScene( Scene scene )
    {
        // The old scene is paused only if it was resumed, and the new one is resumed only if
        // visible, so onResume and onPause stay paired.
        if( mScene != null && mIsVisible )
            mScene.onPause();
        mScene = scene;
        // This runs on the caller's thread, but Scene expects the GL thread, as in onSurfaceReady.
        scene.buildScene();
        scene.onParallaxOffsetChanged( getParallaxOffset() );
        if( mIsVisible )
            scene.onResume();
        // Keeps the first update from counting the time before this scene existed.
        mLastFrameTime = SystemClock.uptimeMillis();
    }

    public void setSurfaceView( GLSurfaceView surfaceView )
    {
        mSurfaceView = surfaceView;
    }

    @Override
    public void setRenderMode( int renderMode )
    {
        // setSurfaceView must have run first, which the engine's onCreate does.
        mSurfaceView.setRenderMode( renderMode );
    }

    public void requestRender()
    {
        mSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader( program, loadShader( GLES20.GL_VERTEX_SHADER, VERTEX_SHADER ) );
        GLES20.glAttachShader( program, loadShader( GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER ) );
        // Bindings only take effect at the next link, so they come before it.
        GLES20.glBindAttribLocation( program, 0, "aPosition" );
        GLES20.glBindAttribLocation( program, 1, "aTexCoord" );
        GLES20.glLinkProgram( program );
        GLES20.glUseProgram( program );
        mMvpMatrixHandle = GLES20.glGetUniformLocation( program, "uMvpMatrix" );
        // Enabled once; every batch fills both attributes on each draw.
        GLES20.glEnableVertexAttribArray( 0 );
        GLES20.glEnableVertexAttribArray( 1 );
        GLES20.glEnable( GLES20.GL_BLEND );
        // GLUtils uploads bitmaps with premultiplied alpha
        GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    }

    @Override
    public synchronized void onSurfaceChanged( GL10 gl, int width, int height )
    {
        GLES20.glViewport( 0, 0, width, height );
        int[] wallpaperSize = getWallpaperSize();
        // the screen shows all of the wallpaper's height, or all of its width where that is less
        mUnitsPerPixel = Math.min( (float) wallpaperSize[0] / width, (float) wallpaperSize[1] / height )
                / wallpaperSize[0];
        // Example: a 540 x 960 wallpaper on a 1080 x 2400 screen gives min(0.5, 0.4) / 540 units a
        // pixel. The visible area is then 0.8 units wide and about 1.78 high. The visible width is
        // never over 1.
        mVisibleWidth = width * mUnitsPerPixel;
        mVisibleHeight = height * mUnitsPerPixel;
        // Maps the visible area to clip space: 0.8 units across become 2, a factor of 2.5.
        Matrix.orthoM( mProjection, 0, -mVisibleWidth / 2, mVisibleWidth / 2,
                -mVisibleHeight / 2, mVisibleHeight / 2, -1, 1 );
        // This comes before onSurfaceReady, so textures can be sized when the scene is built
        // there.
        TextureManager.getInstance().init( mContext, wallpaperSize[0] );
        onSurfaceReady();
    }

    @Override
    public synchronized void onDrawFrame( GL10 gl )
    {
        long now = SystemClock.uptimeMillis();
        // No depth buffer is used; layer order alone decides what covers what.
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
        if( mScene != null )
        {
            mScene.onUpdate( now - mLastFrameTime );
            mScene.draw( mMvpMatrixHandle, mProjection );
        }
        // The time is kept even with no scene, and setNewScene resets it.
        mLastFrameTime = now;
    }

    public synchronized void onVisibilityChanged( boolean isVisible )
    {
        mIsVisible = isVisible;
        // The flag is kept even with no scene, so setNewScene can resume the next one.
        if( mScene == null )
            return;
        if( isVisible )
            mScene.onResume();
        else
            mScene.onPause();
    }

    /**
     * Gives the scene the touch at its point in scene units.
     */
    public synchronized void onTouchEvent( MotionEvent event )
    {
        // With the numbers above, (540, 1200) gives (0, 0) and (0, 0) gives (-0.4, about 0.89). y
        // flips because screen y grows downward.
        if( mScene != null )
            mScene.onTouchEvent( new GLTouchEvent( event.getAction(), new Vector2f(
                    event.getX() * mUnitsPerPixel - mVisibleWidth / 2,
                    mVisibleHeight / 2 - event.getY() * mUnitsPerPixel ) ) );
    }

    /**
     * @param xOffset the home screen's offset, 0 on the first page and 1 on the last
     */
    public synchronized void onOffsetsChanged( float xOffset )
    {
        mXOffset = xOffset;
        if( mScene != null )
            mScene.onParallaxOffsetChanged( getParallaxOffset() );
    }

    private float getParallaxOffset()
    {
        // Example with 0.8 visible: xOffset 0 gives 0.1, showing the left edge, 1 gives -0.1 and
        // 0.5 gives 0. A wallpaper as wide as the screen gives 0.
        return (0.5f - mXOffset) * (1 - mVisibleWidth);
    }

    private static int loadShader( int type, String source )
    {
        int shader = GLES20.glCreateShader( type );
        GLES20.glShaderSource( shader, source );
        GLES20.glCompileShader( shader );
        return shader;
    }
}
