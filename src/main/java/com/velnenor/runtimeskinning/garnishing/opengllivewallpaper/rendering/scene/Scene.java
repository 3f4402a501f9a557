package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/*
 * Batches in layers: higher layers draw above lower ones, and within a layer later batches above
 * earlier ones.
 */
public abstract class Scene
{
    /**
     * TreeMap walks its keys upward, so lower layers, negative ones included, draw first.
     */
    private final TreeMap<Integer, List<SpriteBatch>> mLayers = new TreeMap<Integer, List<SpriteBatch>>();
    private float mParallaxOffset = 0.0f;

    /**
     * Creates and adds the batches; called on the GL thread.
     */
    public abstract void buildScene();

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    /**
     * @param millisSinceLastUpdate time since the last frame
     */
    public void onUpdate( long millisSinceLastUpdate )
    {
        for( List<SpriteBatch> layer : mLayers.values() )
            for( SpriteBatch batch : layer )
                batch.onUpdate( millisSinceLastUpdate );
    }

    /**
     * @return true if the touch was handled
     */
    public boolean onTouchEvent( GLTouchEvent event )
    {
        return false;
    }

    /**
     * @param offset how far, in scene units, the batches with parallax are shifted to the right
     */
    public void onParallaxOffsetChanged( float offset )
    {
        mParallaxOffset = offset;
    }

    public void add( SpriteBatch batch )
    {
        add( batch, 0 );
    }

    public void add( SpriteBatch batch, int layer, boolean isParallaxEnabled )
    {
        // add(batch) leaves the batch's own flag, which starts as true.
        batch.setParallaxEnabled( isParallaxEnabled );
        add( batch, layer );
    }

    private void add( SpriteBatch batch, int layer )
    {
        // A layer's list is made when its first batch arrives.
        if( !mLayers.containsKey( layer ) )
            mLayers.put( layer, new ArrayList<SpriteBatch>() );
        mLayers.get( layer ).add( batch );
    }

    public void draw( int mvpMatrixHandle, float[] projection )
    {
        for( List<SpriteBatch> layer : mLayers.values() )
            for( SpriteBatch batch : layer )
                batch.draw( mvpMatrixHandle, projection, mParallaxOffset );
    }
}
