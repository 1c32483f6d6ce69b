/*
 * The libGDX game that owns the shared asset manager, sprite batch, sounds and server connection,
 * and moves between screens. Any code requests a screen through the static setFutureScreen. render
 * then runs a transition in which transitionStatus climbs from -1 to 1: the target screen is
 * created on demand, shown once the status passes 0, and made current at 1, when screens no longer
 * in use are disposed. The static error flag makes the next render rebuild everything and restart
 * from the splash screen. Pausing schedules a lives-recovered notification through the platform
 * handler, and resuming cancels it.
 */
package com.lanvovo.infectorsonline;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.assets.Sounds;
import com.lanvovo.infectorsonline.connection.Server;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.engine.GameScreen;
import com.lanvovo.infectorsonline.engine.TutorialScreen;
import com.lanvovo.infectorsonline.home.HomeScreen;
import com.lanvovo.infectorsonline.splash.SplashScreen;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.Shaders;
import com.lanvovo.infectorsonline.util.SpecificHandler;

public class InfectorsOnline extends Game {
	private AdService adService;
	private PurchaseManager purchaseManager;
	private SpecificHandler specificHandler;

	/* Transition types */
	public enum Trasitions { FADE, UP_DOWN }
	/**
	 * -1 means idle or just started; the black overlay darkens from -1 to 0, the screens swap at
	 * 0, and reaching 1 ends the transition and resets the value to -1.
	 */
	private float transitionStatus = -1;
	private Trasitions trasitionType = Trasitions.FADE;

	/* Screens */
	public enum Screens { NONE, SPLASH, MAIN, GAME, TUTORIAL }
	/**
	 * Static so screens can request a change through setFutureScreen without a reference to the
	 * game; a change is pending whenever the two differ, and both start at SPLASH so the splash
	 * set in create needs no transition.
	 */
	private static Screens currentScreen = Screens.SPLASH;
	private static Screens futureScreen = Screens.SPLASH;

	/**
	 * Set from elsewhere to request a full reset, which is handled in the next render after
	 * super.render.
	 */
	public static boolean error = false;
	private AssetManager assetManager;
	private SpriteBatch batch;
	private Viewport transitionViewport;
	private Sounds sounds;
	private Server server;

	private SplashScreen splashScreen;
	private HomeScreen homeScreen;
	private GameScreen gameScreen;
	private TutorialScreen tutorialScreen;

	private TextureRegion texLogo;
	private Texture texPoint;
	private Rectangle rctLogo;

	public static Screens getCurrentScreen() { return currentScreen; }
	public static void setFutureScreen(Screens screen) {
		// Null requests and repeats of the pending target are ignored.
		if (screen != null && futureScreen != screen) futureScreen = screen;
	}

	public InfectorsOnline(AdService adService) {
		this.adService = adService;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}
	public SpriteBatch getBatch() { return batch; }

	public Trasitions getTrasitionType() { return trasitionType; }
	public void setTrasitionType(Trasitions trasitionType) {
		this.trasitionType = trasitionType;
	}

	public Sounds getSounds() { return sounds; }
	public Server getServer() { return server; }
	public AdService getAdService() { return adService; }
	public PurchaseManager getPurchaseManager() { return purchaseManager; }

	public void setPurchaseManager(PurchaseManager purchaseManager) {
		this.purchaseManager = purchaseManager;
		// Also registered with PurchaseSystem, so the library's static access finds the same
		// manager.
		if(purchaseManager != null)
			PurchaseSystem.setManager(purchaseManager);
	}

	public void setSpecificHandler(SpecificHandler specificHandler) {
		this.specificHandler = specificHandler;
	}

