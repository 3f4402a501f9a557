/*
 * Checks that a TextureQuad maps texture offset, scale and flips onto its texture coordinates,
 * both at init and later. It also checks that clicks go to a texture region before the quad's own
 * listener. The parent batch is a lambda that records each buffer number requested. The same list
 * also records the objects that click listeners receive.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RectF comes from the Android framework, so the test runs under Robolectric to have its contains
 * work as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureQuadTest {
    private final List<Object> mEvents = new ArrayList<>();
    private final TextureQuad mQuad = new TextureQuad();

    /**
     * ParentBatch has a single method, so mEvents::add serves as the batch and logs each buffer
     * number passed to requestUpdateBuffer.
     */
    private void init() {
        // a 2 x 2 quad centred on 0: top-left, bottom-left, bottom-right, top-left, bottom-right, top-right
        mQuad.init(mEvents::add,
                new float[] {-1, 1, 0, -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, -1, 0, 1, 1, 0},
                new float[] {0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0}, null);
    }

    @Test
    public void offsetScaleAndFlipsMapTheTexture() {
        // before init: the offset is added, then all is divided by the scale, then flipped
        mQuad.setTextureOffset(new Vector2f(0.5f, 0));
        mQuad.setTextureScale(new Vector2f(2, 1));
        mQuad.flipTextureHorizontally();
        init();
        // Vertex 0's u is (0 + 0.5) / 2 = 0.25 and vertex 1's is (1 + 0.5) / 2 = 0.75. Mirroring
        // within 0.25–0.75 swaps them to 0.75 and 0.25.
        assertArrayEquals(new float[] {0.75f, 0, 0.75f, 1, 0.25f, 1, 0.75f, 0, 0.25f, 1, 0.25f, 0},
                mQuad.getTextureCoords(), 1e-6f);

        // after init: only the change is applied, and the batch uploads the coordinates again
        mEvents.clear();
        // The v values go from 0 and 1 to 0.25 and 1.25. The vertical flip mirrors them to 1.25
        // and 0.25, and changing the scale from 1 to 0.5 doubles them to 2.5 and 0.5. The u values
        // stay as they were.
        mQuad.setTextureOffset(new Vector2f(0.5f, 0.25f));
        mQuad.flipTextureVertically();
        mQuad.setTextureScale(new Vector2f(2, 0.5f));
        assertArrayEquals(new float[] {0.75f, 2.5f, 0.75f, 0.5f, 0.25f, 0.5f, 0.75f, 2.5f, 0.25f, 0.5f, 0.25f, 2.5f},
                mQuad.getTextureCoords(), 1e-6f);
        // Each of the three calls changed only texture coordinates, so each asked for buffer 2.
        assertEquals(List.of(2, 2, 2), mEvents);
    }

    @Test
    public void clicksGoToTheRegionOrTheQuad() {
        init();
        mEvents.clear();
        mQuad.setOnClickListener(mEvents::add);
        mQuad.addRegionOfInterest(new TextureRegion(new RectF(0, 0, 0.5f, 0.5f), mEvents::add));

        // The 2 × 2 quad maps x to (x + 1) / 2 and y to (1 − y) / 2.
        assertTrue(mQuad.processClick(new Vector2f(-0.5f, 0.5f))); // texture (0.25, 0.25)
        assertTrue(mEvents.get(0) instanceof TextureRegion);
        // Texture (0.75, 0.75) is outside the region, so the quad's own listener receives the
        // quad.
        assertTrue(mQuad.processClick(new Vector2f(0.5f, -0.5f)));
        assertEquals(mQuad, mEvents.get(1));
        // The point is outside the quad: nothing is called and false is returned.
        assertFalse(mQuad.processClick(new Vector2f(1.5f, 0)));
        assertEquals(2, mEvents.size());

        // turned by 45 degrees about its centre
        mQuad.mRotation = (float) Math.PI / 4;
        // Rotating back by −45° moves (0, 1.3) to about (0.92, 0.92), which is inside the ±1
        // square. The same rotation moves (0.95, 0.95) to about (1.34, 0), which is outside.
        assertTrue(mQuad.isOnThis(new Vector2f(0, 1.3f)));
        assertFalse(mQuad.isOnThis(new Vector2f(0.95f, 0.95f)));
        assertTrue(mQuad.processClick(new Vector2f(0, 1.3f))); // texture (0.96, 0.04): outside the region
        assertEquals(mQuad, mEvents.get(2));
    }

    @Test
    public void clicksMapThroughTheOffsetThenTheScale() {
        mQuad.setTextureOffset(new Vector2f(0.5f, 0));
        mQuad.setTextureScale(new Vector2f(2, 1));
        init();
        mQuad.addRegionOfInterest(new TextureRegion(new RectF(0, 0, 0.5f, 0.5f), mEvents::add));
        mEvents.clear();

        // texture x is (0.25 + 0.5) / 2 = 0.375 as init builds it, inside the region
        assertTrue(mQuad.processClick(new Vector2f(-0.5f, 0.5f)));
        // With no quad listener set, only the region records an event.
        assertTrue(mEvents.get(0) instanceof TextureRegion);
    }
}
