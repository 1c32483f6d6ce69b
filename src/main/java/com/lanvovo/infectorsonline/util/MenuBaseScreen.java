package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.InfectorsOnline;

/**
 * Template for all menu type screens.
 * Contains the infrastructure to execute the drawing and input receiving.
 */
public abstract class MenuBaseScreen extends ScreenAdapter {

    /**
     * Game reference.
     * */
    private final InfectorsOnline game;

    /**
     * AssetManager reference.
     * */
    private final AssetManager assetManager;

    /**
     * Batch for rendering.
     * */
    private final SpriteBatch batch;

    /**
     * View for input pre-processing.
     * */
    private Viewport viewport;

    /**
     * Stage for input processing.
     * */
    private Stage stage;

    /**
     * Extra height relative to the stage's base one.
     */
    private float extraHeight;

    /**
     * Flag that is off if the UI has not yet been created
     * */
    private boolean uiCreated = false;

    /**
     * Base screen for the menus.
     *
     * @param game InfectorsOnline game object.
     */
    public MenuBaseScreen(InfectorsOnline game) {
        this.game = game;
        this.assetManager = game.getAssetManager();
        // The batch is shared with the game and the rest of its screens, not owned by this screen.
        this.batch = game.getBatch();
    }

    /**
     * Returns the game reference.
     * */
    public InfectorsOnline getGame() {
        return game;
    }

    /**
     * Returns the AssetManager reference.
     * */
    public AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Returns the batch for rendering.
     * */
    public SpriteBatch getBatch() {
        return batch;
    }

    /**
     * Returns the view for input pre-processing.
     * */
    public Viewport getViewport() {
        return viewport;
    }

    /**
     * Returns the stage for input processing.
     * */
    public Stage getStage() {
        return stage;
    }

    /**
     * Called when the screen should render itself.
     * Defined as concrete to immediately bind the drawing of the stage with the screen drawing.
     *
     * @param delta Time in seconds since last rendering.
     */
    @Override
    public void render(float delta) {
        // The plain render always clears the screen first.
        render(delta, true);
    }

    /**
     * Called when the screen should render itself.
     * Defined as concrete to immediately bind the drawing of the stage with the screen drawing.
     * Drawing errors other than an {@link IndexOutOfBoundsException} flag the game as erroneous.
     *
     * @param delta     Time in seconds since last rendering.
     * @param clearMode True to clear the current screen, false as don't
     */
    public void render(float delta, boolean clearMode) {
        // Clear screen
        if (clearMode) {
            // With false the previous contents stay, so a caller can draw underneath before
            // calling this.
            GdxUtils.clearScreen();
        }

        // Draw and update stage
        stage.act();
        // act() with no arguments takes its own frame time, not delta.
        try {
            stage.draw();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception mid-draw can leave the shared batch begun. Ending it here keeps the
            // next begin() from throwing.
            if (batch.isDrawing()) {
                batch.flush();
                batch.end();
            }
            // IndexOutOfBoundsException is only logged and the frame is skipped; other exceptions
            // mark the game as erroneous.
            if (!(e instanceof IndexOutOfBoundsException)) {
                InfectorsOnline.error = true;
            }
        }
    }

    /**
     * Called when this screen becomes the current screen for a {@link com.badlogic.gdx.Game}.
     * Defined as concrete to define the UI creation if it has not yet occurred.
     */
    @Override
    public void show() {
        // The viewport and stage are built once per instance; later shows only call reload().
        // World width is fixed at 1080 and height follows the device: 1080x1920 gives 1920 (extra
        // 0), 1080x2340 gives 2340 (extra 420). The input processor is reset on every show, since
        // another screen may have replaced it.
        Actor root;

        // If the UI has not yet been created
        if (!uiCreated) {
            // Flag to on
            uiCreated = true;

            // Define the ratio of the screen
            float ratio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

            // Define the viewport to be 1080 wide and, based on the device's ratio relative to 16:9, an height
            // appropriate to the ratio represented by the device
            viewport = new StretchViewport(
                    Configurations.HUD_WIDTH,
                    ratio / 1.7777778F * Configurations.HUD_HEIGHT
            );

            // Stores the extra height relative to the primary one
            extraHeight = viewport.getWorldHeight() - Configurations.HUD_HEIGHT;

            // Define the stage as this newly created viewport and the reference batch
            stage = new Stage(viewport, batch);

            // Creates all the components that will be part of this menu
            root = createUi();

            // If the stage needs external actors
            if (root != null) {
                // Add them to the stage
                stage.addActor(root);
            }
        } else {
            // Reload the data
            reload();
        }

        // Define the stage as the input processor
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Creates the user interface.
     *
     * @return An existing {@link Actor} that serves as the root of the set of components to be used as the UI,
     * or null when the UI is created during this method's execution and no pre-created actor is available to define
     * as the root.
     */
    protected abstract Actor createUi();

    /**
     * Redefines all graphical elements of the UI.
     */
    public void reload() {
    }

    /**
     * Updates the viewport when the screen size changes.
     *
     * @param width  New width, in pixels.
     * @param height New height, in pixels.
     */
    @Override
    public void resize(int width, int height) {
        // The viewport is null until the first show, and resize may arrive before it.
        if (viewport != null) {
            // True re-centres the camera on the world.
            viewport.update(width, height, true);
        }
    }

    /**
     * @return Extra height relative to the stage's base one.
     */
    public float getExtraHeight() {
        // Zero before the first show; negative on devices wider than 16:9.
        return extraHeight;
    }
}
