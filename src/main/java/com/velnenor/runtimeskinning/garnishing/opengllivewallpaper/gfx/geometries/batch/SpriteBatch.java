/*
 * Holds sprites that share one texture and draws them all with a single glDrawArrays call. add
 * sizes each sprite from the texture's size in scene units and drops both cached buffers. draw
 * rebuilds any dropped buffer on the GL thread, then sets the MVP matrix from the projection, the
 * position (plus parallax when enabled) and the scale, and draws six vertices per sprite. Sprites
 * that change their own coordinates ask for a rebuild through requestUpdateBuffer.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/*
 * Sprites sharing one texture, drawn at the batch's position and scale.
 */
public class SpriteBatch implements ParentBatch
{
    /**
     * This is in scene units. translate replaces the vector, while setPosition stores the caller's
     * object, so later changes the caller makes to it move the batch.
     */
    protected Vector2f mPosition = new Vector2f( 0.0f );

    private final int mTextureResId;
    private final List<Sprite> mSprites = new ArrayList<Sprite>();
    /**
     * Overwritten on every draw and never read back, except by tests.
     */
    private final float[] mMvpMatrix = new float[16];
    private float mScale = 1.0f;
    private boolean mIsParallaxEnabled = true;
    private boolean mIsVisible = true;

    /** Built again when null. */
    private FloatBuffer mVertexBuffer;
    /**
     * Dropped by requestUpdateBuffer(2) whenever texture coordinates change, such as on each step
     * of a sprite-sheet animation.
     */
    private FloatBuffer mTextureBuffer;

    public SpriteBatch( int textureResId )
    {
        mTextureResId = textureResId;
    }

    public void add( Sprite sprite )
    {
        // TextureManager must already be set up by onSurfaceChanged, because the size is pixels
        // divided by the wallpaper's width: a 270 px texture on a 540 px wallpaper is 0.5 units
        // wide.
        float[] size = TextureManager.getInstance().getSize( mTextureResId );
        sprite.init( this, size[0], size[1] );
        mSprites.add( sprite );
        // A new sprite adds data to both arrays, so both buffers are dropped.
        requestUpdateBuffer( 1 );
        requestUpdateBuffer( 2 );
    }

    @Override
    public void requestUpdateBuffer( int buffer )
    {
        // Numbers other than 1 and 2 are ignored.
        if( buffer == 1 )
            mVertexBuffer = null;
        else if( buffer == 2 )
            mTextureBuffer = null;
    }

    public void setPosition( Vector2f position )
    {
        mPosition = position;
    }

    public void translate( Vector2f translation )
    {
        mPosition = mPosition.add( translation );
    }

    public void setScale( float scale )
    {
        mScale = scale;
    }

    public void setParallaxEnabled( boolean isParallaxEnabled )
    {
        mIsParallaxEnabled = isParallaxEnabled;
    }

    public void setVisible( boolean isVisible )
    {
        mIsVisible = isVisible;
    }

    public boolean isVisible()
    {
        return mIsVisible;
    }

    /**
     * Called each frame, also while hidden.
     */
    public void onUpdate( long millisSinceLastUpdate )
    {
    }

    /**
     * Draws the sprites if visible, with the shader's attributes 0 (position) and 1 (texture).
     */
    public void draw( int mvpMatrixHandle, float[] projection, float parallaxOffset )
    {
        // A hidden batch builds no buffers and makes no GL calls, but onUpdate still runs for it.
        if( !mIsVisible )
            return;
        if( mVertexBuffer == null )
            mVertexBuffer = toBuffer( false );
        if( mTextureBuffer == null )
            mTextureBuffer = toBuffer( true );
        // The result is projection × translation. For example, with a visible width of 0.8 the
        // projection scales x by 2.5, so an x of 0.1 ends up at 0.25 in element 12.
        Matrix.translateM( mMvpMatrix, 0, projection, 0,
                mPosition.x + (mIsParallaxEnabled ? parallaxOffset : 0), mPosition.y, 0 );
        // Scaling after the translation scales the sprites about the batch's position, not about
        // the scene's origin.
        Matrix.scaleM( mMvpMatrix, 0, mScale, mScale, 1 );
        GLES20.glUniformMatrix4fv( mvpMatrixHandle, 1, false, mMvpMatrix, 0 );
        // This loads the texture on first use, so it must run on the GL thread with a current
        // context.
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, TextureManager.getInstance().getTextureName( mTextureResId ) );
        // Attributes 0 and 1 are the locations the renderer binds to aPosition and aTexCoord
        // before it links the program.
        GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 0, mVertexBuffer );
        GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer );
        GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, mSprites.size() * 6 );
    }

    private FloatBuffer toBuffer( boolean isTextureCoords )
    {
        // six vertices a sprite, of three or two floats
        int length = mSprites.size() * (isTextureCoords ? 12 : 18);
        // GL reads vertex arrays from direct buffers in native byte order, four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect( length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        for( Sprite sprite : mSprites )
            buffer.put( isTextureCoords ? sprite.getTextureCoords() : sprite.getCoords() );
        // put advances the position, so the buffer is rewound for GL to read from the first float.
        buffer.position( 0 );
        return buffer;
    }
}
