/*
 * Runs one match of the cell game. Each frame it turns touches into selections and into actions
 * sent to the room, advances the room, and draws the world, the HUD numbers, the item buttons and
 * the timed overlays. The constructor fits a world size to the screen aspect and derives the
 * offsets addX/addY, which every world draw and every unprojected touch uses. show() then builds
 * the two viewports and, outside tutorial mode, the Room from the static roomData, which render()
 * needs before its first call. Each render() call holds back input and room updates behind a
 * Ready/Go intro, brackets its drawing with room.setRendering, and layers ending, connecting or
 * slow notices on top. The selected list is shared by input handling, the assistant highlight
 * logic and the drawing code.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lanvovo.infectorsonline.Configurations;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.analytics.GA;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.util.FPSController;
import com.lanvovo.infectorsonline.util.GdxUtils;
import com.lanvovo.infectorsonline.util.GeometryUtils;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;
import com.lanvovo.infectorsonline.util.Playability;
import com.lanvovo.infectorsonline.util.Shaders;

import java.util.ArrayList;

public class GameScreen extends MenuBaseScreen {
	/**
	 * Static id compared with team ids to decide which cells the local player owns. Tap selection,
	 * drag selection, attacks, auto-select and the assistant all filter by it.
	 */
	public static int playerGroupId = 1;
	/**
	 * Static and filled lazily by the drag-rectangle drawing from a cell whose team id equals
	 * playerGroupId. While it is null, the rectangle falls back to blue, and once set it persists
	 * across screen instances.
	 */
	public static Color playerGroupColor;
	/**
	 * Static input handed to the Room constructor in loadRoomData(). It must be set before show()
	 * runs for a non-tutorial game.
	 */
	public static String roomData;
	private final static Logger logger = new Logger(GameScreen.class.getName(), Logger.DEBUG);

	private FinishPopup finishPopup;
	private boolean finishPopupShow;

	private BitmapFont fontSmall;
	private BitmapFont fontLarge;
	private TextureRegion texCell;
	private Texture texPoint;
	private TextureRegion texAttack;
	private TextureRegion texBackground;
	private TextureRegion texEnergies;
	private TextureRegion texGlow;
	private TextureRegion texSelection;
	private TextureRegion texShield;
	private TextureRegion[] texNext;
	private TextureRegion[] texPrev;
	private TextureRegion texFooter;

	private TextureRegion texReady;
	private TextureRegion texReadyBg;
	private TextureRegion texGo;
	private TextureRegion texGoBg;
	private TextureRegion texVictory;
	private TextureRegion texVictoryBg;
	private TextureRegion texVictoryLine1;
	private TextureRegion texVictoryLine2;
	private TextureRegion texDefeat;
	private TextureRegion texDefeatBg;

	private TextureRegion texAEnergy;
	private TextureRegion texADamage;
	private TextureRegion texAShield;

	private Viewport viewportWorld;
	private Viewport viewportHud;

	/**
	 * Reused per frame: holds the unprojected tap, or during a drag the start point. After
	 * unprojecting, addX/addY are subtracted so it is in the same coordinates as cell positions.
	 */
	private Vector2 tmpTap = new Vector2();
	private Vector2 tmpMove = new Vector2();
	private boolean moving = false;
	/**
	 * Position and time of the previous tap, used for double-tap detection. lstTapWhen starts at
	 * 0, so currentTimeMillis minus it is far above 750 and the first tap is never a double tap.
	 */
	private Vector2 lstTap = new Vector2(-1f, -1f);
	private long lstTapWhen;

	/**
	 * Seconds elapsed in each overlay animation. Each runs while its value is below 1, so with
	 * delta in seconds each lasts about one second.
	 */
	private float victoryProgress;
	private float defeatProgress;
	private float goProgress;
	/**
	 * Starts at -1. For the first second renderTime falls into its Go branch with goProgress still
	 * 0, where sin(0) gives alpha 0 and nothing is visible. Ready then plays from 0 to 1 and Go
	 * from 0 to 1, about three seconds of intro in all.
	 */
	private float readyProgress = -1f;
	/**
	 * Room turn of the latest action the player sent. The assistant stays quiet until the turn is
	 * more than 400 past it.
	 */
	private long lastAction;
	/**
	 * Localized notice strings, looked up once on first draw and then cached.
	 */
	private String strSlow;
	private String strConnecting;

	private Room room;
	private Playability playability;
	private FPSController fpsController;

	/**
	 * At most four footer item buttons, filled by setButtons(). Their tap areas and drawing both
	 * use world coordinates without addX/addY.
	 */
	private ArrayList<ItemButton> buttons = new ArrayList<ItemButton>();
	/**
	 * Cells the player currently has selected. It is returned by reference from getSelected(), so
	 * outside changes affect input handling and drawing directly.
	 */
	private ArrayList<Cell> selected = new ArrayList<Cell>();

	private boolean isTutorial = false;


	/**
	 * World size after fitting the configured world to the screen aspect. addX/addY shift cell
	 * content inside it, and thinLine is the world length of about two screen pixels.
	 */
	private float wWidth, wHeight;
	private float addX, addY;
	private float thinLine;
	private SpriteBatch batch;

	public GameScreen(InfectorsOnline game) {
		super(game);

		Gdx.app.setLogLevel(Application.LOG_DEBUG);

		batch = game.getBatch();

		// Height that keeps the screen's aspect at WORLD_WIDTH. For a 1920x1080 screen and a world
		// width W, this is 1080 / (1920 / W) = 0.5625 W.
		wHeight = (float) Gdx.graphics.getHeight() / ((float) Gdx.graphics.getWidth() / Configurations.WORLD_WIDTH);
		// A wide screen gives a height below WORLD_HEIGHT, so the height is kept and the world
		// widened instead. addX is then minus half the extra width; if wWidth came out at 1.2
		// times WORLD_WIDTH, addX is -0.1 times WORLD_WIDTH.
		if (wHeight < Configurations.WORLD_HEIGHT) {
			wWidth = (Configurations.WORLD_HEIGHT / wHeight) * Configurations.WORLD_WIDTH;
			wHeight = Configurations.WORLD_HEIGHT;
			addX = (Configurations.WORLD_WIDTH - wWidth) / 2.0f;
		} else {
			wWidth = Configurations.WORLD_WIDTH;
			addY = Math.abs(Configurations.WORLD_HEIGHT - wHeight);
		}
		// Average of world units per screen pixel over both axes, passed once to
		// Shaders.startInstance.
		float coef = 0f;
		coef += wWidth / Gdx.graphics.getWidth();
		coef += wHeight / Gdx.graphics.getHeight();
		coef = coef / 2.0f;
		Shaders.startInstance(coef);

		// Two screen pixels expressed in world units. A 1000 px wide screen with wWidth 2000 gives
		// 2 / 1000 * 2000 = 4 units.
		thinLine = 2f / (float) Gdx.graphics.getWidth() * wWidth;

		logger.debug("GameScreen() - end");

		// Fetches assets with AssetManager.get, which throws if an asset has not finished loading,
		// so every descriptor used in init() must be loaded before this screen is constructed.
		init();

	}


	public Viewport getViewportWorld() {
		return viewportWorld;
	}

	public float getAddX() {
		return addX;
	}

	public float getAddY() {
		return addY;
	}

	public BitmapFont getFontSmall() {
		return fontSmall;
	}

	public BitmapFont getFontLarge() {
		return fontLarge;
	}

	public Playability getPlayability() {
		return playability;
	}

	protected Room getRoom() {
		return room;
	}

	public ArrayList<Cell> getSelected() {
		return selected;
	}


	public void setTutorial(boolean isTutorial) {
		this.isTutorial = isTutorial;
	}


	public boolean isTutorial() {
		return isTutorial;
	}


	private void init() {

		// Init assets.
		fontSmall = getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_32);
		// Linear filtering for the font pages and the point texture, since both are scaled by the
		// stretch viewports.
		fontSmall.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		fontLarge = getAssetManager().get(AssetDescriptors.FNT_ELECTROLIZE_72);
		fontLarge.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		texPoint = getAssetManager().get(AssetDescriptors.TEX_POINT);
		texPoint.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		texBackground = GdxUtils.findRegion(getAssetManager().get(AssetDescriptors.ATLAS_MENU), "bg");

		TextureAtlas atlasPlay = getAssetManager().get(AssetDescriptors.ATLAS_GAMEPLAY);
		TextureAtlas atlasIcons = getAssetManager().get(AssetDescriptors.ATLAS_ICONS);
		texAttack = GdxUtils.findRegion(atlasPlay, "attack");
		texCell = GdxUtils.findRegion(atlasPlay, "cell");
		texEnergies = GdxUtils.findRegion(atlasPlay, "energies");
		texShield = GdxUtils.findRegion(atlasPlay, "shield");
		texGlow = GdxUtils.findRegion(atlasPlay, "glow");
		texSelection = GdxUtils.findRegion(atlasPlay, "selection");
		texNext = new TextureRegion[2];
		texNext[0] = GdxUtils.findRegion(atlasIcons, "webdemo_btn_next_n");
		texNext[1] = GdxUtils.findRegion(atlasIcons, "webdemo_btn_next_f");
		texPrev = new TextureRegion[2];
		texPrev[0] = GdxUtils.findRegion(atlasIcons, "webdemo_btn_prev_n");
		texPrev[1] = GdxUtils.findRegion(atlasIcons, "webdemo_btn_prev_f");
		texFooter = GdxUtils.findRegion(atlasPlay, "footer");
		texAEnergy = GdxUtils.findRegion(atlasPlay, "amount_enegy");
		texADamage = GdxUtils.findRegion(atlasPlay, "amount_damage");
		texAShield = GdxUtils.findRegion(atlasPlay, "amount_shield");

		TextureAtlas atlasTexts = getAssetManager().get(AssetDescriptors.ATLAS_TEXTS);
		texReady = GdxUtils.findRegion(atlasTexts, "txt_ready");
		// Ready and Go use the same "txt_go_effect" region as their background.
		texReadyBg = GdxUtils.findRegion(atlasTexts, "txt_go_effect");
		texGo = GdxUtils.findRegion(atlasTexts, "txt_go");
		texGoBg = GdxUtils.findRegion(atlasTexts, "txt_go_effect");
		texVictory = GdxUtils.findRegion(atlasTexts, "txt_victory");
		texVictoryBg = GdxUtils.findRegion(atlasTexts, "txt_victory_bg");
		// The index argument selects the numbered atlas regions 1 and 2 of the same name.
		texVictoryLine1 = GdxUtils.findRegion(atlasTexts, "txt_victory_line", 1);
		texVictoryLine2 = GdxUtils.findRegion(atlasTexts, "txt_victory_line", 2);
		texDefeat = GdxUtils.findRegion(atlasTexts, "txt_defeat");
		texDefeatBg = GdxUtils.findRegion(atlasTexts, "txt_defeat_bg");

	}


	@Override
	public void show() {
		logger.debug("show() - start");

		// Stretching to wWidth x wHeight keeps world units square at the screen size seen in the
		// constructor, because that size was derived from the screen aspect.
		OrthographicCamera cameraWorld = new OrthographicCamera();
		viewportWorld = new StretchViewport(wWidth, wHeight, cameraWorld);
		// HUD overlays and text are placed in these fixed virtual units regardless of screen size.
		viewportHud = new StretchViewport(Configurations.HUD_WIDTH, Configurations.HUD_HEIGHT);

		fpsController = new FPSController();

		// In tutorial mode room stays null here. render() uses room without a null check, so a
		// room must exist before the first frame.
		if (!isTutorial) {
			loadRoomData();
		}


		logger.debug("show() - end");
	}


	public void loadRoomData() {

		room = new Room(this, roomData);

		// Pre-builds cached layouts for the numbers 0 to 299 in fontSmall, so the per-frame energy
		// labels (energy / 100) for values in that range are found in the cache.
		for (int i = 0; i < 300; i++) {
			getGlyphLayout(fontSmall, i);
		}

	}


	@Override
	public void render(float delta) {

		// While the Ready or Go animation is unfinished, input and room.update() are skipped but
		// the board is still drawn.
		boolean timeAnim = readyProgress < 1 || goProgress < 1;
		if (!timeAnim) {
			processPlayability();
		}

		// Sleeps 1 ms at a time until room.isLoadingPrint() is false. An interrupt is swallowed
		// and the wait simply continues. setRendering(true) here and setRendering(false) at the
		// end bracket all drawing for the frame.
		while (room.isLoadingPrint()) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}
		room.setRendering(true);

		if (!timeAnim) {
			room.update();
		}

		// The board is drawn before setButtons(), so on the very first frame the button list is
		// still empty and the buttons appear from the next frame.
		render();

		setButtons();

		// Only one counter advances per frame: Ready until it reaches 1, then Go.
		if (timeAnim) {

			if (readyProgress < 1) {
				readyProgress += delta;
			} else if (goProgress < 1) {
				goProgress += delta;
			}

			renderTime();
		}

		// The ending overlay and popup are drawn over the board, which keeps rendering underneath.
		if (room.showEnding()) {
			renderEnding(delta);
		}

		// Connecting takes priority over the slow notice, whose getSlowness value doubles as the text
		// alpha.
		if (!room.isConnected()) {
			renderConnecting(delta);
		} else if (room.getSlowness() > 0) {
			renderSlow(room.getSlowness());
		}

		room.setRendering(false);

		// Runs after all drawing so the frame pacing covers the whole frame.
		fpsController.keepFPS();

	}


	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		// Passing true centres each camera so its world origin maps to the bottom-left of the
		// screen.
		viewportWorld.update(width, height, true);
		viewportHud.update(width, height, true);

	}


	@Override
	public void resume() {
		GA.getInstance().screenView("Game");
	}


	@Override
	public void pause() {
	}


	@Override
	public void hide() {
		logger.debug("hide() - start");

		// Hiding disposes the room. A later show() rebuilds it only outside tutorial mode.
		dispose();

		logger.debug("hide() - end");
	}


	@Override
	public void dispose() {
		logger.debug("dispose() - start");

		if (room != null) {
			room.dispose();
		}

		logger.debug("dispose() - end");
	}


	/**
	 * Creates the Playability on the first call, which render() makes only after the intro, and
	 * installs it as the input processor. Each call handles one of four cases: a tap, an ongoing
	 * drag, a drag release, or idle auto-select. The assistant highlight runs afterwards unless an
	 * item action returned early.
	 */
	public void processPlayability() {

		if (playability == null) {
			playability = new Playability(Gdx.graphics.getWidth());
			Gdx.input.setInputProcessor(playability);
		}

		// Remove do selected.
		if (selected.size() > 0) {
			// Drops selected cells whose team is no longer the player's. It walks backwards so
			// removals do not skip the next entry.
			for (int i = selected.size() - 1; i >= 0; i--) {
				Cell cell = selected.get(i);
				if (cell.getTeam().getId() != playerGroupId) {
					selected.remove(cell);
				}
			}
		}

		// Tap.
		if (playability.isTap()) {

			// Faz o CAST do mapeamento na área visual do cenário.
			tmpTap.x = playability.tapPosition().x;
			tmpTap.y = playability.tapPosition().y;
			viewportWorld.unproject(tmpTap);

			boolean isDbTap = false;
			// A double tap is a tap within 750 ms and 75 world units of the previous one, measured
			// after unprojecting and before subtracting addX/addY.
			if (System.currentTimeMillis() - lstTapWhen < 750 && GeometryUtils.distance(tmpTap.x, tmpTap.y, lstTap.x, lstTap.y) < 75) {
				isDbTap = true;
			}

			lstTap.x = tmpTap.x;
			lstTap.y = tmpTap.y;
			lstTapWhen = System.currentTimeMillis();

			// Items.
			if (!isDbTap && selected.size() > 0 && tmpTap.y < 300) {
				for (int i = 0; i < buttons.size(); i++) {
					ItemButton button = buttons.get(i);
					if (button.getArea().contains(tmpTap)) {
						ArrayList<Integer> ids = new ArrayList<Integer>();
						for (int j = 0; j < selected.size(); j++) {
							ids.add(selected.get(j).getId());
						}

						if (ids.size() == 0) {
							break;
						}

						boolean canUse = false;
						Float extra = null;
						// Shield is always allowed. Adrenaline, Sacrifice and Extra need the
						// button's own 40-turn spacing and stamp the turn when used, and Extra
						// also sends the team's getExtra() value. Move and None leave canUse
						// false, so the tap breaks out and continues into cell picking.
						switch (button.getAction()) {
							case Shield:
								canUse = true;
								break;

							case Adrenaline:
								if (button.canUse(room.getTurn())) {
									button.setUse(room.getTurn());
									canUse = true;
								}
								break;

							case Sacrifice:
								if (button.canUse(room.getTurn())) {
									button.setUse(room.getTurn());
									canUse = true;
								}
								break;

							case Extra:
								if (button.canUse(room.getTurn())) {
									extra = button.getTeam().getExtra();
									button.setUse(room.getTurn());
									canUse = true;
								}
								break;

						}

						if (canUse) {
							lastAction = room.getTurn();
							// Actions are sent for the turn 40 ahead of the current one. The
							// return ends this frame's processing, including the assistant.
							room.sendAction((long) (room.getTurn() + 40f), playerGroupId, button.getAction(), ids, extra);
							// Selection is cleared unless DB.getInstance().get("keep", false)
							// returns true.
							if (!DB.getInstance().get("keep", false)) {
								selected.clear();
							}
							return;
						}

						break;
					}
				}
			}

			// Desloca o mundo.
			tmpTap.x -= addX;
			tmpTap.y -= addY;

			// Acha a célula mais próxima.
			int nearest = -1;
			// Picks the closest cell whose centre is within 1.15 times its ray of the tap. With
			// ray 40, a tap 45 units away counts (45 < 46), while one 47 units away does not.
			float dist = 10000;
			for (int i = 0; i < room.getCells().size(); i++) {
				Cell cell = room.getCells().get(i);
				float distThis = GeometryUtils.distance(cell.getX(), cell.getY(), tmpTap.x, tmpTap.y);
				if (distThis < cell.getRay() * 1.15f && dist > distThis) {
					dist = distThis;
					nearest = i;
				}
			}

			if (nearest >= 0) {
				Cell cell = room.getCells().get(nearest);
				// With nothing selected, only one of the player's own cells can be picked.
				// Otherwise tapping a selected cell unselects it, and a single tap on another own
				// cell adds it. Any other cell, or an own cell on a double tap, becomes the attack
				// target of the whole selection.
				if (selected.size() == 0) {
					if (cell.getTeam().getId() == playerGroupId) {
						selected.add(cell);

						// Both branches reduce to 0.5 + x / 1000: x 250 gives 0.75, x 500 gives
						// 1.0, x 750 gives 1.25. The result is passed as the last playSound
						// argument.
						float pSound = cell.getX() < (1000f / 2f) ? (0.5f + (cell.getX() / 1000f)) : (1f + ((cell.getX() - (1000f / 2f)) / 1000f));
						getGame().getSounds().playSound("sounds/fxs/select_cell.mp3", 1f, 1f, pSound);
					}
				} else {
					if (selected.contains(cell)) {
						selected.remove(cell);
					} else if (cell.getTeam().getId() == playerGroupId && !isDbTap) {
						selected.add(cell);

						float pSound = cell.getX() < (1000f / 2f) ? (0.5f + (cell.getX() / 1000f)) : (1f + ((cell.getX() - (1000f / 2f)) / 1000f));
						getGame().getSounds().playSound("sounds/fxs/select_cell.mp3", 1f, 1f, pSound);
					} else {
						// An attack sends all selected ids plus the target cell id and always
						// clears the selection, whatever the "keep" setting.
						ArrayList<Integer> ids = new ArrayList<Integer>();
						for (int i = 0; i < selected.size(); i++) {
							ids.add(selected.get(i).getId());
						}
						lastAction = room.getTurn();
						room.sendAction((long) (room.getTurn() + 40f), playerGroupId, Action.Type.Attack, ids, cell.getId());
						selected.clear();
					}
				}
			} else {
				// Tapping empty space with exactly one cell selected moves it to the tap point,
				// but only while its team has a positive getMove() and a zero getMoveCooldown().
				if (selected.size() == 1) {
					Cell cell = selected.get(0);

					if (cell.getTeam().getMove() > 0 && cell.getTeam().getMoveCooldown() == 0) {
						ArrayList<Integer> ids = new ArrayList<Integer>();
						ids.add(cell.getId());
						lastAction = room.getTurn();
						room.sendAction((long) (room.getTurn() + 40f), playerGroupId, Action.Type.Move, ids, tmpTap);

						if (!DB.getInstance().get("keep", false)) {
							selected.clear();
						}

						// Usa na UI.
						for (int i = 0; i < buttons.size(); i++) {
							ItemButton button = buttons.get(i);
							if (button.getAction() == Action.Type.Move) {
								button.setUse(room.getTurn());
								break;
							}
						}
					}
				}
			}

		} else if (playability.isMove()) {

			// The start point is captured once per drag, and the end point is refreshed every
			// frame. Both are in cell coordinates, and moving drives the rectangle drawn by
			// render().
			if (!moving) {
				moving = true;

				// Faz o CAST do mapeamento na área visual do cenário.
				tmpTap.x = playability.moveStartPosition().x;
				tmpTap.y = playability.moveStartPosition().y;
				viewportWorld.unproject(tmpTap);

				// Ajusta.
				tmpTap.x -= addX;
				tmpTap.y -= addY;

			}

			tmpMove.x = playability.moveEndPosition().x;
			tmpMove.y = playability.moveEndPosition().y;
			viewportWorld.unproject(tmpMove);

			// Desloca.
			tmpMove.x -= addX;
			tmpMove.y -= addY;

		} else {
			// On release, adds each own unselected cell whose centre, widened by half its ray,
			// overlaps the rectangle. moveT holds the smaller y and moveB the larger. For a
			// rectangle spanning x 100 to 200, a cell at x 210 with ray 30 reaches 195 and is
			// included.
			if (moving) {
				moving = false;

				float moveL = Math.min(tmpTap.x, tmpMove.x);
				float moveR = Math.max(tmpTap.x, tmpMove.x);
				float moveT = Math.min(tmpTap.y, tmpMove.y);
				float moveB = Math.max(tmpTap.y, tmpMove.y);
				int selectedAmount = 0;
				float selectedAvgX = 0;
				for (int i = 0; i < room.getCells().size(); i++) {
					Cell cell = room.getCells().get(i);
					if (cell.getTeam().getId() == playerGroupId) {
						if (!selected.contains(cell)) {
							if (cell.getX() + cell.getRay() / 2f > moveL && cell.getX() - cell.getRay() / 2f < moveR) {
								if (cell.getY() + cell.getRay() / 2f > moveT && cell.getY() - cell.getRay() / 2f < moveB) {
									selected.add(cell);
									selectedAmount++;
									selectedAvgX += cell.getX();
								}
							}
						}
					}
				}
				// One sound for the whole drag, with the same x-based last argument as for taps,
				// using the average x of the newly added cells.
				if (selectedAmount > 0) {
					selectedAvgX = selectedAvgX / (float) selectedAmount;
					float pSound = selectedAvgX < (1000f / 2f) ? (0.5f + (selectedAvgX / 1000f)) : (1f + ((selectedAvgX - (1000f / 2f)) / 1000f));
					getGame().getSounds().playSound("sounds/fxs/select_cell.mp3", 1f, 1f, pSound);
				}

			} else if (selected.size() == 0 && DB.getInstance().get("auto", false) && room != null && room.getCells() != null) {

				Cell singleOwned = null;
				for (int i = 0; i < room.getCells().size(); i++) {
					Cell cell = room.getCells().get(i);
					if (cell.getTeam().getId() == playerGroupId) {
						if (singleOwned == null) {
							singleOwned = cell;
						} else {
							singleOwned = null;
							break;
						}
					}
				}
				if (singleOwned != null) {
					selected.add(singleOwned);
				}

			}
		}

		// Assistant.
		if (room != null && !isTutorial) {
			// Once more than 400 turns pass without a player action, one cell is marked with
			// setDestak. With nothing selected, it is the player's cell with the most energy;
			// mostEnergy starts at 0, so a cell with zero energy is never chosen.
			final int SUGGEST = 40 * 10;
			if (room.getTurn() - lastAction > SUGGEST) {
				// Destaca a média do mais energia.
				if (selected.size() == 0) {
					Cell most = null;
					float mostEnergy = 0;
					for (int j = 0; j < room.getCells().size(); j++) {
						Cell other = room.getCells().get(j);
						other.setDestak(false);

						if (other.getTeam().getId() == playerGroupId) {
							if (mostEnergy < other.getEnergy()) {
								mostEnergy = other.getEnergy();
								most = other;
							}
						}
					}
					if (most != null) {
						most.setDestak(true);
					}
				}
				// Verifica se existe alguma célula para atacar e
				// sugere-a.
				else {

					// Estimates the selection's attack energy: full energy for cells with
					// getSacrifice() > 0, half otherwise. Selected cells of 600 and 400 without
					// sacrifice give 500, so of enemy cells with 450 and 300 energy the 300 one is
					// marked.
					float energyFromSelection = 0;
					for (int j = 0; j < selected.size(); j++) {
						Cell other = selected.get(j);
						energyFromSelection += other.getSacrifice() > 0 ? other.getEnergy() : other.getEnergy() / 2f;
					}
					float mostAvailable = 0;
					Cell leastAttack = null;
					float least = -1;
					for (int i = 0; i < room.getCells().size(); i++) {
						Cell cell = room.getCells().get(i);
						cell.setDestak(false);
						if (cell.getTeam().getId() != playerGroupId && cell.getEnergy() < energyFromSelection) {
							if (least == -1 || least > cell.getEnergy()) {
								least = cell.getEnergy();
								leastAttack = cell;
							}
						}
					}
					if (leastAttack != null) {
						leastAttack.setDestak(true);
					} else {
						Cell mostAvailableCell = null;
						for (int j = 0; j < room.getCells().size(); j++) {
							Cell other = room.getCells().get(j);

							if (other.getTeam().getId() == playerGroupId) {
								if (!selected.contains(other)) {
									if (mostAvailable < other.getEnergy()) {
										mostAvailable = other.getEnergy();
										mostAvailableCell = other;
									}
								}
							} else {
								other.setDestak(false);
							}
						}
						if (mostAvailableCell != null) {
							mostAvailableCell.setDestak(true);
						}
					}

				}

			} else {
				// Remova todos os destaks.
				for (int j = 0; j < room.getCells().size(); j++) {
					Cell other = room.getCells().get(j);
					other.setDestak(false);
				}
			}
		}

	}


	/**
	 * Draws in two passes: world space first, then HUD numbers over it. Within the world pass, the
	 * order sets layering: background, footer, team bar, buttons, glows, energies, cells, shields,
	 * effects, selection rings, drag rectangle, then attacks on top.
	 */
	public void render() {
		GdxUtils.clearScreen(Color.BLACK);

		// World rendering..
		viewportWorld.apply();
		batch.setProjectionMatrix(viewportWorld.getCamera().combined);
		batch.begin();

		batch.setColor(1f, 1f, 1f, 1f);

		// Background.
		batch.draw(texBackground, 0, 0, viewportWorld.getWorldWidth(), viewportWorld.getWorldHeight());

		// Footer background.
		float scale = viewportWorld.getWorldWidth() / texFooter.getRegionWidth();
		batch.draw(texFooter, 0, 0, texFooter.getRegionWidth() * scale, texFooter.getRegionHeight() * scale);

		// footer icons.
		batch.draw(texAEnergy, 60f * scale, 120f * scale, texAEnergy.getRegionWidth() * scale, texAEnergy.getRegionHeight() * scale);
		batch.draw(texADamage, 60f * scale, 75f * scale, texADamage.getRegionWidth() * scale, texADamage.getRegionHeight() * scale);
		batch.draw(texAShield, 60f * scale, 30f * scale, texAShield.getRegionWidth() * scale, texAShield.getRegionHeight() * scale);

		// players colors.
		float addL = thinLine * 3f;
		for (int i = 0; i < room.getTeams().size(); i++) {
			Team team = room.getTeams().get(i);
			batch.setColor(team.getTint().r, team.getTint().g, team.getTint().b, team.getTint().a);
			float eWidth = (team.getEnergy() / room.getTeamsEnergy()) * (viewportWorld.getWorldWidth() - thinLine * 6f);
			batch.draw(texPoint, addL, viewportWorld.getWorldHeight() - thinLine * 3, eWidth, thinLine);
			addL += eWidth;
		}

		// Buttons.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).render(batch, room.getTurn());
		}

		// Draw glow aura.
		float auraAng = ((float) (System.currentTimeMillis() % 5000L) / 5000f) * MathUtils.PI2;
		auraAng = MathUtils.sin(auraAng) * 30f;
		int destakFrame = (int) ((System.currentTimeMillis() % 1000) / 500);
		for (int i = 0; i < room.getCells().size(); i++) {
			Cell cell = room.getCells().get(i);
			Color glowColor = cell.getTint();
			// Glow alpha fades linearly when energy per area is below 0.05: a ratio of 0.02 gives
			// alpha 0.4. Shielded cells get a 1.5-ray glow instead of 1.25.
			float energyRatio = (cell.getEnergy() / cell.getArea());
			batch.setColor(glowColor.r, glowColor.g, glowColor.b, energyRatio < 0.05f ? energyRatio * 20 : 1f);
			float ray = cell.getRay() * (cell.getShield() > 0 ? 1.5f : 1.25f);
			batch.draw(texGlow, cell.getX() - ray + addX, cell.getY() - ray + addY, ray, ray, ray * 2, ray * 2, 1, 1, 0);

			if (cell.getDestakAmount() > 0) {
				batch.setColor(1, 1, 1, cell.getDestakAmount());
				// Two arrows sit 1.5 rays left and right of a marked cell. Their origin is set to
				// the cell centre, so rotating by auraAng swings them around the cell.
				batch.draw(texNext[destakFrame],
						cell.getX() + addX - (texNext[destakFrame].getRegionWidth() / 2.0f) - cell.getRay() * 1.5f,
						cell.getY() + addY - (texNext[destakFrame].getRegionHeight() / 2.0f),
						(texNext[destakFrame].getRegionWidth() / 2.0f) + cell.getRay() * 1.5f,
						texNext[destakFrame].getRegionHeight() / 2.0f, texNext[destakFrame].getRegionWidth(), texNext[destakFrame].getRegionHeight(), 1, 1, auraAng);
				batch.draw(texPrev[destakFrame],
						cell.getX() + addX - (texPrev[destakFrame].getRegionWidth() / 2.0f) + cell.getRay() * 1.5f,
						cell.getY() + addY - (texPrev[destakFrame].getRegionHeight() / 2.0f),
						(texPrev[destakFrame].getRegionWidth() / 2.0f) - cell.getRay() * 1.5f,
						texPrev[destakFrame].getRegionHeight() / 2.0f, texPrev[destakFrame].getRegionWidth(), texPrev[destakFrame].getRegionHeight(), 1, 1, auraAng);

				// An optional getStrDestak() label is centred horizontally using its cached glyph
				// width and placed 1.9 rays above the cell centre.
				if (cell.getStrDestak() != null && cell.getStrDestak().length() > 0) {
					fontSmall.draw(batch, cell.getStrDestak(), cell.getX() - cell.getGlyDestak(fontSmall).width / 2f, cell.getY() + cell.getRay() * 1.9f);
				}
			}

		}


		// Attacks aura.
		for (int i = 0; i < room.getAttacks().size(); i++) {
			Attack attack = room.getAttacks().get(i);
			Color glowColor = attack.getTint();
			batch.setColor(glowColor.r, glowColor.g, glowColor.b, 1f);
			float ray = attack.getRay() * 1.75f;
			batch.draw(texGlow, attack.getX() - ray + addX, attack.getY() - ray + addY, ray, ray, ray * 2, ray * 2, 1, 1, 0);
		}
		// Flushes before switching to the energy shader so the sprites queued so far are drawn
		// with the default shader.
		batch.flush();

		// Draw energies.
		Shaders.getInstance().drawEnergiesBegin(batch);
		for (int i = 0; i < room.getCells().size(); i++) {
			Cell cell = room.getCells().get(i);
			// Passes energy and energy2 per area, the cooldown portion, and the shield as a
			// fraction of max shield times area. The shield value is 0 when the team is null or
			// has no max shield, which avoids dividing by zero.
			Shaders.getInstance().drawEnergies(batch,
					texEnergies,
					cell.getTint(),
					cell.getEnergy() / cell.getArea(),
					cell.getEnergy2() / cell.getArea(),
					cell.getCooldownPortion(room.getTurn()),
					cell.getTeam() != null && cell.getTeam().getMaxShield() > 0 ? (cell.getShield() / (cell.getTeam().getMaxShield() * cell.getArea())) : 0,
					cell.getX() + addX,
					cell.getY() + addY,
					cell.getRay()
			);
		}
		Shaders.getInstance().drawEnergiesEnd(batch);
		batch.flush();

		// Draw cells.
		boolean foundShield = false;
		for (int i = 0; i < room.getCells().size(); i++) {
			Cell cell = room.getCells().get(i);
			batch.setColor(cell.getTint());
			batch.draw(texCell, cell.getX() - cell.getRay() + addX, cell.getY() - cell.getRay() + addY, cell.getRay() * 2, cell.getRay() * 2);

			if (!foundShield && cell.getShield() > 0) {
				foundShield = true;
			}
		}
		if (foundShield) {
			for (int i = 0; i < room.getCells().size(); i++) {
				Cell cell = room.getCells().get(i);
				if (cell.getShield() > 0) {
					batch.setColor(cell.getTint());
					batch.draw(texShield, cell.getX() - cell.getRay() * 1.2f + addX, cell.getY() - cell.getRay() * 1.2f + addY, cell.getRay() * 2.4f, cell.getRay() * 2.4f);
				}
			}
		}

		// Draw effects.
		if (room.getEffects().size() > 0) {
			for (int i = 0; i < room.getEffects().size(); i++) {
				room.getEffects().get(i).render(batch, addX, addY);
			}
		}

		// Draw selection.
		if (selected.size() > 0) {
			batch.setColor(Color.WHITE);
			// Selection rings rotate between -45 and 45 degrees over 5 s. Their colour is halfway
			// between the team tint and white, so a red channel of 0 becomes 0.5.
			float ang = ((float) (System.currentTimeMillis() % 5000L) / 5000f) * MathUtils.PI2;
			for (int i = 0; i < selected.size(); i++) {
				Cell cell = selected.get(i);
				Color teamColor = cell.getTeam().getTint();
				batch.setColor((teamColor.r + 1f) / 2f, (teamColor.g + 1f) / 2f, (teamColor.b + 1f) / 2f, 1f);
				float ray = cell.getRay() * (cell.getShield() > 0 ? 1.35f : 1.15f);
				batch.draw(texSelection, cell.getX() - ray + addX, cell.getY() - ray + addY, ray, ray, ray * 2, ray * 2, 1, 1, MathUtils.sin(ang) * 45);
			}
		}
		// Draw area selection.
		if (moving) {
			// Caches the player's team tint the first time a drag rectangle is drawn.
			if (playerGroupColor == null) {
				for (int i = 0; i < room.getCells().size(); i++) {
					Cell cell = room.getCells().get(i);
					if (playerGroupId == cell.getTeam().getId()) {
						playerGroupColor = cell.getTeam().getTint();
					}
				}
			}

			Color teamColor = playerGroupColor != null ? playerGroupColor : Color.BLUE;
			batch.setColor(teamColor.r, teamColor.g, teamColor.b, 0.25f);
			// The rectangle is filled at 25% alpha and outlined with thinLine-wide edges at 50%
			// alpha, shifted back into draw space by addX/addY.
			float moveL = Math.min(tmpTap.x, tmpMove.x) + addX;
			float moveR = Math.max(tmpTap.x, tmpMove.x) + addX;
			float moveT = Math.min(tmpTap.y, tmpMove.y) + addY;
			float moveB = Math.max(tmpTap.y, tmpMove.y) + addY;
			batch.draw(texPoint, moveL, moveT, moveR - moveL, moveB - moveT);
			batch.setColor(teamColor.r, teamColor.g, teamColor.b, 0.5f);
			batch.draw(texPoint, moveL, moveT, moveR - moveL, thinLine);
			batch.draw(texPoint, moveL, moveB - thinLine, moveR - moveL, thinLine);
			batch.draw(texPoint, moveL, moveT, thinLine, moveB - moveT);
			batch.draw(texPoint, moveR - thinLine, moveT, thinLine, moveB - moveT);
		}

		// Attacks.
		if (room.getAttacks().size() > 0) {
			Shaders.getInstance().drawAttackBegin(batch);
			for (int i = 0; i < room.getAttacks().size(); i++) {
				Attack attack = room.getAttacks().get(i);
				// Attack sprites pulse in size by 5% either way once per second.
				float aScale = 1 + (MathUtils.sin(((float) (System.currentTimeMillis() % 1000) / 1000f) * MathUtils.PI2) / 20f);
				Shaders.getInstance().drawAttack(batch,
						texAttack,
						attack.getTint(),
						1f,
						attack.getX() + addX,
						attack.getY() + addY,
						attack.getRay() * aScale
				);
			}
			Shaders.getInstance().drawAttackEnd(batch);
		}

		batch.end();

		// HUD rendering.
		viewportHud.apply();
		batch.setProjectionMatrix(viewportHud.getCamera().combined);
		batch.begin();

		// Numbers.
		float upWorldX = addX * (Configurations.HUD_WIDTH / wWidth);
		float upWorldY = addY * (Configurations.HUD_HEIGHT / wHeight);
		for (int i = 0; i < room.getCells().size(); i++) {
			Cell cell = room.getCells().get(i);

			GlyphValue num = getGlyphLayout(fontSmall, (int) (cell.getEnergy() / 100));
			float x = cell.getX() * (Configurations.HUD_WIDTH / wWidth) - num.glyph.width / 2f + upWorldX;
			float y = cell.getY() * (Configurations.HUD_HEIGHT / wHeight) + num.glyph.height / 2f + upWorldY;
			fontSmall.draw(batch, num.text, x, y);
		}

		// Selected status.
		float energyFromSelection = 0;
		float sacrificeFromSelection = 0;
		float shieldFromSelection = 0;
		if (selected.size() > 0) {
			for (int j = 0; j < selected.size(); j++) {
				Cell selCell = selected.get(j);
				energyFromSelection += selCell.getEnergy();
				shieldFromSelection += selCell.getShield();
				sacrificeFromSelection += selCell.getSacrifice() > 0 ? (selCell.getEnergy() * (selCell.getSacrifice() + 1)) : (selCell.getEnergy() / 2f);
			}
		}

		GlyphValue num = getGlyphLayout(fontSmall, (int) (energyFromSelection / 100));
		// Positions are given in world units, divided by wWidth/wHeight and scaled to the HUD
		// size, and centred on the number's glyph size.
		float x = ((154f - num.glyph.width / 2f) / wWidth * viewportHud.getWorldWidth());
		float y = ((150f + num.glyph.height / 2f) / wHeight * viewportHud.getWorldHeight());
		fontSmall.draw(batch, num.text, x, y);

		num = getGlyphLayout(fontSmall, (int) (sacrificeFromSelection / 100));
		x = ((154f - num.glyph.width / 2f) / wWidth * viewportHud.getWorldWidth());
		y = ((95f + num.glyph.height / 2f) / wHeight * viewportHud.getWorldHeight());
		fontSmall.draw(batch, num.text, x, y);

		num = getGlyphLayout(fontSmall, (int) (shieldFromSelection / 100));
		x = ((154f - num.glyph.width / 2f) / wWidth * viewportHud.getWorldWidth());
		y = ((40f + num.glyph.height / 2f) / wHeight * viewportHud.getWorldHeight());
		fontSmall.draw(batch, num.text, x, y);


		batch.end();
	}


	/**
	 * Draws the intro overlay in HUD space: Ready slides across while fading, then Go fades in and
	 * out in place.
	 */
	public void renderTime() {

		viewportHud.apply();
		batch.setProjectionMatrix(viewportHud.getCamera().combined);
		batch.begin();

		float a, x, y;

		if (readyProgress >= 0 && readyProgress < 1) {

			// a runs from -1 at progress 0, through 0 at 0.5, to 1 at 1. The text therefore slides
			// from 500 units left of centre to 500 right of it, with alpha 1 - |a| peaking at the
			// midpoint.
			a = ((MathUtils.sin(readyProgress * MathUtils.PI)) - 1f) * (readyProgress < 0.5 ? 1 : -1);
			batch.setColor(1, 1, 1, 1f - Math.abs(a));

			x = (a * 500f) + ((Configurations.HUD_WIDTH - texReadyBg.getRegionWidth()) / 2f);
			y = (Configurations.HUD_HEIGHT - texReadyBg.getRegionHeight()) / 2f;
			batch.draw(texReadyBg, x, y);

			x = (a * 500f) + ((Configurations.HUD_WIDTH - texReady.getRegionWidth()) / 2f);
			y = (Configurations.HUD_HEIGHT - texReady.getRegionHeight()) / 2f;
			batch.draw(texReady, x, y);

		} else {

			if (goProgress < 1) {
				// Go stays centred with alpha sin(progress * pi), which is 0 at both ends and 1 at
				// 0.5.
				a = (MathUtils.sin(goProgress * MathUtils.PI));
				batch.setColor(1, 1, 1, a);

				x = ((Configurations.HUD_WIDTH - texGoBg.getRegionWidth()) / 2f);
				y = (Configurations.HUD_HEIGHT - texGoBg.getRegionHeight()) / 2f;
				batch.draw(texGoBg, x, y);

				x = ((Configurations.HUD_WIDTH - texGo.getRegionWidth()) / 2f);
				y = (Configurations.HUD_HEIGHT - texGo.getRegionHeight()) / 2f;
				batch.draw(texGo, x, y);
			}

		}

		batch.end();

	}


	public void renderEnding(float delta) {
		// Builds the base screen's stage once so super.render can draw it, which the popup is
		// drawn on.
		if (getStage() == null) {
			super.show();
		}
		super.render(delta, false);

		// The first call only creates the popup, so the end animations start on the following
		// frame.
		if (finishPopup == null) {
			finishPopup = new FinishPopup(this);

		} else {
			finishPopup.update(delta);

			float a, x, y;
			if (room.getWinner()) {
				if (victoryProgress < 1) {

					// The sound plays only on the first animation frame, while progress is still
					// exactly 0.
					if (victoryProgress == 0) {
						getGame().getSounds().playSound("sounds/fxs/objective_done.mp3", 1f, 1f, 1f);
					}

					victoryProgress += delta;
					// On the frame progress passes 1, nothing is drawn and the method returns. The
					// next frame skips the animation and reaches the popup branch.
					if (victoryProgress > 1) {
						return;
					}

					// Same slide-and-fade curve as Ready in renderTime, with the two line regions
					// drawn just below and just above the background.
					a = ((MathUtils.sin(victoryProgress * MathUtils.PI)) - 1f) * (victoryProgress < 0.5 ? 1 : -1);

					batch.begin();

					batch.setColor(1, 1, 1, 1f - Math.abs(a));

					x = (a * 500f) + ((Configurations.HUD_WIDTH - texVictoryBg.getRegionWidth()) / 2f);
					y = (Configurations.HUD_HEIGHT - texVictoryBg.getRegionHeight()) / 2f;
					batch.draw(texVictoryBg, x, y);

					x = (a * 500f) + ((Configurations.HUD_WIDTH - texVictoryLine1.getRegionWidth()) / 2f);
					batch.draw(texVictoryLine1, x, y - texVictoryLine1.getRegionHeight());
					x = (a * 500f) + ((Configurations.HUD_WIDTH - texVictoryLine2.getRegionWidth()) / 2f);
					batch.draw(texVictoryLine2, x, y + texVictoryBg.getRegionHeight());

					x = (a * 500f) + ((Configurations.HUD_WIDTH - texVictory.getRegionWidth()) / 2f);
					y = (Configurations.HUD_HEIGHT - texVictory.getRegionHeight()) / 2f;
					batch.draw(texVictory, x, y);

					batch.end();
					return;
				}
			}

			// A win skips this branch and goes straight to the popup check, as does a loss whose
			// animation has finished.
			if (!room.getWinner() && defeatProgress < 1) {
				if (defeatProgress == 0) {
					getGame().getSounds().playSound("sounds/fxs/lose.mp3", 1f, 1f, 1f);
				}

				defeatProgress += delta;
				if (defeatProgress > 1) {
					return;
				}

				a = ((MathUtils.sin(defeatProgress * MathUtils.PI)) - 1f) * (defeatProgress < 0.5 ? 1 : -1);

				batch.begin();

				batch.setColor(1, 1, 1, 1f - Math.abs(a));

				x = (a * 500f) + ((Configurations.HUD_WIDTH - texDefeatBg.getRegionWidth()) / 2f);
				y = (Configurations.HUD_HEIGHT - texDefeatBg.getRegionHeight()) / 2f;
				batch.draw(texDefeatBg, x, y);

				x = (a * 500f) + ((Configurations.HUD_WIDTH - texDefeat.getRegionWidth()) / 2f);
				y = (Configurations.HUD_HEIGHT - texDefeat.getRegionHeight()) / 2f;
				batch.draw(texDefeat, x, y);

				batch.end();

				return;

			} else if (!finishPopupShow) {
				// The popup opens only once, and only when the relevant prize exists and has at
				// least one reward. Otherwise this check repeats every frame and nothing opens.
				Prize prize = room.getWinner() ? room.getWinnerPrize() : room.getLoserPrize();
				if (prize != null && prize.getRewards() != null && prize.getRewards().size() > 0) {
					finishPopupShow = true;
					finishPopup.show();

					finishPopup.setPrize(room.getWinner(), prize);

					GA.getInstance().event("Game", "Popup", "Open", "Finish - "+(room.getWinner() ? "Win":"Lose"), 1);
				}
			}

		}
	}


	/**
	 * The alpha is room.getSlowness() from render(). fontSmall is shared, so its colour is
	 * restored to opaque afterwards.
	 */
	public void renderSlow(float alpha) {
		viewportHud.apply();
		batch.setProjectionMatrix(viewportHud.getCamera().combined);
		batch.begin();

		if (strSlow == null) {
			strSlow = Language.get().getDictionary("Slow");
		}

		fontSmall.setColor(1f, 1f, 1f, alpha);
		fontSmall.draw(batch, strSlow, 330f, 220f);
		fontSmall.setColor(1f, 1f, 1f, 1f);
		batch.end();
	}


	/**
	 * Drawn at full opacity in the same HUD spot as the slow notice, which render() skips while
	 * this one shows.
	 */
	public void renderConnecting(float delta) {
		viewportHud.apply();
		batch.setProjectionMatrix(viewportHud.getCamera().combined);
		batch.begin();

		if (strConnecting == null) {
			strConnecting = Language.get().getDictionary("Connecting");
			strConnecting += "...";
		}

		fontSmall.setColor(1f, 1f, 1f, 1f);
		fontSmall.draw(batch, strConnecting, 330f, 220f);
		batch.end();
	}


	/**
	 * Supplies no actor to the base screen's UI. This screen draws its own board and overlays.
	 */
	@Override
	protected Actor createUi() {
		return null;
	}


	public void setButtons() {
		// Fills up to four slots, giving slot i the first item whose getEquiped() equals i. Until a
		// button is added, this rescans every frame.
		if (buttons.size() == 0) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < Player.get().getItems().size(); j++) {
					Item item = Player.get().getItems().get(j);
					if (item.getEquiped() != i) {
						continue;
					}

					// Maps item ids to actions. Any other id keeps None, which gives a button
					// drawn grey and ignored when tapped.
					Action.Type action = Action.Type.None;
					switch (item.getId()) {
						case 6:
							action = Action.Type.Adrenaline;
							break;
						case 7:
							action = Action.Type.Sacrifice;
							break;
						case 5:
							action = Action.Type.Shield;
							break;
						case 8:
							action = Action.Type.Move;
							break;
						case 9:
							action = Action.Type.Extra;
							break;
					}
					// Uses the current button count rather than the slot index, so buttons pack to
					// the left. Items equipped in slots 0 and 2 get positions 0 and 1.
					addButton(item, Player.get().getTeam(), buttons.size(), action);
					break;
				}
			}
		}
	}


	public void addButton(Item item, Team team, int pos, Action.Type action) {
		// Adds past four, or with a null team, are ignored. A null team therefore keeps the list
		// empty, and setButtons() rescans every frame.
		if (buttons.size() < 4 && team != null) {
			buttons.add(new ItemButton(getAssetManager(), item, team, pos, action));
		}
	}


	/**
	 * One footer item button: a fixed rectangle in world units, the action it triggers, the turn
	 * of its last use, and a cooldownMax that scales its cooldown fill.
	 */
	private static class ItemButton {

		private long recentUse;
		private Rectangle area;
		private Action.Type action;
		private int cooldownMax;
		private TextureRegion tex;
		private Team team;
		private Item item;

		public ItemButton(AssetManager assets, Item item, Team team, int position, Action.Type action) {
			float distBtn = 165;
			float startX = 312;
			float startY = 18;
			float btnWidth = 153;
			float btnHeight = 142;
			// Position n starts at x 312 + 165n, so position 2 spans x 642 to 795 and y 18 to 160,
			// inside the band below 300 that taps are tested in.
			area = new Rectangle(startX + (position * distBtn), startY, btnWidth, btnHeight);
			this.action = action;
			this.cooldownMax = 0;

			this.item = item;
			this.team = team;

			// The icon is chosen by item id; unknown ids get the generic status background.
			switch (item.getId()) {
				case 0:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "nutrition_n");
					break;
				case 1:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "spores_n");
					break;
				case 2:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "tallow_n");
					break;
				case 3:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "membrane_n");
					break;
				case 4:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "mutation_n");
					break;
				case 5:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "shield_n");
					break;
				case 6:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "adrenaline_n");
					break;
				case 7:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "sacrifice_n");
					break;
				case 8:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "move_n");
					break;
				case 9:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "extra_n");
					break;
				default:
					tex = GdxUtils.findRegion(assets.get(AssetDescriptors.ATLAS_ICONS), "status_icon_bg");
					break;
			}

			// For Extra, cooldownMax starts at the team's max extra, so the fill ratio has a fixed
			// scale from the first frame.
			if (action == Action.Type.Extra) {
				cooldownMax = (int) team.getMaxExtra();
			}
		}


		public Rectangle getArea() {
			return area;
		}


		public Action.Type getAction() {
			return action;
		}


		public Team getTeam() {
			return team;
		}


		/**
		 * Only ever raises the current maximum.
		 */
		public void setCooldownMax(int cooldownMax) {
			if (this.cooldownMax < cooldownMax) {
				this.cooldownMax = cooldownMax;
			}
		}


		public void setUse(long use) {
			this.recentUse = use;
		}


		/**
		 * True once more than 40 turns have passed since the last stamped use. recentUse starts at
		 * 0, so a fresh button is usable after turn 40.
		 */
		public boolean canUse(long turn) {
			return turn - recentUse > 40f;
		}


		public Item getItem() {
			return item;
		}


		/**
		 * Grey when the action is None or used within 40 turns. Otherwise, while the team reports
		 * a positive duration, the icon is drawn dimmed and its top portion redrawn brighter. The
		 * duration is the remaining cooldown, or the extra amount for Extra. cooldownMax tracks
		 * the largest duration seen and is reset to 0 when the duration reaches 0.
		 */
		public void render(SpriteBatch batch, long turn) {
			float portion;
			if (getAction() != Action.Type.None && canUse(turn)) {
				float duration = getAction() == Action.Type.Adrenaline ? team.getAdrenalineCooldown() :
						getAction() == Action.Type.Sacrifice ? team.getSacrificeCooldown() :
								getAction() == Action.Type.Move ? team.getMoveCooldown() : getAction() == Action.Type.Extra ? team.getExtra() : 0;
				if (duration > 0) {
					if (cooldownMax < duration) {
						cooldownMax = (int) duration;
					}

					if (action == Action.Type.Extra) {
						// Show the icon
						batch.setColor(0.5f, 0.5f, 0.5f, 1f);
					}
					else {
						// Show the icon
						batch.setColor(0.25f, 0.25f, 0.25f, 1f);
					}
					batch.draw(tex, area.x, area.y, area.width, area.height);

					if (action == Action.Type.Extra) {
						// Cover the icon
						batch.setColor(1f, 1f, 1f, 1f);
					}
					else {
						// Cover the icon
						batch.setColor(0.5f, 0.5f, 0.5f, 1f);
					}
					// With cooldownMax 120 and 30 turns left, portion is 0.75, so the top three
					// quarters are bright. For Extra it is inverted to 30 / 120 = 0.25, showing
					// the remaining amount.
					portion = (cooldownMax - duration) / cooldownMax;
					if (action == Action.Type.Extra) {
						portion = 1 - portion;
					}
					// Draws the matching top slice of the source region, with its height scaled by
					// portion, so the icon image is cropped rather than squashed.
					batch.draw(tex.getTexture(), area.x, area.y + area.height * (1 - portion), area.width, area.height * portion, tex.getRegionX(), tex.getRegionY(), tex.getRegionWidth(), (int) (tex.getRegionHeight() * portion), false, false);
				} else {
					cooldownMax = 0;
					batch.setColor(1f, 1f, 1f, 1f);
					batch.draw(tex, area.x, area.y, area.width, area.height);
				}
			} else {

				batch.setColor(0.5f, 0.5f, 0.5f, 1f);
				batch.draw(tex, area.x, area.y, area.width, area.height);

			}
		}
	}


	/**
	 * Cached text of a number and its layout in one font.
	 */
	private static class GlyphValue {
		GlyphLayout glyph;
		String text;
	}


	/**
	 * Cache keyed by font and then by number. Entries are never removed, and ArrayMap finds keys
	 * by a linear scan.
	 */
	private final ArrayMap<BitmapFont, ArrayMap<Integer, GlyphValue>> glyphs = new ArrayMap<BitmapFont, ArrayMap<Integer, GlyphValue>>();


	/**
	 * Returns the shared cached instance, creating it on first use; the first call for 12 builds
	 * "12" and its layout. Callers must not modify the returned layout or text, because later
	 * calls hand out the same object.
	 */
	public GlyphValue getGlyphLayout(BitmapFont font, int number) {
		ArrayMap<Integer, GlyphValue> map = null;
		if (!glyphs.containsKey(font)) {
			map = new ArrayMap<Integer, GlyphValue>();
			glyphs.put(font, map);
		} else {
			map = glyphs.get(font);
		}

		if (map.containsKey(number)) {
			return map.get(number);
		} else {
			GlyphValue g = new GlyphValue();
			g.text = "" + number;
			g.glyph = new GlyphLayout(font, g.text);

			map.put(number, g);
			return g;
		}
	}
}
