package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/*
 * Random numbers in a range.
 */
public class Random
{
    private final java.util.Random mRandom = new java.util.Random();

    /**
     * @return a number from min up to and including max
     */
    public int nextInt( int min, int max )
    {
        // Example: nextInt(2, 5) gives 2 to 5, and nextInt(3, 3) gives 3. max below min throws, as
        // does a range too large for an int.
        return min + mRandom.nextInt( max - min + 1 );
    }
}
