package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lanvovo.infectorsonline.Configurations;

public class ViewportUtils extends ApplicationAdapter {
	/** Private constructor since this is a utility class. */
	private ViewportUtils () {
	}
	
	/**
	 * Draws a grid on the screen for debugging viewports.
	 * @param viewport the viewport to draw. Must not be {@code null}.
	 */
	public static void drawGrid (final Viewport viewport, ShapeRenderer sr) {
		// sr must not be between begin() and end() when this is called.
		sr.setProjectionMatrix(viewport.getCamera().combined);
		sr.begin(ShapeRenderer.ShapeType.Line);
		
		// Draw grid.
		final float worldWidth = Configurations.WORLD_WIDTH;
		// The grid size is fixed and does not follow the viewport's world size.
		final float worldHeight = Configurations.WORLD_HEIGHT;
		final float x = 0;
		final float y = 0;
		
		sr.setColor(Color.GRAY);
		//base line verticales
		for (int ix = 0; ix < worldWidth; ix += 100) {
			sr.line(x + ix, y, x + ix, y + worldHeight);
		}
		//base line horizontales
		for (int iy = 0; iy < worldHeight; iy += 100) {
			sr.line(x, y + iy, x + worldWidth, y + iy);
		}
		sr.setColor(Color.RED);
		sr.rect(x, y, worldWidth, worldHeight);

		sr.end();
	}
}
