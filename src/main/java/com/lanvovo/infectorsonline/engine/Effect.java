/*
 * Base for short-lived visual effects. Each has a position that drifts by a decaying speed, can be
 * steered toward a target, and has a color whose alpha fades over its last ticks. update advances
 * one tick, applyColor sets the batch color before drawing, and subclasses draw in render. reset
 * reinitialises an instance so it can be reused.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.util.GeometryUtils;

/**
 * Efeito exibido em algumas habilidades de celulas.
 *
 */
public abstract class Effect {
	private TextureAtlas atlas;
	/**
	 * Remaining update ticks; at 0 update does nothing.
	 */
	private long duration;
	private Vector2 position;
	private Vector2 speed;
	/**
	 * Held by reference, so moving the passed vector also moves the target.
	 */
	private Vector2 target;
	private Color color;
	private Vector2 tmpDirection;
	
	/** 
	 * Constroi o efeito.
	 */
	public Effect(AssetManager assetManager) {
		// The gameplay atlas must already be loaded in the manager, since get fails otherwise.
		this.atlas = assetManager.get(AssetDescriptors.ATLAS_GAMEPLAY);
		this.duration = 0;
		this.position = new Vector2();
		this.speed = new Vector2();
		this.tmpDirection = new Vector2();
		// The stored alpha stays 1; applyColor supplies the real alpha.
		this.color = new Color(1f, 1f, 1f, 1);
	}
	
	public TextureAtlas getAtlas() {
		return atlas;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration >= 0 ? duration : 0;
	}
	
	public Vector2 getPosition() {
		return position;
	}
	
	public void setPosition(float x, float y) {
		this.position.x = x;
		this.position.y = y;
	}
	
	public Vector2 getSpeed() {
		return speed;
	}
	
	public Vector2 getTarget() {
		return target;
	}
	
	public void setTarget(Vector2 target) {
		this.target = target;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(float r, float g, float b) {
		color.r = r;
		color.g = g;
		color.b = b;
	}
	
	/**
	 * Speed and target are cleared as well, so a reused effect starts at rest and unsteered.
	 */
	protected void reset(long duration, float x, float y, float r, float g, float b) {
		setDuration(duration);
		setPosition(x, y);
		setColor(r, g, b);
		getSpeed().x = 0;
		getSpeed().y = 0;
		setTarget(null);
	}
	
	public void update() {
		if (duration > 0) {
			duration--;
			this.position.x += this.speed.x;
			this.position.y += this.speed.y;
			// Speed keeps 97.5% per tick, and the target pull adds a tenth of the direction vector
			// on top.
			this.speed.x *= 0.975f;
			this.speed.y *= 0.975f;
			if (this.target != null) {
				GeometryUtils.direction(this.tmpDirection, this.position.x, this.position.y, 
						this.target.x, this.target.y);
				this.speed.x += this.tmpDirection.x / 10.0f;
				this.speed.y += this.tmpDirection.y / 10.0f;
			}
		}
	}
	
	public void applyColor(SpriteBatch renderer) {
		// Alpha is 1 until the last 10 ticks, then falls linearly: duration 5 gives 0.5, and 0
		// gives 0.
		float alpha = duration > 10 ? 1 : duration / 10.0f;
		renderer.setColor(color.r, color.g, color.b, alpha);
	}
	
	/**
	 * Desenha o efeito.
	 */
	public abstract void render(SpriteBatch renderer, float x0, float y0);
	
	private enum Type {
		Shield, Square, Circle, Path, Line
	}
}
