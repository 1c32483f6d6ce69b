/*
 * Shows a loading screen with a logo and a progress bar while the asset manager loads every queued
 * atlas, font, music and sound, and while the server supplies a player id and player data. show()
 * queues the assets, registers three server callbacks and sends either the get_id or the
 * get_player request. The callbacks only store data and flip boolean flags, which render() reads
 * each frame. render() drives loading through assetManager.update() and weights progress as 80%
 * assets plus 10% per server flag. Once assets are done and at least a second has passed, it picks
 * the next screen or retries the missing request.
 */
package com.lanvovo.infectorsonline.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.analytics.GA;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.connection.ServerCall;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.engine.GameScreen;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.util.GdxUtils;

public class SplashScreen implements Screen {

    private static final Logger logger = new Logger(SplashScreen.class.getName(), Logger.DEBUG);

    /**
     * Seconds left before the screen may move on; render() subtracts each frame's delta, so the
     * splash stays at least one second even when everything is ready at once.
     */
    private float minTime =1f;
    /**
     * Set once an id is known, either from the get_id reply or because show() found a stored id;
     * it adds 0.1 to the progress and decides which request a retry sends.
     */
    private boolean serverGetId = false;
    /**
     * Set after get_player data has been loaded and saved; together with serverGetId it allows
     * leaving the splash.
     */
    private boolean serverGetPlayer = false;
    /**
     * Set by the in_room callback; when true the splash goes to the game screen instead of the
     * tutorial or the main menu.
     */
    private boolean inARoom = false;
    /**
     * Wall-clock millis of the last retry; starting at 0 makes the first retry check in render()
     * pass immediately.
     */
    private long repeat;

    private Viewport viewport;
    private Texture texLogo;
    private Rectangle rctLogo;

    private ShapeRenderer shapeRenderer;
    private Rectangle rctBar;

    /**
     * Localized connecting text, built on first use and then reused every frame.
     */
    private String strConnecting;

    /**
     * Cached x of the right-aligned id text, in world units.
     */
    private int idX;

    private BitmapFont fontSmall;

    private final InfectorsOnline game;
    private final AssetManager assetManager;
    private final SpriteBatch batch;

    public SplashScreen(InfectorsOnline game) {
        this.game = game;
        assetManager = game.getAssetManager();
        batch = game.getBatch();
    }

    /**
     * Handles get_id: stores the id in the Player singleton, marks it received and at once chains
     * get_player, which reads that same id back, so setId must come first.
     */
    private final ServerCall serverCallGetId = new ServerCall("get_id") {
        //Принемем ID или информируем об ошибке
        @Override
        public void success(Object... response) {
            Player.get().setId(response[0].toString());
            serverGetId = true;
            serverCallGetPlayer.doCall(Player.get().getId());
        }

        // Обработка ошибки
        @Override
        public void error(Object... response) {
            repeatCall();
        }
    };
    /**
     * Handles get_player: loads the player from the first response element and saves it before
     * setting the flag; errors go to the inherited repeatCall(), and render() also re-sends once a
     * second.
     */
    private final ServerCall serverCallGetPlayer = new ServerCall("get_player") {
        @Override
        public void success(Object... response) {
            Player.get().load(response[0].toString());
            Player.get().save();
            serverGetPlayer = true;
        }

        @Override
        public void error(Object... response) {
            repeatCall();
        }
    };
    /**
     * Handles in_room: stores the room payload in a static field of GameScreen and marks inARoom;
     * errors are ignored, so the splash falls back to the tutorial or the main menu.
     */
    private final ServerCall serverCallInRoom = new ServerCall("in_room") {
        // Принимаем данные комнаты, в которой находится игрок
        @Override
        public void success(Object... response) {
            GameScreen.roomData = response[0].toString();
            inARoom = true;
        }

        @Override
        public void error(Object... response) {
        }
    };

