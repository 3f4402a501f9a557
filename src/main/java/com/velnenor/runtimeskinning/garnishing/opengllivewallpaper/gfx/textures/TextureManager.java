package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * Loads each texture once by resource id, on the GL thread.
 */
public class TextureManager
{
    /**
     * One instance for the process; each renderer's init replaces its context and wallpaper width.
     */
    private static final TextureManager sInstance = new TextureManager();

    private final Map<Integer, Integer> mTextureNames = new HashMap<Integer, Integer>();
    private Context mContext;
    private float mWallpaperWidth;

    public static TextureManager getInstance()
    {
        return sInstance;
    }

    /**
     * @param wallpaperWidth the wallpaper's width in pixels, which is 1.0 in scene units
     */
    public void init( Context context, int wallpaperWidth )
    {
        mContext = context;
        mWallpaperWidth = wallpaperWidth;
    }

    /**
     * @return { width, height } of a texture in scene units
     */
    public float[] getSize( int resId )
    {
        int[] size = ImageUtils.getSizeFrom( mContext, resId );
        // Example: on a 540 px wide wallpaper, a 270 x 135 px image is { 0.5, 0.25 }.
        return new float[] { size[0] / mWallpaperWidth, size[1] / mWallpaperWidth };
    }

    /**
     * @return the GL name of a texture, loaded on the first call
     */
    public synchronized int getTextureName( int resId )
    {
        // Must run on the GL thread with a current context, as it calls GLES20.
        Integer name = mTextureNames.get( resId );
        if( name == null )
        {
            int[] names = new int[1];
            GLES20.glGenTextures( 1, names, 0 );
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, names[0] );
            // Linear filtering needs no mipmaps, and none are made here. A mipmap min filter would
            // leave the texture incomplete and undrawn.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            // any other wrap mode leaves a texture whose size is no power of two undrawn
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
            Bitmap bitmap = BitmapFactory.decodeResource( mContext.getResources(), resId );
            GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 );
            // The upload copies the pixels into GL, so the bitmap can be freed at once.
            bitmap.recycle();
            name = names[0];
            mTextureNames.put( resId, name );
        }
        return name;
    }

    /**
     * Forgets every loaded texture, as a new GL context no longer holds them.
     */
    public synchronized void reset()
    {
        mTextureNames.clear();
    }
}
