package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

/*
 * The batch that draws a geometry.
 */
public interface ParentBatch
{
    /**
     * Asks the batch to upload a buffer again: 1 the vertex coordinates, 2 the texture coordinates.
     */
    void requestUpdateBuffer( int buffer );
}
