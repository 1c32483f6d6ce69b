package com.lanvovo.infectorsonline.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanvovo.infectorsonline.GameRun;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.connection.ServerCall;
import com.lanvovo.infectorsonline.engine.Player;

import org.junit.AfterClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import io.socket.client.Socket;
import standin.device.Device;
import standin.server.GameServer;

/**
 * One game run reaching the home screen past the tutorial (its preferences say it is done), with
 * the ways a test finds and touches what the home screen and its popups show.
 */
abstract class HomeRun {
	static GameServer server;
	static GameRun run;
	/** The content of every HTTP request the game sent (Gdx.net), such as analytics hits. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the game past the tutorial, in English, as the stored player id if one is given. */
	static void start(GameServer gameServer, AdService ads, PurchaseManager billing, String playerId) throws Exception {
		server = gameServer;
		File prefs = Files.createTempDirectory("prefs").toFile();
		Properties p = new Properties();
		p.setProperty("tutorial", "0");
		p.setProperty("language_data", "0");
		if (playerId != null)
			p.setProperty("player_data", "{\"_id\":\"" + playerId + "\"}");
		try (OutputStream out = new FileOutputStream(new File(prefs, "Infectors"))) {
			p.storeToXML(out, null);
		}
		Device.net = new Net() {
			public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
				requests.add(request.getMethod() + " " + request.getUrl() + " " + request.getContent());
				listener.failed(new Exception("no way out"));
			}
			public void cancelHttpRequest(HttpRequest request) {}
			public com.badlogic.gdx.net.ServerSocket newServerSocket(Protocol p, String h, int port, com.badlogic.gdx.net.ServerSocketHints s) { return null; }
			public com.badlogic.gdx.net.ServerSocket newServerSocket(Protocol p, int port, com.badlogic.gdx.net.ServerSocketHints s) { return null; }
			public com.badlogic.gdx.net.Socket newClientSocket(Protocol p, String h, int port, com.badlogic.gdx.net.SocketHints s) { return null; }
			public boolean openURI(String uri) { return false; }
		};
		run = GameRun.start(server, prefs, ads, billing);
		run.waitFor(InfectorsOnline.Screens.MAIN);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (run != null)
			run.stop();
		else if (server != null)
			server.stop();
	}

	static HomeScreen home() {
		return (HomeScreen) run.game.getScreen();
	}

	/** The server's stored record of this game's player; edit it inside synchronized (server). */
	static standin.server.Player me() {
		return server.player(Player.get().getId());
	}

	/** Asks the home screen to fetch the player, as it does after each change, until done holds. */
	static void refresh(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
			run.device.post(() -> home().sendGetPlayer());
			run.device.waitUntil(done, 2000);
		}
		run.waitUntil(what, done);
	}

	/** The status of a popup the home screen holds, by field names ("itemsPopup.itemDetailPopup"). */
	static String status(String popup) throws Exception {
		Object p = home();
		for (String name : popup.split("\\.")) {
			Field f = null;
			for (Class<?> c = p.getClass(); f == null; c = c.getSuperclass())
				for (Field d : c.getDeclaredFields())
					if (d.getName().equals(name))
						f = d;
			f.setAccessible(true);
			p = f.get(p);
			if (p == null)
				return "None";
		}
		return p.getClass().getMethod("getStatus").invoke(p).toString();
	}

	static void waitStatus(String popup, String status) throws Exception {
		assertTrue(popup + " " + status, run.device.waitUntil(() -> {
			try {
				return status.equals(status(popup));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 15000));
		run.device.frames(3);
	}

	/** The visible actors under root that pass test, in drawing order. */
	static List<Actor> all(Actor root, Predicate<Actor> test) {
		List<Actor> found = new ArrayList<>();
		if (root.isVisible()) {
			if (test.test(root))
				found.add(root);
			if (root instanceof Group)
				for (Actor child : ((Group) root).getChildren())
					found.addAll(all(child, test));
		}
		return found;
	}

	/** The top-most visible actor on the stage that passes test; fails when there is none. */
	static Actor top(String what, Predicate<Actor> test) throws InterruptedException {
		Actor a = run.find(test);
		assertNotNull("nothing shows " + what, a);
		return a;
	}

	/** Whether the actor sits in the ranking list (a scroll pane). */
	static boolean inRanking(Actor a) {
		for (Actor p = a.getParent(); p != null; p = p.getParent())
			if (p instanceof ScrollPane)
				return true;
		return false;
	}

	/** Waits until the home screen itself (not a ranking row) shows text in a label. */
	static void waitHomeLabel(String text) throws InterruptedException {
		run.waitUntil("home shows " + text, () -> !all(home().getWindow(), a -> a instanceof Label && text.equals(GameRun.textOf(a)) && !inRanking(a)).isEmpty());
	}

	/** The atlas region an image or image button shows. */
	static TextureAtlas.AtlasRegion region(Actor a) {
		Image image = a instanceof ImageButton ? ((ImageButton) a).getImage() : a instanceof Image ? (Image) a : null;
		if (image == null || !(image.getDrawable() instanceof TextureRegionDrawable))
			return null;
		Object r = ((TextureRegionDrawable) image.getDrawable()).getRegion();
		return r instanceof TextureAtlas.AtlasRegion ? (TextureAtlas.AtlasRegion) r : null;
	}

	static Predicate<Actor> shows(String regionName) {
		return a -> region(a) != null && region(a).name.equals(regionName);
	}

	static void tap(Actor actor) throws InterruptedException {
		run.device.touch(actor);
		run.device.frames(3);
	}

	/** Waits until no call of the home screen awaits the server's reply, and a few frames more. */
	static void idle() throws InterruptedException {
		run.waitUntil("the home screen's calls answered", () -> {
			try {
				for (Field f : HomeScreen.class.getDeclaredFields())
					if (f.getType() == ServerCall.class) {
						f.setAccessible(true);
						if (((ServerCall) f.get(home())).isWaiting())
							return false;
					}
				return true;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		run.device.frames(5);
	}

	/**
	 * Closes the open popup with its X (an empty touchable table that closes it) or with a touch at
	 * the top edge of the screen, on the dark background around it. A popup takes no close while
	 * it slides, as after a refresh, so this waits for it to rest first.
	 */
	static void close(String popup, boolean withX) throws Exception {
		idle();
		waitStatus(popup, "Show");
		run.waitUntil("the item detail at rest", () -> {
			try {
				return !status("itemsPopup.itemDetailPopup").endsWith("ing");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		if (withX)
			tap(top("a close button", a -> a instanceof Table && ((Table) a).getChildren().size == 0
					&& a.getTouchable() == Touchable.enabled && a.getListeners().size > 0 && a.getWidth() == 100));
		else
			run.device.touch(540, 5);
		waitStatus(popup, "Hide");
	}
}
