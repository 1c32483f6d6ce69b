/*
 * Draws one textured shape centered on the effect's position: a square, circle, triangle, plus or
 * star, either filled or outlined. It can also grow and spin on each update. reset stores the form
 * and fill, then picks the atlas region from them through setTexture, then zeroes the speeds and
 * the rotation, so any motion must be set after reset. update changes size and rotation only while
 * getDuration() is positive. render skips drawing when the duration is zero or no region was
 * found.
 */
package com.lanvovo.infectorsonline.engine.effects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.lanvovo.infectorsonline.engine.Effect;
import com.lanvovo.infectorsonline.util.GdxUtils;

public class FormEffect extends Effect {

    public enum Forms {
        Square, Circle, Triangle, Plus, Star
    }

    private Forms form;
    private boolean fill;
    private TextureRegion texForm;
    private float size;
    private float sizeSpeed;
    private float rotation;
    private float rotationSpeed;

    /**
     * The form is still null after construction, so setForm must run before setTexture is called.
     */
    public FormEffect(AssetManager assetManager) {
        super(assetManager);
        setSize(1);
        fill = true;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public Forms getForm() {
        return form;
    }

    public void setForm(Forms form) {
        this.form = form;
    }

    /**
     * Switching on a null form throws NullPointerException. Plus maps to one region whatever fill
     * is, while the other forms choose a filled or an outline region name. The region reflects
     * whatever form and fill hold at the moment of the call.
     */
    public void setTexture() {
        switch (form) {
            case Square:
                texForm = GdxUtils.findRegion(getAtlas(), fill ? "effect_square" : "effect_box");
                break;
            case Circle:
                texForm = GdxUtils.findRegion(getAtlas(), fill ? "effect_sphere" : "effect_circle");
                break;
            case Triangle:
                texForm = GdxUtils.findRegion(getAtlas(), fill ? "effect_triangle" : "effect_triangle_empty");
                break;
            case Plus:
                texForm = GdxUtils.findRegion(getAtlas(), "effect_plus");
                break;
            case Star:
                texForm = GdxUtils.findRegion(getAtlas(), fill ? "effect_star" : "effect_star_empty");
                break;
        }
    }

    public float getSize() {
        return size;
    }

    /**
     * A negative size is clamped to 0, so -3 becomes 0. update relies on this, so a shrinking
     * shape stops at zero instead of taking a negative size.
     */
    public void setSize(float size) {
        this.size = size < 0 ? 0 : size;
    }

    public float getSizeSpeed() {
        return sizeSpeed;
    }

    public void setSizeSpeed(float sizeSpeed) {
        this.sizeSpeed = sizeSpeed;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    /**
     * The order matters: form and fill are set before setTexture reads them. Speeds and rotation
     * are cleared last, so a caller that wants motion sets them after this call.
     */
    public void reset(long duration, float x, float y, float size, Forms form, boolean fill, float red, float green, float blue) {
        super.reset(duration, x, y, red, green, blue);
        setForm(form);
        setFill(fill);
        setTexture();
        setSize(size);
        setSizeSpeed(0);
        setRotation(0);
        setRotationSpeed(0);
    }

    @Override
    public void update() {
        super.update();
        // Growth is added once per call. For example, size 2 with sizeSpeed -0.5 goes 1.5, 1.0,
        // 0.5, 0, and then stays at 0 because of the clamp in setSize. Rotation has no bound and
        // keeps accumulating.
        if (getDuration() > 0) {
            if (this.sizeSpeed != 0) {
                setSize(this.size + this.sizeSpeed);
            }
            if (this.rotationSpeed != 0) {
                this.rotation += this.rotationSpeed;
            }
        }
    }

    @Override
    public void render(SpriteBatch spriteBatch, float offsetX, float offsetY) {
        if (getDuration() != 0 && texForm != null) {
            applyColor(spriteBatch);
            // Size is a half-extent, so the quad is 2 * size wide and starts size units left of
            // and below the position. It rotates, in libGDX degrees, about its center. For
            // example, size 5 at (100, 50) draws a 10 by 10 quad from (95, 45) that turns about
            // (100, 50).
            spriteBatch.draw(texForm, getPosition().x - getSize() + offsetX, getPosition().y - getSize() + offsetY, getSize(), getSize(), getSize() * 2, getSize() * 2, 1, 1, getRotation());
        }
    }

}
