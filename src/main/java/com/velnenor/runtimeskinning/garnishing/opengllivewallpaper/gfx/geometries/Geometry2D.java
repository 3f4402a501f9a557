package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/*
 * A flat quad: vertex 0 is its top-left corner and vertex 2 its bottom-right, rotated by
 * mRotation (radians, counter-clockwise) about its centre.
 */
public abstract class Geometry2D extends Geometry
{
    protected float mRotation = 0.0f;
    protected Vector2f mCenter;

    @Override
    public Geometry init( ParentBatch parentBatch,
            float[] volumeCoords, float[] textureCoords, float[] normalCoords )
    {
        super.init( parentBatch, volumeCoords, textureCoords, normalCoords );
        // Indices 0, 1 and 6, 7 are x, y of vertices 0 and 2, so this is the quad's midpoint. For
        // a Sprite's quad it is (0, 0).
        mCenter = new Vector2f( (volumeCoords[0] + volumeCoords[6]) / 2,
                                (volumeCoords[1] + volumeCoords[7]) / 2 );
        return this;
    }

    /**
     * Gives the click to the listener if the point is on this quad.
     *
     * @return true if the click was taken
     */
    public boolean processClick( Vector2f clickPosition )
    {
        // Without a listener the quad takes no click, and the hit test is skipped.
        boolean processed = mClickListener != null && isOnThis( clickPosition );
        if( processed )
            mClickListener.onClick( this );
        return processed;
    }

    public boolean isOnThis( Vector2f position )
    {
        Vector2f localPosition = new Vector2f( position );
        // Turning the point back by the quad's rotation lets the plain box test below work. Min
        // and max allow either corner order, and points on the edges count as on the quad.
        rotate2dCoord( -mRotation, mCenter, localPosition );
        return localPosition.x >= Math.min( mCoords[0], mCoords[6] )
            && localPosition.x <= Math.max( mCoords[0], mCoords[6] )
            && localPosition.y >= Math.min( mCoords[1], mCoords[7] )
            && localPosition.y <= Math.max( mCoords[1], mCoords[7] );
    }

    /**
     * Rotates point, in place, by angle radians counter-clockwise about center.
     */
    protected static void rotate2dCoord( float angle, Vector2f center, Vector2f point )
    {
        // For example, (1, 0) turned by π/2 about (0, 0) comes out at (0, 1).
        float cos = (float) Math.cos( angle );
        float sin = (float) Math.sin( angle );
        float x = point.x - center.x;
        float y = point.y - center.y;
        point.x = center.x + x * cos - y * sin;
        point.y = center.y + x * sin + y * cos;
    }
}