    @Override
    public void show() {                // Создание всех элементов сцены
        // Height-to-width ratio of the window; at 1080x1920 pixels it is 1.7777778, which makes
        // the world height exactly HUD_HEIGHT, and a taller screen gets a proportionally taller
        // world.
        float ratio = (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        // ширина мира 1080, высота по соотношению сторон экрана
        viewport = new StretchViewport(Configurations.HUD_WIDTH, ratio / 1.7777778f * Configurations.HUD_HEIGHT);

        texLogo = new Texture(Gdx.files.internal("images/nuclear2.png"));
        texLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The logo is a square HUD_WIDTH on a side; its y puts two thirds of the spare vertical
        // space below it and one third above.
        rctLogo = new Rectangle(0, (viewport.getWorldHeight() - Configurations.HUD_WIDTH) / 3 * 2, Configurations.HUD_WIDTH, Configurations.HUD_WIDTH);

        shapeRenderer = new ShapeRenderer();
        // The bar is 540 wide starting at x 270, which centers it in a 1080-wide world; render()
        // scales only its width by progress.
        rctBar = new Rectangle(270f, 210f, 540f, 10.8f);

        // This only queues the assets; nothing loads until render() calls assetManager.update()
        // each frame.
        assetManager.load(AssetDescriptors.ATLAS_MENU);
        assetManager.load(AssetDescriptors.ATLAS_GAMEPLAY);
        assetManager.load(AssetDescriptors.ATLAS_ICONS);
        assetManager.load(AssetDescriptors.ATLAS_TEXTS);
        assetManager.load(AssetDescriptors.TEX_POINT);   // !!!! точка бесшовная должна быть
        assetManager.load(AssetDescriptors.FNT_DROID_SANS_32);
        assetManager.load(AssetDescriptors.FNT_DROID_SANS_72);
        assetManager.load(AssetDescriptors.FNT_DROID_SANS_BOLD_32);
        assetManager.load(AssetDescriptors.FNT_DROID_SANS_BOLD_72);
        assetManager.load(AssetDescriptors.FNT_ELECTROLIZE_32);
        assetManager.load(AssetDescriptors.FNT_ELECTROLIZE_72);
        assetManager.load(AssetDescriptors.MSC_MAIN);
        assetManager.load(AssetDescriptors.MSC_GAME);
        assetManager.load(AssetDescriptors.SOUND_BUTTON);
        assetManager.load(AssetDescriptors.SOUND_BUY_ITEM);
        assetManager.load(AssetDescriptors.SOUND_EVOLVE);
        assetManager.load(AssetDescriptors.SOUND_EXPLOSION);
        assetManager.load(AssetDescriptors.SOUND_INFECTIOUS_F);
        assetManager.load(AssetDescriptors.SOUND_INFECTIOUS_M);
        assetManager.load(AssetDescriptors.SOUND_LOSE);
        assetManager.load(AssetDescriptors.SOUND_LOST_CELL);
        assetManager.load(AssetDescriptors.SOUND_NEW_WOLD);
        assetManager.load(AssetDescriptors.SOUND_NO_CELL_SELECTED);
        assetManager.load(AssetDescriptors.SOUND_OBECTIVE_LOST);
        assetManager.load(AssetDescriptors.SOUND_OBJECTIVE_DONE);
        assetManager.load(AssetDescriptors.SOUND_SELECT_CELL);
        assetManager.load(AssetDescriptors.SOUND_SELECT_ITEM);
        assetManager.load(AssetDescriptors.SOUND_UNSELECT_ITEM);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_0);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_1);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_2);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_3);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_4);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_5);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_6);
        assetManager.load(AssetDescriptors.SOUND_ATTACK_7);
        assetManager.load(AssetDescriptors.SOUND_ITEM_5);
        assetManager.load(AssetDescriptors.SOUND_ITEM_6);
        assetManager.load(AssetDescriptors.SOUND_ITEM_7);
        assetManager.load(AssetDescriptors.SOUND_ITEM_8);
        assetManager.load(AssetDescriptors.SOUND_ITEM_9);

        Language.get();   // инициировать статик класс перевода

        // Registered before the first doCall below; dispose() removes the same three.
        game.getServer().addCall(serverCallGetId);                // зарегистрировать
        game.getServer().addCall(serverCallGetPlayer);
        game.getServer().addCall(serverCallInRoom);


        // An id that is null or shorter than 5 characters counts as absent and a new one is
        // requested; otherwise get_id is skipped and its flag is set directly.
        if (Player.get().getId() == null || Player.get().getId().length() < 5) {
            serverCallGetId.doCall();
        } else {
            serverGetId = true;
            serverCallGetPlayer.doCall(Player.get().getId(), true);
        }
    }

    @Override
    public void resume() {
        GA.getInstance().screenView("Splash");
    }

    @Override
    public void hide() {
        // Leaving the screen disposes it, so after any screen switch the logo texture and shape
        // renderer are freed and the callbacks unregistered.
        dispose();
    }

    @Override
    public void render(float delta) {
        GdxUtils.clearScreen(Color.BLACK);

        // Example: assets half loaded and the id received but no player data gives 0.4 + 0.1 =
        // 0.5, so the bar is drawn 270 of its 540 units wide.
        float progress = assetManager.getProgress() * 0.8f +
                (serverGetId ? 0.1f : 0) +
                (serverGetPlayer ? 0.1f : 0);   // узнать прогресс загрузки ассетов + серверных переменных

        viewport.apply();

        // Отрисовать загрузочный экран и титры

        batch.setProjectionMatrix(viewport.getCamera().combined);

        batch.begin();
        {
            batch.setColor(1, 1, 1, 1);

            batch.draw(texLogo, rctLogo.x, rctLogo.y, rctLogo.width, rctLogo.height);

            // The font comes from the asset queue, so it is fetched only once its file reports
            // loaded, because AssetManager.get throws for an asset that is not loaded yet. The
            // filter is set once, on fetch. The asset manager owns the font, so dispose() does not
            // free it.
            if (fontSmall == null) {
                if (assetManager.isLoaded("fonts/electrolize_32.fnt")) {
                    fontSmall = assetManager.get(AssetDescriptors.FNT_ELECTROLIZE_32);
                    fontSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
            } else {
                if (Player.get().getId() != null && Player.get().getId().length() > 0) {
                    // idX is computed once so the id sits
                    // right-aligned 10 units from the edge, and a value of exactly 0 is recomputed
                    // each frame.
                    if (idX==0) idX = (int) (viewport.getWorldWidth() - 10 - new GlyphLayout(fontSmall, Player.get().getId()).width);
                    fontSmall.draw(batch, Player.get().getId(), idX, 40);
                }

            }
        }

        batch.end();

        shapeRenderer.setProjectionMatrix(viewport.getCamera().combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        {
            shapeRenderer.setColor(1, 1, 1, 1);
            shapeRenderer.rect(rctBar.x, rctBar.y, rctBar.width * progress, rctBar.height);
        }
        shapeRenderer.end();

        // Counted down before the exit check so the one-second minimum follows real frame time.
        minTime-=delta;

        // update() is the left operand, so it runs every frame and keeps loading moving even while
        // minTime is still positive.
        if (assetManager.update() && minTime<=0) { // прогресс загрузки 100%
            GdxUtils.findRegion(assetManager.get(AssetDescriptors.ATLAS_GAMEPLAY), "effect_point");

            // загрузка завершена
            if (serverGetId && serverGetPlayer) {
                      // Room membership wins, then the stored tutorial flag (read with true as the
                      // fallback argument), otherwise the main menu.
                      if (inARoom) InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.GAME);
                        else if (DB.getInstance().get("tutorial", true))    // пробуем получить обучение
                            InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.TUTORIAL);
                        else InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.MAIN);

            } else {

                // повторять запросы к серверу не чаще раза в секунду
                if (System.currentTimeMillis() - repeat > 1000) {
                    // Only the first missing step is retried: get_id while there is no id,
                    // otherwise get_player with the stored id.
                    repeat = System.currentTimeMillis();
                    if (!serverGetId) serverCallGetId.doCall();
                    else if (!serverGetPlayer) serverCallGetPlayer.doCall(Player.get().getId());
                }

                // Same lazy font fetch as above; this branch runs only when assets are done but
                // the server steps are not.
                if (fontSmall == null) {
                    if (assetManager.isLoaded("fonts/electrolize_32.fnt")) {
                        fontSmall = assetManager.get(AssetDescriptors.FNT_ELECTROLIZE_32);
                        fontSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    }
                } else {

                    // A second begin/end pair is needed because the first batch pass ended before
                    // the shape renderer drew the bar.
                    batch.begin();
                    if (strConnecting == null) {
                        strConnecting = Language.get().getDictionary("Connecting")+"...";
                    }

                    fontSmall.draw(batch, strConnecting, 10, 40);

                            batch.end();
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recenters the camera, so world 0,0 stays at the lower-left corner after a
        // resize.
        viewport.update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void dispose() {
        // Undoes the three addCall registrations from show(); the null checks below make a
        // repeated dispose free the texture and renderer only once.
        game.getServer().remCall(serverCallGetId);
        game.getServer().remCall(serverCallGetPlayer);
        game.getServer().remCall(serverCallInRoom);

        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
        if (texLogo != null) {
            texLogo.dispose();
            texLogo = null;
        }
    }
}
