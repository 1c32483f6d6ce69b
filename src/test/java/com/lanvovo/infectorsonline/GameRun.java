package com.lanvovo.infectorsonline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import standin.device.Device;
import standin.server.GameServer;

/**
 * Starts the game as HeadlessLauncher does, on the device stand-in, against a game server
 * stand-in on a free port, and finds what the screen shows. One run per JVM: the game keeps state
 * in statics.
 */
public class GameRun {
	public final GameServer server;
	public final InfectorsOnline game;
	public final Device device;
	public final File prefs;

	private GameRun(GameServer server, InfectorsOnline game, Device device, File prefs) {
		this.server = server;
		this.game = game;
		this.device = device;
		this.prefs = prefs;
	}

	/** A first start: fresh preferences, a new server. */
	public static GameRun start(AdService adService, PurchaseManager purchaseManager) throws Exception {
		GameServer server = new GameServer(0);
		server.setAiWait(1000);
		server.start();
		return start(server, Files.createTempDirectory("prefs").toFile(), adService, purchaseManager);
	}

	public static GameRun start(GameServer server, File prefs, AdService adService, PurchaseManager purchaseManager) {
		System.setProperty("infectors.server", "http://127.0.0.1:" + server.getPort());
		InfectorsOnline game = new InfectorsOnline(adService);
		game.setPurchaseManager(purchaseManager);
		return new GameRun(server, game, Device.start(game, 1080, 1920, prefs), prefs);
	}

	/** Waits for a screen and the end of the transition to it. */
	public void waitFor(InfectorsOnline.Screens screen) throws InterruptedException {
		assertTrue("screen " + screen, device.waitUntil(() -> InfectorsOnline.getCurrentScreen() == screen, 30000));
		device.frames(5);
	}

	public void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		assertTrue(what, device.waitUntil(condition, 15000));
	}

	public Stage stage() {
		return ((MenuBaseScreen) game.getScreen()).getStage();
	}

	/** The visible actor that shows this text (a label or a button's label), or null. */
	public Actor find(final String text) throws InterruptedException {
		return find(actor -> text.equals(textOf(actor)));
	}

	public Actor find(final Predicate<Actor> test) throws InterruptedException {
		final AtomicReference<Actor> found = new AtomicReference<>();
		device.post(() -> found.set(find(stage().getRoot(), test)));
		return found.get();
	}

	private static Actor find(Actor actor, Predicate<Actor> test) {
		if (!actor.isVisible())
			return null;
		Actor found = null;
		// The last match is the one drawn on top, such as an open popup's.
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren()) {
				Actor inner = find(child, test);
				if (inner != null)
					found = inner;
			}
		return found != null ? found : test.test(actor) ? actor : null;
	}

	public static String textOf(Actor actor) {
		if (actor instanceof Label)
			return ((Label) actor).getText().toString();
		if (actor instanceof TextButton)
			return ((TextButton) actor).getText().toString();
		if (actor instanceof ImageTextButton)
			return ((ImageTextButton) actor).getText().toString();
		return null;
	}

	/** Touches what shows this text, as a player would. */
	public void tap(String text) throws InterruptedException {
		Actor actor = find(text);
		assertNotNull("nothing shows " + text, actor);
		device.touch(actor);
		device.frames(3);
	}

	public void stop() throws InterruptedException {
		device.exit();
		server.stop();
	}
}
