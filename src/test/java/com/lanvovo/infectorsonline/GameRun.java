package com.lanvovo.infectorsonline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.utils.Json;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.util.MenuBaseScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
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
		// No test reaches the network: the game's HTTP requests (its analytics hits) fail at once.
		if (Device.net == null)
			Device.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.class }, (proxy, m, a) -> {
				if (m.getName().equals("sendHttpRequest"))
					((Net.HttpResponseListener) a[1]).failed(new IOException("no network on the device stand-in"));
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			});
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

	/** The top-most visible actor under this one that passes the test; on the render thread. */
	public static Actor find(Actor actor, Predicate<Actor> test) {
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

	/** Taps the text once it stands still on the screen (popups slide in). */
	public void tapSettled(String text) throws InterruptedException {
		Vector2[] last = { null };
		waitUntil(text + " shows", () -> {
			Actor actor = find(stage().getRoot(), a -> text.equals(textOf(a)));
			Vector2 at = actor == null ? null : actor.localToStageCoordinates(new Vector2());
			boolean still = at != null && at.equals(last[0]);
			last[0] = at;
			return still;
		});
		tap(text);
	}

	public void stop() throws InterruptedException {
		device.exit();
		server.stop();
	}

	/**
	 * Fresh preferences as the game leaves them after its tutorial: the player saved with this id
	 * (Player.save's form, under DB's keys) and "tutorial" done, so a start goes home.
	 */
	public static File savedPreferences(String playerId) throws Exception {
		File dir = Files.createTempDirectory("prefs").toFile();
		HeadlessPreferences prefs = new HeadlessPreferences(new HeadlessFileHandle(new File(dir, "Infectors"), FileType.Absolute));
		prefs.putString("player_data", new Json().toJson(new Player(playerId)));
		prefs.putString("tutorial", "0");
		prefs.flush();
		return dir;
	}

	/**
	 * A second socket.io client of the server, as another device. It has its own OkHttp client:
	 * the shared default one allows 5 requests per host, which the game's long polls take up.
	 */
	public static Socket client(GameServer server) {
		Dispatcher dispatcher = new Dispatcher();
		dispatcher.setMaxRequestsPerHost(64);
		OkHttpClient http = new OkHttpClient.Builder().dispatcher(dispatcher).build();
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.callFactory = http;
		options.webSocketFactory = http;
		Socket socket = IO.socket(URI.create("http://127.0.0.1:" + server.getPort()), options);
		socket.connect();
		return socket;
	}

	/** Emits the event from a client and waits for the server's reply of the same name. */
	public static Object[] call(Socket socket, String event, Object... args) throws InterruptedException {
		BlockingQueue<Object[]> reply = new ArrayBlockingQueue<>(1);
		socket.once(event, reply::offer);
		socket.emit(event, args);
		Object[] answer = reply.poll(20, TimeUnit.SECONDS);
		assertNotNull("no reply to " + event, answer);
		return answer;
	}

	/** From now on what the game and the server print goes on to the console and into the buffer too. */
	public static ByteArrayOutputStream teeOutput() {
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (copy) {
					console.write(b);
					copy.write(b);
				}
			}
		}, true));
		return copy;
	}
}
