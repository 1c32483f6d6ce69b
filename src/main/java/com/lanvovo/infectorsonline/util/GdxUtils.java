package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanvovo.infectorsonline.InfectorsOnline;

/**
 * Auxiliary class with utility methods for libGDX.
 */
public class GdxUtils extends ApplicationAdapter {

    /**
     * Default image to use when the atlas does not contain the requested image.
     */
    private static TextureRegion texRegDefault;

    /**
     * Default image to use when the atlas does not contain the requested image.
     */
    private static TextureRegionDrawable texRegDrawableDefault;

    /**
     * Private constructor for non-instantiation.
     */
    private GdxUtils() {
    }

    /**
     * Clears the screen with a black color.
     * */
    public static void clearScreen() {
        clearScreen(Color.BLACK);
    }

    /**
     * Clear the screen with the given color
     */
    public static void clearScreen(Color color) {
        // glClearColor only sets the colour used by glClear, so it must come first. Only the
        // colour buffer is cleared; depth and stencil keep their contents.
        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Draws the border of a rectangle.
     *
     * @param batch     Batch to use for the drawing
     * @param region    Image to use for the drawing
     * @param x         Left coordinate of the rectangle
     * @param y         Bottom coordinate of the rectangle
     * @param width     Width of the rectangle
     * @param height    Height of the rectangle
     * @param thickness Line thickness
     */
    public static void drawRect(SpriteBatch batch, TextureRegion region, float x, float y, float width, float height, float thickness) {
        // Bottom edge
        batch.draw(region, x, y, width, thickness);

        // Left edge
        batch.draw(region, x, y, thickness, height);

        // Top edge
        batch.draw(region, x, y + height - thickness, width, thickness);

        // Right edge
        batch.draw(region, x + width - thickness, y, thickness, height);
    }

    /**
     * Draws a line between two points, using a single image.
     *
     * @param batch     Batch to use for the drawing
     * @param region    Image to use for the drawing
     * @param x1        x of first point
     * @param y1        y of first point
     * @param x2        x of second point
     * @param y2        y of second point
     * @param thickness Line thickness
     */
    public static void drawLine(SpriteBatch batch, TextureRegion region, float x1, float y1, float x2, float y2, float thickness) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Origin (0,0) makes the region rotate about the first point. Its width is the segment
        // length, e.g. (0,0) to (3,4) gives 5; thickness becomes the height. The batch takes the
        // rotation in degrees.
        batch.draw(region, x1, y1, 0, 0, (float) Math.sqrt(dx * dx + dy * dy), thickness, 1, 1, (float) Math.toDegrees(Math.atan2(dy, dx)));
    }

    /**
     * Fetches an image from the atlas.
     * This method should be preferred over TextureAtlas.findRegion(name) as long as null validation is required,
     * instead duplicating the screening logic in all callers of the said method.
     * If the image does not exist at the atlas or is null, returns a default image.
     *
     * @param atlas Atlas that is believed to contain the image
     * @param name  Name of the image within the atlas
     * @return Requested image
     */
    public static TextureRegion findRegion(TextureAtlas atlas, String name) {
        // A negative index selects the name-only lookup below.
        return findRegion(atlas, name, -1);
    }

