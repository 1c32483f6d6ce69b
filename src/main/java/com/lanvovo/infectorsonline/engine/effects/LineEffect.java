/*
 * Draws a trail that follows the effect's position. Each update appends the current position to a
 * path capped at size points, and render joins consecutive points with line segments, or draws a
 * single dot when the trail is too short. Points dropped from the path go into a pool, and later
 * updates reuse them. Once the pool holds enough vectors, updates stop allocating new ones.
 */
package com.lanvovo.infectorsonline.engine.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lanvovo.infectorsonline.engine.Effect;
import com.lanvovo.infectorsonline.util.GdxUtils;

import java.util.ArrayList;

public class LineEffect extends Effect {

    /**
     * The largest number of points kept in path; it defaults to 10.
     */
    private float size;
    private ArrayList<Vector2> path;
    private ArrayList<Vector2> pathPool;
    private TextureRegion texPoint;
    /**
     * The line thickness and the dot size in world units, fixed at construction.
     */
    private float dot;

    public LineEffect(AssetManager assetManager, Viewport viewport) {
        super(assetManager);
        this.size = 10;
        this.path = new ArrayList<Vector2>();
        this.pathPool = new ArrayList<Vector2>();
        this.texPoint = GdxUtils.findRegion(getAtlas(), "effect_point");
        // Takes the larger of the pixel-per-world-unit ratios on the two axes and multiplies it by
        // 10. For example, a 1280x720 screen on a 640x480 world gives ratios of 2 and 1.5, so dot
        // is 20. The value is not recomputed later.
        this.dot = Gdx.graphics.getWidth() / viewport.getWorldWidth();
        if (this.dot < Gdx.graphics.getHeight() / viewport.getWorldHeight()) {
            this.dot = Gdx.graphics.getHeight() / viewport.getWorldHeight();
        }
        this.dot *= 10;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size < 0 ? 0 : size;
    }

    public void reset(long duration, float x, float y, float size, float red, float green, float blue) {
        super.reset(duration, x, y, red, green, blue);
        setSize(size);
        // Moves every old point into the pool, so the new trail starts empty without discarding
        // its vectors.
        while (this.path.size() > 0) {
            this.pathPool.add(this.path.remove(0));
        }
    }

    @Override
    public void update() {
        super.update();
        // Nothing is recorded once the duration is not positive or size is 0.
        if (getDuration() > 0 && getSize() > 0) {
            Vector2 v = null;
            if (this.pathPool.size() > 0) {
                v = this.pathPool.remove(0);
                v.x = getPosition().x;
                v.y = getPosition().y;
            }
            else {
                v = new Vector2(getPosition().x, getPosition().y);
            }
            this.path.add(v);
            // The oldest points leave from the front. A fractional size keeps its floor: with size
            // 2.5, a third point is removed because 3 > 2.5.
            while (this.path.size() > getSize()) {
                this.pathPool.add(this.path.remove(0));
            }
        }
    }

    @Override
    public void render(SpriteBatch spriteBatch, float offsetX, float offsetY) {
        if (getDuration() == 0)
            return;
        applyColor(spriteBatch);
        // A size of 1 or less caps the path at one point, so no line can form. In that case the
        // dot is drawn with its lower-left corner at the position.
        if (getSize() <= 1 || path.size() <= 1) {
            spriteBatch.draw(this.texPoint, getPosition().x + offsetX, getPosition().y + offsetY, this.dot, this.dot);
        }
        else {
            Vector2 last = path.get(0);
            Vector2 next;
            // Segments run from oldest to newest, each from one point to the next, with dot passed
            // as the width argument.
            for (int i = 1; i < path.size(); i++) {
                next = path.get(i);
                GdxUtils.drawLine(spriteBatch, this.texPoint, last.x + offsetX, last.y + offsetY, next.x + offsetX, next.y + offsetY, this.dot);
                last = next;
            }
        }
    }

}
