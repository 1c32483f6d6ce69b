/*
 * Renders offscreen into a new RGBA frame buffer: the constructor binds it and starts a private
 * SpriteBatch, the caller draws through getBatch(), and end() returns the color texture. Each
 * finished frame buffer and texture is kept in static lists until disposeUsedBuffers() frees them
 * all together.
 */
package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

public class Buffer {
    private SpriteBatch batch;
    private FrameBuffer fBuffer;
    private static ArrayList<FrameBuffer> usedBuffers = new ArrayList<FrameBuffer>();
    private static ArrayList<Texture> usedTextures = new ArrayList<Texture>();

    /***
     * Создание буфера для отрисовки; готовую текстуру возвращает end()
     */
    public Buffer(int Width, int Height) {
        begin(Width, Height);
    }

    /***
     * Получить непосредственно отрендоренную текструру Texture
     */
    public Texture end() {
        // getBatch() returns null after this, so each Buffer yields one texture; the frame buffer
        // stays in usedBuffers, so it is not freed before disposeUsedBuffers().
        batch.end();
        fBuffer.end();
        final Texture t = fBuffer.getColorBufferTexture();
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        usedTextures.add(t);
        batch.dispose();
        batch = null;
        usedBuffers.add(fBuffer);
        return t;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    // Начать отрисовку
    private void begin(int Width, int Height) {
        fBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Width, Height, false);
        batch = new SpriteBatch();
        fBuffer.begin();
        // -1 stops the batch from setting its own blend function, so the separate function below
        // applies: colors blend by source alpha while alphas are added.
        batch.setBlendFunction(-1, -1);

        Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);

        Matrix4 projection = new Matrix4();

        // One world unit per pixel, with the origin at the lower-left.
        projection.setToOrtho2D(0, 0, Width, Height);
        batch.setProjectionMatrix(projection);

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
    }

    public static void disposeUsedBuffers() {
        while (usedBuffers.size() > 0) {
            FrameBuffer item = usedBuffers.remove(0);
            item.dispose();
        }
        while (usedTextures.size() > 0) {
            Texture item = usedTextures.remove(0);
            item.dispose();
        }
    }

}