    /**
     * Fetches an image from the atlas.
     * This method should be preferred over TextureAtlas.findRegion(name) as long as null validation is required,
     * instead duplicating the screening logic in all callers of the said method.
     * If the image does not exist at the atlas or is null, returns a default image.
     *
     * @param atlas Atlas that is believed to contain the image
     * @param name  Name of the image within the atlas
     * @param index Index of the requested image
     * @return Requested image
     */
    public static TextureRegion findRegion(TextureAtlas atlas, String name, int index) {
        // Confirm that the received atlas is valid
        if (atlas == null) {
            // Without an atlas the default cannot be loaded yet, so before any successful call
            // this returns an empty region with no texture. The error flag is raised either way.
            System.out.println("No atlas");
            InfectorsOnline.error = true;
            return texRegDefault == null ? new TextureRegion() : texRegDefault;
        }

        // If the default image is undefined, assign it now
        if (texRegDefault == null) {
            // The default is cached from the first non-null atlas. If that atlas lacks it, it
            // stays null and is retried on later calls.
            texRegDefault = atlas.findRegion("effect_point");
        }

        // Fetch the requested image
        TextureRegion region;
        // Only non-negative indices use the indexed lookup.
        if (index >= 0) {
            region = atlas.findRegion(name, index);
        } else {
            region = atlas.findRegion(name);
        }

        // Ensure the requested image is valid
        if (region == null || region.getTexture() == null || region.getRegionWidth() == 0 || region.getRegionHeight() == 0) {
            // A region with no texture or a zero width or height counts as missing, just like a
            // null one.
            System.out.println("No region");
            InfectorsOnline.error = true;
            return texRegDefault == null ? new TextureRegion() : texRegDefault;
        }

        // Return the requested image
        return region;
    }

    /**
     * Fetches a drawable image from the atlas.
     * This method should be preferred over new TextureRegionDrawable(TextureAtlas.findRegion(name)) as long as null
     * validation is required, instead duplicating the screening logic in all callers of the said method.
     * If the image does not exist at the atlas or is null, returns a default image.
     *
     * @param atlas Atlas that is believed to contain the image
     * @param name  Name of the image within the atlas
     * @return Requested image
     */
    public static TextureRegionDrawable findRegionDrawable(TextureAtlas atlas, String name) {
        // -1 reaches findRegion's name-only lookup.
        return findRegionDrawable(atlas, name, -1);
    }

    /**
     * Fetches an drawable image from the atlas.
     * This method should be preferred over new TextureRegionDrawable(TextureAtlas.findRegion(name)) as long as null
     * validation is required, instead duplicating the screening logic in all callers of the said method.
     * If the image does not exist at the atlas or is null, returns a default image.
     *
     * @param atlas Atlas that is believed to contain the image
     * @param name  Name of the image within the atlas
     * @param index Index of the requested image
     * @return Requested image
     */
    public static TextureRegionDrawable findRegionDrawable(TextureAtlas atlas, String name, int index) {
        // findRegion never returns null, so toDrawable's null branch is not reached from here.
        return toDrawable(findRegion(atlas, name, index));
    }

    /**
     * Converts an image to a drawable image.
     * This method should be preferred over new TextureRegionDrawable(image) as long as null validation is required,
     * instead duplicating the screening logic in all callers of the said method.
     * If the image is null or invalid, returns a default image.
     *
     * @param image Image to be converted
     * @return Requested image
     */
    public static TextureRegionDrawable toDrawable(TextureRegion image) {
        // Confirm that the received image is valid
        if (image == null) {
            // A null image returns the fallback without raising the error flag, unlike an invalid
            // one.
            return texRegDrawableDefault == null ? new TextureRegionDrawable() : texRegDrawableDefault;
        }

        // If the default image is undefined, assign it now
        if (texRegDrawableDefault == null && texRegDefault != null) {
            // This default exists only after findRegion has cached texRegDefault. The single
            // instance is handed to every failing caller, so changing it affects all of them.
            texRegDrawableDefault = new TextureRegionDrawable(texRegDefault);
        }

        // Fetch the requested image
        TextureRegionDrawable region = new TextureRegionDrawable(image);

        // Ensure the requested image is valid
        if (region.getRegion() == null || region.getMinWidth() == 0 || region.getMinHeight() == 0) {
            // The minimum size comes from the region's dimensions, so an empty region fails here.
            System.out.println("No drawable ");
            InfectorsOnline.error = true;
            return texRegDrawableDefault == null ? new TextureRegionDrawable() : texRegDrawableDefault;
        }

        // Return the requested image
        return region;
    }
}
