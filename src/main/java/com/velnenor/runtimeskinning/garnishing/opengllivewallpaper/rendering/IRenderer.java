package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

public interface IRenderer
{
    /**
     * @param renderMode 0 draws only when requested, 1 continuously
     */
    void setRenderMode( int renderMode );
}
