package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;

/*
 * A quad the size of its batch's texture, centred on the batch's position.
 */
public class Sprite extends TextureQuad
{
    /** 0 keeps the texture's own width. */
    private final float mWidthToHeight;

    public Sprite()
    {
        this( 0.0f );
    }

    /**
     * @param widthToHeight the width of the sprite in texture heights
     */
    public Sprite( float widthToHeight )
    {
        // Values of 0 or below keep the texture's own width.
        mWidthToHeight = widthToHeight;
    }

    /**
     * Builds the quad for a texture of the given size in scene units.
     */
    public void init( ParentBatch parentBatch, float textureWidth, float textureHeight )
    {
        // Example: a texture 0.5 x 0.25 in scene units gives w = 0.25, h = 0.125. With
        // widthToHeight 1 it gives w = 0.125, a square the whole texture is squeezed into.
        float w = (mWidthToHeight > 0 ? textureHeight * mWidthToHeight : textureWidth) / 2;
        float h = textureHeight / 2;
        // top-left, bottom-left, bottom-right, top-left, bottom-right, top-right
        init( parentBatch,
              new float[] { -w, h, 0, -w, -h, 0, w, -h, 0, -w, h, 0, w, -h, 0, w, h, 0 },
              new float[] { 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0 },
              null );
    }
}
