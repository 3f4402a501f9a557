package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

/**
 * Lets scene code switch between drawing on request and drawing every frame.
 */
public interface IRenderer
{
    /**
     * @param renderMode GLSurfaceView.RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY
     */
    void setRenderMode( int renderMode );
}
