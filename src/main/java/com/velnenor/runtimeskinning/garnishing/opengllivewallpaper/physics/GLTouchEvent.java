/*
 * Carries a touch's MotionEvent action and its point, which the renderer has already converted
 * into scene units (y up, 0 at the wallpaper's centre).
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/*
 * A touch in scene units.
 */
public class GLTouchEvent
{
    /** A MotionEvent action. */
    public final int action;
    public final Vector2f touchPoint;

    public GLTouchEvent( int action, Vector2f touchPoint )
    {
        this.action = action;
        this.touchPoint = touchPoint;
    }
}
