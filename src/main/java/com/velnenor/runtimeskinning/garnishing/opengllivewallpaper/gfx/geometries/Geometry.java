package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;

/*
 * Vertex and texture coordinates drawn by a parent batch.
 */
public abstract class Geometry
{
    public interface OnClickListener
    {
        void onClick( Geometry geometry );
    }

    /**
     * The parent is told through requestUpdateBuffer when the coordinates change.
     */
    protected ParentBatch mParent;
    /** x, y, z of each vertex. */
    protected float[] mCoords;
    /** u, v of each vertex. */
    protected float[] mTextureCoords;
    protected OnClickListener mClickListener;

    /**
     * The arrays are kept themselves, so later changes to them show in the geometry. normalCoords
     * is not kept.
     */
    public Geometry init( ParentBatch parentBatch,
            float[] volumeCoords, float[] textureCoords, float[] normalCoords )
    {
        mParent = parentBatch;
        mCoords = volumeCoords;
        mTextureCoords = textureCoords;
        return this;
    }

    public float[] getCoords()
    {
        return mCoords;
    }

    public void setOnClickListener( OnClickListener clickListener )
    {
        mClickListener = clickListener;
    }
}
