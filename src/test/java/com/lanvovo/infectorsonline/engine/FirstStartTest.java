package com.lanvovo.infectorsonline.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.lanvovo.infectorsonline.GameRun;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.InfectorsOnline.Screens;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.assets.Language;
import com.lanvovo.infectorsonline.data.DB;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The game's first start on a fresh device: the splash, then the tutorial played by touches.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest {
	private static ByteArrayOutputStream log;
	private static GameRun run;

	@BeforeClass
	public static void start() throws Exception {
		log = GameRun.teeOutput();
		run = GameRun.start(null, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		run.stop();
	}

	@Test
	public void a_theSplashLoadsEveryAssetGetsAPlayerFromTheServerAndOpensTheTutorial() throws Exception {
		boolean[] error = new boolean[1];
		AssetManager[] manager = new AssetManager[1];
		// A missing region sets InfectorsOnline.error, and the next frame restarts the game with a
		// new asset manager.
		assertTrue(run.device.waitUntil(() -> {
			error[0] |= InfectorsOnline.error || manager[0] != null && manager[0] != run.game.getAssetManager();
			if (manager[0] == null) manager[0] = run.game.getAssetManager();
			return InfectorsOnline.getCurrentScreen() == Screens.TUTORIAL;
		}, 30000));
		assertFalse("the game restarted", error[0]);
		// The splash queues every descriptor there is.
		for (Field asset : AssetDescriptors.class.getFields())
			assertTrue(asset.getName(), manager[0].isLoaded((AssetDescriptor<?>) asset.get(null)));
		assertEquals(0, manager[0].getQueuedAssets());
		String out = log.toString();
		assertFalse(out, out.contains("No region") || out.contains("No atlas") || out.contains("No drawable"));

		String id = Player.get().getId();
		assertTrue(out, out.contains("[game server] new player " + id));
		assertNotNull(run.server.player(id));
		assertEquals(run.server.player(id).coins, Player.get().getCoins());
		assertTrue(DB.getInstance().get("player_data").contains(id));
		assertNull(DB.getInstance().get("tutorial"));
	}

	@Test
	public void b_theTutorialIsPlayedByTouchesUntilItsFinishPopupsBackLeadsHome() throws Exception {
		TutorialScreen screen = (TutorialScreen) run.game.getScreen();
		run.waitUntil("touch input", () -> screen.getPlayability() != null);
		// The colour runes: rune i is twice its region's size, centred on x 200 * (i + 1), its
		// bottom a third of the way up the world.
		float rune = run.game.getAssetManager().get(AssetDescriptors.ATLAS_ICONS).findRegion("rune_fire").getRegionHeight();
		Vector2 fire = screenOf(400, screen.getViewportWorld().getWorldHeight() / 3 + rune, false);
		run.device.touch(fire.x, fire.y);
		run.waitUntil("the tutorial's room", () -> screen.getRoom() != null && cell(4) != null);
		assertEquals(1, Player.get().getColor());
		assertEquals(1, cell(1).getTeam().getColor());

		// Select your cell, then attack the neutral cell.
		tap(cell(1));
		run.waitUntil("your cell selected", () -> screen.getSelected().contains(cell(1)));
		tap(cell(2));
		run.waitUntil("the neutral cell taken", () -> cell(2).getTeam().getId() == 1);

		// Select both by a drag and take the bigger cell once they are strong enough.
		take(cell(3), cell(1), cell(2));
		// The last cell comes into the world only now.
		run.waitUntil("the last cell shown", () -> cell(4).getX() < 1000);
		take(cell(4), cell(1), cell(2), cell(3));

		run.waitUntil("the victory", () -> screen.getRoom().showEnding() && screen.getRoom().getWinner());
		run.tapSettled(Language.get().getDictionary("Back"));
		assertNotNull(run.find(Language.get().getDictionary("Winner") + "!"));
		assertNotNull(run.find("x50"));
		run.waitFor(Screens.MAIN);
		assertFalse(DB.getInstance().get("tutorial", true));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(run.prefs, "Infectors"))) {
			saved.loadFromXML(in);
		}
		assertEquals("0", saved.getProperty("tutorial"));
	}

	/** The screen point of a world point (cells are drawn shifted by the game screen's addX/addY). */
	private Vector2 screenOf(float x, float y, boolean shifted) throws Exception {
		GameScreen screen = (GameScreen) run.game.getScreen();
		Vector2 v = new Vector2();
		run.device.post(() -> {
			v.set(x + (shifted ? screen.getAddX() : 0), y + (shifted ? screen.getAddY() : 0));
			screen.getViewportWorld().project(v);
			v.y = Gdx.graphics.getHeight() - v.y;
		});
		return v;
	}

	private void tap(Cell cell) throws Exception {
		Vector2 v = screenOf(cell.getX(), cell.getY(), true);
		run.device.touch(v.x, v.y);
	}

	private Cell cell(int id) {
		for (Cell c : ((GameScreen) run.game.getScreen()).getRoom().getCells())
			if (c.getId() == id)
				return c;
		return null;
	}

	/**
	 * Takes the target as a player would: drags a box round the own cells once half their energy
	 * beats the target's, taps the target, and attacks again while it holds out.
	 */
	private void take(Cell target, Cell... own) throws Exception {
		float left = 1000, right = 0, bottom = 2000, top = 0;
		for (Cell c : own) {
			left = Math.min(left, c.getX() - c.getRay());
			right = Math.max(right, c.getX() + c.getRay());
			bottom = Math.min(bottom, c.getY() - c.getRay());
			top = Math.max(top, c.getY() + c.getRay());
		}
		Vector2 from = screenOf(left, bottom, true), to = screenOf(right, top, true);
		GameScreen screen = (GameScreen) run.game.getScreen();
		Room room = screen.getRoom();
		for (int attack = 1; target.getTeam().getId() != 1; attack++) {
			assertTrue("cell " + target.getId() + " taken", attack <= 5);
			assertTrue("strong enough", run.device.waitUntil(() -> {
				float power = 0;
				for (Cell c : own)
					power += c.getEnergy() / 2;
				return power > target.getEnergy() * 1.2f;
			}, 60000));
			run.device.drag(from.x, from.y, to.x, to.y, 8);
			run.waitUntil("cells selected by the drag", () -> screen.getSelected().size() == own.length);
			tap(target);
			run.waitUntil("the attack launched", () -> room.getAttacks().size() > 0 || target.getTeam().getId() == 1);
			run.waitUntil("the attack landed", () -> room.getAttacks().isEmpty() || target.getTeam().getId() == 1);
		}
	}
}
