package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/*
 * A 2D vector; every operation returns a new vector.
 */
public class Vector2f
{
    /**
     * The fields are public and mutable; rotate2dCoord changes a vector in place.
     */
    public float x;
    public float y;

    public Vector2f( float value )
    {
        this( value, value );
    }

    public Vector2f( float x, float y )
    {
        this.x = x;
        this.y = y;
    }

    public Vector2f( Vector2f other )
    {
        this( other.x, other.y );
    }

    public Vector2f add( Vector2f other )
    {
        return new Vector2f( x + other.x, y + other.y );
    }

    public Vector2f subtract( Vector2f other )
    {
        return new Vector2f( x - other.x, y - other.y );
    }

    public Vector2f divide( Vector2f other )
    {
        // A zero component gives infinity or NaN, not an exception.
        return new Vector2f( x / other.x, y / other.y );
    }

    public Vector2f mulitply( float factor )
    {
        return new Vector2f( x * factor, y * factor );
    }

    /**
     * @return this vector at length 1, or the zero vector when this one has no length
     */
    public Vector2f normalize()
    {
        float length = length();
        // The zero check keeps 1 / 0 from making infinite components.
        return length == 0 ? new Vector2f( 0.0f ) : mulitply( 1 / length );
    }

    public float length()
    {
        // (3, 4) gives 5, and hypot does not overflow on large components.
        return (float) Math.hypot( x, y );
    }
}