	@Override
	public void create () {
		assetManager = new AssetManager();
		batch = new SpriteBatch();

		// Ratio of the screen's aspect to 16:9, so the transition world keeps width 1080 and gets
		// a proportional height: a 1080x1920 screen gives ratioY 1 and height 1920, and a
		// 1080x2340 screen gives 1.21875 and height 2340.
		float ratioY = ((float)Gdx.graphics.getHeight()) / ((float)Gdx.graphics.getWidth()) / (16f / 9f);
		float transitionWorldHeight = Configurations.HUD_HEIGHT * ratioY;
		transitionViewport = new StretchViewport(Configurations.HUD_WIDTH, transitionWorldHeight);

		// Start server
		server = Server.getServer();
		server.start();

		sounds = new Sounds(this);

		splashScreen = new SplashScreen(this);
		setScreen(splashScreen);
	}

	@Override
	public void pause () {
		super.pause();
		// "notif" counts as on when it was never stored.
		if (DB.getInstance().get("notif", true)) {
			// The stored value is read as the epoch time in milliseconds when lives are full
			// again. Only a future time schedules a notification, delayed by the remaining
			// milliseconds, and a value that does not parse is caught and printed.
			String lives5 = DB.getInstance().get("5lives");
			if (lives5 != null) {
				try {
					long lives5millis = Long.parseLong(lives5);
					if (lives5millis > System.currentTimeMillis()) {
						showNotification(
								Language.get().getDictionary("Lives recovered"),
								Language.get().getDictionary("You can continue playing"),
								lives5millis - System.currentTimeMillis());
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void resume () {
		super.resume();
		cancelNotifications();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		transitionViewport.update(width, height, true);
	}

	@Override
	public void render () {
		super.render();

		if (error) {
			error = false;
			// A screen may have stopped with the batch still between begin and end, so it is
			// flushed and ended before disposal.
			if (batch.isDrawing()) {
				batch.flush();
				batch.end();
			}
			batch.dispose();
			// clearScreens also disposes the asset manager and shaders, which is why the manager
			// and the batch are recreated below.
			clearScreens();
			setScreen(null);

			assetManager = new AssetManager();
			batch = new SpriteBatch();
			// The transition's textures went with the old asset manager: they are taken again
			// from the new one once the splash has loaded them.
			texLogo = null;
			texPoint = null;

			// Setting both to SPLASH clears any pending change, so no transition runs over the
			// fresh splash screen.
			currentScreen = futureScreen = Screens.SPLASH;
			splashScreen = new SplashScreen(this);
			setScreen(splashScreen);
		}

		float delta = Gdx.graphics.getDeltaTime();

		// While the transition assets are still loading, the early return below also skips
		// sounds.update for that frame.
		if (currentScreen != futureScreen) {
			// The status only advances once the logo has been taken from the assets; starting at
			// -1 and rising 0.015 per frame, it passes 0 after about 67 frames and reaches 1 after
			// about 134.
			if (texLogo != null)
				transitionStatus += 0.015f;

			/* Creo la pantalla destino si aun no existe */
			switch (futureScreen){
				case MAIN:
					if (homeScreen == null)
						homeScreen = new HomeScreen(this);
					break;
				case GAME:
					if (gameScreen == null)
						gameScreen= new GameScreen(this);
					break;
				case TUTORIAL:
					if (tutorialScreen == null)
						tutorialScreen= new TutorialScreen(this);
					break;
			}

			// Once the overlay is fully black the target replaces the displayed screen; the
			// getScreen check stops setScreen from being called again on later frames.
			if (transitionStatus >= 0) {
				switch (futureScreen) {
					case MAIN:
						if (getScreen() != homeScreen) setScreen(homeScreen);
						break;
					case GAME:
						if (getScreen() != gameScreen) setScreen(gameScreen);
						break;
					case TUTORIAL:
						if (getScreen() != tutorialScreen) setScreen(tutorialScreen);
						break;
				}
			}

			if (transitionStatus >= 1) {
				transitionStatus = -1;
				currentScreen = futureScreen;

				// The home screen is kept for reuse, while splash, game and tutorial screens are
				// disposed whenever they are not current, so a later game or tutorial request
				// builds a new one.
				if (currentScreen != Screens.SPLASH && splashScreen != null) {
					splashScreen.dispose();
					splashScreen = null;
				}
				if (currentScreen != Screens.GAME && gameScreen != null) {
					gameScreen.dispose();
					gameScreen = null;
				}
				if (currentScreen != Screens.TUTORIAL && tutorialScreen != null) {
					tutorialScreen.dispose();
					tutorialScreen = null;
				}
			}
			else if (texPoint != null && texLogo != null) {
				renderTrasition();
			}
			else {
				// Espera a que esten cargados los recursos de la transicion
				if (!assetManager.isLoaded("images/point.png") || !assetManager.isLoaded("texts/texts.atlas"))
					return;
				// The textures are cached for the rest of the transition; rctLogo is a HUD_WIDTH
				// square placed two thirds of the way up the spare height, e.g. y = (1920 - 1080)
				// / 3 * 2 = 560.
				texPoint = assetManager.get(AssetDescriptors.TEX_POINT);
				texLogo = GdxUtils.findRegion(assetManager.get(AssetDescriptors.ATLAS_TEXTS), "logo");
				rctLogo = new Rectangle(0, (transitionViewport.getWorldHeight() - Configurations.HUD_WIDTH) / 3f * 2, Configurations.HUD_WIDTH, Configurations.HUD_WIDTH);
			}
		}

		sounds.update(delta);
	}

	private void renderTrasition() {
		transitionViewport.apply();
		batch.setProjectionMatrix(transitionViewport.getCamera().combined);
		batch.begin();
		// Overlay alpha rises as the status goes from -1 to 0 and falls back from 0 to 1: a status
		// of -0.5 gives 0.5, 0 gives fully black, and 0.5 gives 0.5 again.
		batch.setColor(0, 0, 0, transitionStatus < 0 ? transitionStatus + 1 : 1 - transitionStatus);
		batch.draw(texPoint, 0, 0, transitionViewport.getWorldWidth(), transitionViewport.getWorldHeight());

		switch (trasitionType) {
			case FADE:
				// FADE adds a second black layer and the logo in the middle half, using alpha =
				// status * 2 folded the same way, so a status of -0.25 gives 0.5 and 0 gives 1,
				// leaving the logo fully visible at the swap.
				if (transitionStatus > -0.5 && transitionStatus < 0.5) {
					float alpha = transitionStatus * 2;
					alpha = alpha < 0 ? alpha + 1 : 1 - alpha;

					batch.setColor(0, 0, 0, alpha);
					batch.draw(texPoint, 0, 0, transitionViewport.getWorldWidth(), transitionViewport.getWorldHeight());
					batch.setColor(1, 1, 1, alpha);
					batch.draw(texLogo, rctLogo.x, rctLogo.y, rctLogo.width, rctLogo.height);
				}
				break;

			case UP_DOWN:
				// UP_DOWN draws the logo at full opacity over the overlay for the whole
				// transition.
				batch.setColor(1, 1, 1, 1);
				batch.draw(texLogo, rctLogo.x, rctLogo.y, rctLogo.width, rctLogo.height);
				break;
		}

		batch.end();
	}

	@Override
	public void dispose () {
		// super.dispose hides the current screen before the batch, assets, shaders and screens are
		// released.
		super.dispose();
		batch.dispose();
		clearScreens();
	}

	private void clearScreens() {
		assetManager.dispose();
		if (Shaders.getInstance() != null) Shaders.getInstance().dispose();

		if (splashScreen != null) {
			splashScreen.dispose();
			splashScreen = null;
		}
		if (homeScreen != null) {
			homeScreen.dispose();
			homeScreen = null;
		}
		if (gameScreen != null) {
			gameScreen.dispose();
			gameScreen = null;
		}
		if (tutorialScreen != null) {
			tutorialScreen.dispose();
			tutorialScreen = null;
		}
	}

	public void showNotification(String title, String message, long millis) {
		// Each platform call is skipped when no handler was injected.
		if (specificHandler != null)
			specificHandler.showNotification(title, message, millis);
	}

	public void cancelNotifications() {
		if (specificHandler != null)
			specificHandler.cancelNotifications();
	}

	public void openStore () {
		if (specificHandler != null)
			specificHandler.openStore();
	}
}
