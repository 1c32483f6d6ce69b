package com.lanvovo.infectorsonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.lanvovo.infectorsonline.InfectorsOnline.Screens;
import com.lanvovo.infectorsonline.assets.AssetDescriptors;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.home.HomeScreen;
import com.lanvovo.infectorsonline.splash.SplashScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import io.socket.client.Socket;
import standin.server.GameServer;

/**
 * A start on a device whose preferences hold a player id the server made and the tutorial done.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecondStartTest {
	private static ByteArrayOutputStream log;
	private static GameRun run;
	private static String id;

	@BeforeClass
	public static void start() throws Exception {
		log = GameRun.teeOutput();
		GameServer server = new GameServer(0);
		server.start();
		// The id comes from the server, as on the first start.
		Socket first = GameRun.client(server);
		id = GameRun.call(first, "get_id")[0].toString();
		first.disconnect();
		server.player(id).name = "Saved";
		run = GameRun.start(server, GameRun.savedPreferences(id), null, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		run.stop();
	}

	private static int newPlayers() {
		return log.toString().split("\\[game server\\] new player ", -1).length - 1;
	}

	@Test
	public void a_theSavedPlayerGoesHomeWithNoNewId() throws Exception {
		boolean[] tutorial = new boolean[1];
		assertTrue(run.device.waitUntil(() -> {
			tutorial[0] |= InfectorsOnline.getCurrentScreen() == Screens.TUTORIAL;
			return InfectorsOnline.getCurrentScreen() == Screens.MAIN;
		}, 30000));
		assertTrue(!tutorial[0] && run.game.getScreen() instanceof HomeScreen);
		assertEquals(id, Player.get().getId());
		assertEquals(1, newPlayers());
		run.waitUntil("the server's name shown", () -> "Saved".equals(Player.get().getName()));
		run.device.frames(5);
		assertNotNull(run.find("Saved"));
	}

	@Test
	public void b_aDrawingErrorRestartsTheGameFromTheSplashBackHome() throws Exception {
		Screen home = run.game.getScreen();
		AssetManager assets = run.game.getAssetManager();
		// What MenuBaseScreen.render does when drawing fails.
		run.device.post(() -> InfectorsOnline.error = true);
		// The next frame starts over: the splash is the current screen, as on a first start.
		run.device.frames(2);
		assertEquals(Screens.SPLASH, InfectorsOnline.getCurrentScreen());
		assertTrue(run.game.getScreen() instanceof SplashScreen);
		assertNotSame(assets, run.game.getAssetManager());
		run.waitFor(Screens.MAIN);
		assertTrue(run.game.getScreen() instanceof HomeScreen);
		assertNotSame(home, run.game.getScreen());
		// The change home drew the new asset manager's textures, not the disposed ones.
		Field point = InfectorsOnline.class.getDeclaredField("texPoint");
		point.setAccessible(true);
		assertSame(run.game.getAssetManager().get(AssetDescriptors.TEX_POINT), point.get(run.game));
		assertNotNull(run.find("Saved"));
		assertEquals(id, Player.get().getId());
		assertEquals(1, newPlayers());
	}
}
