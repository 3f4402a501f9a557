package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import android.graphics.RectF;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/*
 * A rectangle in texture space, (0, 0) at the texture's top-left, with its own click listener.
 */
public class TextureRegion
{
    public interface OnClickListener
    {
        void onClick( TextureRegion region );
    }

    private final RectF mRect;
    private final OnClickListener mClickListener;

    public TextureRegion( RectF rect, OnClickListener clickListener )
    {
        mRect = rect;
        mClickListener = clickListener;
    }

    /**
     * @return true if the click is inside this region and was given to its listener
     */
    public boolean processClick( Vector2f texCoord )
    {
        // RectF.contains counts left and top as inside but not right and bottom, and an empty rect
        // contains nothing.
        boolean isInside = mRect.contains( texCoord.x, texCoord.y );
        // A null listener throws here, on the first click inside.
        if( isInside )
            mClickListener.onClick( this );
        return isInside;
    }
}
