package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.ArrayList;
import java.util.List;

/*
 * A quad whose texture offset, scale and orientation can be set.
 */
public class TextureQuad extends Geometry2D
{
    /**
     * Null until the first region is added; null means the whole quad takes clicks, so an empty
     * list behaves differently from null.
     */
    private List<TextureRegion> mRegionsOfInterest;

    /**
     * Offset and scale are kept even before init so that init can apply them once the texture
     * coordinates exist.
     */
    private Vector2f mTextureOffset = new Vector2f( 0.0f ); // translate
    private Vector2f mTextureScales = new Vector2f( 1.0f );

    private boolean mIsFlippedHorizontally = false;
    private boolean mIsFlippedVertically = false;

    /**
     * Add a texture region that gets clicks on this quad.
     * If no regions are added, all of the quad is click area.
     * 
     * @param regionOfInterest the region to add
     */
    public void addRegionOfInterest( TextureRegion regionOfInterest )
    {
        if( mRegionsOfInterest == null )
            mRegionsOfInterest = new ArrayList<TextureRegion>();
        mRegionsOfInterest.add( regionOfInterest );
    }
    
    /*
     * (non-Javadoc)
     * @see com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry2D#init(com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch, float[], float[], float[])
     */
    @Override
    public synchronized Geometry init(ParentBatch parentBatch,
            float[] volumeCoords, float[] textureCoords, float[] normalCoords )
    {
        // Order matters: the offset is added first and then everything is divided by the scale, so
        // the scale also divides the offset.
        super.init(parentBatch, volumeCoords, textureCoords, normalCoords );
        translateTextureCoords( mTextureOffset );
        scaleTextureCoords( mTextureScales );
        if( mIsFlippedHorizontally )
            flipTextureCoordsHorizontally();
        if( mIsFlippedVertically )
            flipTextureCoordsVertically();
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry2D#processClick
     */
    @Override
    public boolean processClick( Vector2f clickPosition )
    {
        boolean processed = false;
        if( mRegionsOfInterest == null )
            processed = super.processClick( clickPosition );
        else if( isOnThis( clickPosition ) )
        {
            Vector2f texCoord = getTextureCoordsFromGlobal( clickPosition );
            for (TextureRegion region : mRegionsOfInterest) 
            {
                if( region.processClick( texCoord ) )
                {
                    processed = true;
                    break;
                }
            }
            if( !processed && mClickListener != null )
            {
                // no region took the click, so the quad's own listener gets it
                mClickListener.onClick( this );
                processed = true;
            }
        }
        return processed;
    }

    public float[] getTextureCoords()
    {
        return mTextureCoords;
    }

    /**
     * Translate texture coordinates.
     * @param translation the new texture offset
     */
    public void setTextureOffset( Vector2f translation )
    {
        // Only the difference from the current offset is applied, because the coordinates already
        // carry the old offset. Example: old 0.2, new 0.5 shifts by 0.3.
        Vector2f totalTranslation = translation.subtract( mTextureOffset );
        mTextureOffset = translation;
        // Before init there are no coordinates; the stored offset is applied later by init.
        if( mTextureCoords != null )
            translateTextureCoords( totalTranslation );
    }

    public void setTextureScale( Vector2f scale )
    {
        // The ratio to the current scale is applied since the coordinates are already divided by
        // the old scale. Example: old 2, new 3 divides again by 1.5.
        Vector2f totalScales = scale.divide( mTextureScales );
        mTextureScales = scale;
        if( mTextureCoords != null )
            scaleTextureCoords( totalScales );
    }

    /**
     * Each call toggles the flip, so two calls restore the original mapping.
     */
    public synchronized void flipTextureHorizontally()
    {
        // flip left - right
        mIsFlippedHorizontally = !mIsFlippedHorizontally;

        if( mTextureCoords != null )
            flipTextureCoordsHorizontally();
    }

    public synchronized void flipTextureVertically()
    {
        // flip up - down
        mIsFlippedVertically = !mIsFlippedVertically;

        if( mTextureCoords != null )
            flipTextureCoordsVertically();
    }

    protected void updateTextureCoordBuffer()
    {
        if( mParent != null )
            mParent.requestUpdateBuffer( 2 ); // texture coordinate buffer
    }

    /**
     * Maps a global point to texture space by undoing rotation, normalising against the quad's
     * corners, then adding the texture offset and dividing by the scale, as init does.
     */
    private Vector2f getTextureCoordsFromGlobal( Vector2f globalPosition )
    {
        Vector2f localPosition = new Vector2f( globalPosition );
        rotate2dCoord( -mRotation, // rotation
                       new Vector2f( mCenter.x, mCenter.y ), // center
                       localPosition ); // pose

        // Vertex 0 and the opposite corner, vertex 2 (indices 6, 7 of the x, y, z triples), span
        // the quad, giving 0 at one edge and 1 at the other; a zero-width quad divides by zero.
        localPosition.x = (localPosition.x - mCoords[0]) / (mCoords[6] - mCoords[0]);
        localPosition.y = (localPosition.y - mCoords[1]) / (mCoords[7] - mCoords[1]);
        localPosition = localPosition.add( mTextureOffset );

        return localPosition.divide( mTextureScales );
    }

    private synchronized void translateTextureCoords(Vector2f translation )
    {
        // A new array is built instead of changing the old one in place, and the buffer update is
        // requested after it is swapped in.
        float[] translatedTexCoord = new float[ mTextureCoords.length ];
        for( int i = 0; i < translatedTexCoord.length; i += 2 )
        {
            translatedTexCoord[i]   = mTextureCoords[i] + translation.x;
            translatedTexCoord[i+1] = mTextureCoords[i + 1] + translation.y;
        }
        mTextureCoords = translatedTexCoord;
        updateTextureCoordBuffer();
    }

    private synchronized void scaleTextureCoords( Vector2f scale )
    {
        // A scale component of zero gives infinite or NaN coordinates.
        float[] scaledTexCoord = new float[ mTextureCoords.length ];
        for( int i = 0; i < scaledTexCoord.length; i += 2 )
        {
            scaledTexCoord[i]   = mTextureCoords[i] / scale.x;
            scaledTexCoord[i+1] = mTextureCoords[i + 1] / scale.y;
        }
        mTextureCoords = scaledTexCoord;
        updateTextureCoordBuffer();
    }

    private void flipTextureCoordsHorizontally()
    {
        float[] flippedTexCoord = new float[ mTextureCoords.length ];
        // each vertex takes its x from the mirrored vertex
        int[] texCoordSwappedIds = { 10, 4, 2, 10, 2, 0 };
        for( int i = 0, j = 0; i < flippedTexCoord.length; i += 2, j++ )
        {
            flippedTexCoord[i] = mTextureCoords[ texCoordSwappedIds[j] ];
            flippedTexCoord[i + 1] = mTextureCoords[ i + 1 ];
        }
        mTextureCoords = flippedTexCoord;
        updateTextureCoordBuffer();
    }

    private void flipTextureCoordsVertically()
    {
        float[] flippedTexCoord = new float[ mTextureCoords.length ];

        // each vertex takes its y from the mirrored vertex
        int[] texCoordSwappedIds = { 3, 1, 11, 3, 11, 9 };
        for( int i = 0, j = 0; i < flippedTexCoord.length; i += 2, j++ )
        {
            flippedTexCoord[i] = mTextureCoords[ i ];
            flippedTexCoord[i + 1] = mTextureCoords[ texCoordSwappedIds[j] ];
        }
        mTextureCoords = flippedTexCoord;
        updateTextureCoordBuffer();
    }
}
