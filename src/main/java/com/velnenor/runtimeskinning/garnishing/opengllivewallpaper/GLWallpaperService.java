/*
 * Runs a live wallpaper whose frames are drawn on a GLSurfaceView's GL thread by the renderer that
 * the subclass supplies. Each engine asks for its own renderer in onCreate and builds a
 * GLSurfaceView that draws into the engine's own surface. After that, the engine passes
 * visibility, touch and home-screen offset changes on to the renderer. On a visibility change, the
 * GL thread is paused or resumed before the renderer's scene is told.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLWallpaperRenderer;

/*
 * A live wallpaper drawn with OpenGL ES 2.0 by the renderer that getRenderer gives.
 */
public abstract class GLWallpaperService extends WallpaperService
{
    /**
     * Gets the engine's preview flag, so a preview and the installed wallpaper can be given
     * different renderers.
     */
    protected abstract GLWallpaperRenderer getRenderer( boolean isPreview );

    @Override
    public Engine onCreateEngine()
    {
        // Every call makes a fresh engine, which builds its own renderer and surface view in
        // onCreate.
        return new GLEngine();
    }

    public class GLEngine extends Engine
    {
        private GLWallpaperRenderer mRenderer;
        private WallpaperGLSurfaceView mGLSurfaceView;

        @Override
        public void onCreate( SurfaceHolder surfaceHolder )
        {
            super.onCreate( surfaceHolder );
            mRenderer = getRenderer( isPreview() );
            mGLSurfaceView = new WallpaperGLSurfaceView();
            // GLSurfaceView accepts the client version only before setRenderer, so these two calls
            // must stay in this order.
            mGLSurfaceView.setEGLContextClientVersion( 2 );
            mGLSurfaceView.setRenderer( mRenderer );
            // The renderer keeps the view, so that its setRenderMode and requestRender calls reach
            // this view.
            mRenderer.setSurfaceView( mGLSurfaceView );
            // Without this call, the engine's onTouchEvent is never called and the scene gets no
            // touches.
            setTouchEventsEnabled( true );
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            mGLSurfaceView.onDestroy();
        }

        @Override
        public void onVisibilityChanged( boolean visible )
        {
            super.onVisibilityChanged( visible );
            if( visible )
                mGLSurfaceView.onResume();
            else
                mGLSurfaceView.onPause();
            // This runs after the GL thread has been paused or resumed, and it pauses or resumes
            // the renderer's scene.
            mRenderer.onVisibilityChanged( visible );
        }

        @Override
        public void onTouchEvent( MotionEvent event )
        {
            super.onTouchEvent( event );
            mRenderer.onTouchEvent( event );
        }

        @Override
        public void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset )
        {
            super.onOffsetsChanged( xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset );
            // Only the horizontal fraction is passed on: 0 on the first page and 1 on the last,
            // which drives the parallax.
            mRenderer.onOffsetsChanged( xOffset );
        }

        /*
         * Draws into the engine's surface, whose holder tells it of the surface's changes.
         */
        private class WallpaperGLSurfaceView extends GLSurfaceView
        {
            WallpaperGLSurfaceView()
            {
                super( GLWallpaperService.this );
            }

            @Override
            public SurfaceHolder getHolder()
            {
                // Returning the engine's holder makes GLSurfaceView create its EGL surface on the
                // wallpaper's surface instead of on a view of its own.
                return getSurfaceHolder();
            }

            void onDestroy()
            {
                // GLSurfaceView ends its GL thread when it is detached, and this view is never
                // attached to a window.
                onDetachedFromWindow();
            }
        }
    }
}
