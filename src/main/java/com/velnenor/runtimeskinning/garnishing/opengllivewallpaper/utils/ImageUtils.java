package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageUtils
{
    /**
     * Reads an image's pixel size without decoding its pixels.
     *
     * @return { width, height }
     */
    public static int[] getSizeFrom( Context context, int resId )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no bitmap is made. If the image cannot be decoded, outWidth
        // and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource( context.getResources(), resId, options );
        return new int[] { options.outWidth, options.outHeight };
    }
}
