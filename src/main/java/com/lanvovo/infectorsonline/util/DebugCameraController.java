/*
 * Keeps a free-flying camera position and zoom that desktop keyboard input changes, and copies
 * them into an OrthographicCamera on applyTo(). Bindings, speeds and zoom limits come from a
 * DebugCameraConfig created in the constructor. setStartPosition() sets both the current position
 * and the point that reset returns to.
 */
package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Logger;

public class DebugCameraController {

    private static final Logger logger = new Logger(DebugCameraController.class.getName(), Logger.DEBUG);

    private Vector2 position;
    private Vector2 startPosition;
    private float zoom;
    private DebugCameraConfig config;

    public DebugCameraController() {
        this.position = new Vector2();
        this.startPosition = new Vector2();
        this.zoom = 1.0f;
        config = new DebugCameraConfig();
        logger.debug("DebugCameraConfig= " + config);
    }

    public void setStartPosition(float startX, float startY) {
        startPosition.x = startX;
        startPosition.y = startY;
        position.x = startX;
        position.y = startY;
    }

    /**
     * Calling this after handleDebugInput shows that frame's input; camera.update() recomputes the
     * matrices so the new position and zoom take effect.
     */
    public void applyTo(OrthographicCamera camera) {
        camera.position .set(position, 0);
        camera.zoom = zoom;
        camera.update();
    }

    public void handleDebugInput(float dt) {
        // On any non-desktop platform the method returns at once, and the stored position and zoom
        // stay as they are.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) return;

        float moveSpeed = config.getMoveSpeed();
        float zoomSpeed = config.getZoomSpeed();

        // Each branch moves by a fixed moveSpeed per call; when opposing keys are held together,
        // left and up win.
        if (config.isLeftPressed()) {
            moveLeft(moveSpeed);
        } else if (config.isRightPressed()) {
            moveRight(moveSpeed);
        }
        if (config.isUpPressed()) {
            moveUp(moveSpeed);
        } else if (config.isDownPressed()) {
            moveDown(moveSpeed);
        }

        if (config.isZoomInPressed()) {
            zoomIn(zoomSpeed);
        } else if (config.isZoomOutPressed()) {
            zoomOut(zoomSpeed);
        }

        if (config.isResetPressed()) reset();
        if (config.isLogPressed()) log();

    }

    private void moveLeft(float speed) {
        position.x -= speed;
    }

    private void moveRight(float speed) {
        position.x += speed;
    }

    private void moveUp(float speed) {
        position.y += speed;
    }

    private void moveDown(float speed) {
        position.y -= speed;
    }

    /**
     * Clamped into [maxZoomIn, maxZoomOut]: from zoom 0.51, zoomIn by 0.025 gives 0.485, which is
     * clamped to 0.5.
     */
    private void setZoom(float value) {
        this.zoom = MathUtils.clamp(value, config.getMaxZoomIn(), config.getMaxZoomOut());
    }

    private void zoomIn(float speed) {
        setZoom(zoom - speed);
    }

    private void zoomOut(float speed) {
        setZoom(zoom + speed);
    }

    /**
     * Zoom goes back to 1 without clamping, so it is 1 even if the configured limits exclude it.
     */
    private void reset() {
        position.set(startPosition);
        zoom = 1.0f;
    }

    private void log() {
        logger.debug("DebugCameraConfig= " + config);
    }

}
