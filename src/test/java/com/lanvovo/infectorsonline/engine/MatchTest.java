/*
 * Drives one game run through matchmaking, a match and its results, with tests ordered by name so
 * each starts where the last one ended: lobbies for 3 and then 2 players, attacks, a capture and
 * an item in play, a win, then a loss and a repeated search. Setup writes preferences past the
 * tutorial, starts a GameServer and records its get_print_room and status_room events in heard.
 * Game state is read on the render thread through gl, while the server's player record is read
 * directly.
 */
package com.lanvovo.infectorsonline.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.corundumstudio.socketio.SocketIOServer;
import com.lanvovo.infectorsonline.GameRun;
import com.lanvovo.infectorsonline.InfectorsOnline.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.server.GameServer;

/**
 * Matchmaking, the match and its end, as a player plays them: one game run against the game
 * server stand-in (passive AI seats; the result is the operator's word).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
	private static GameRun run;
	/**
	 * The game's player id, read once the home screen is reached.
	 */
	private static String me;
	/** get_print_room and status_room requests as the server receives them: {event, args...}. */
	private static final List<Object[]> heard = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void startAtHome() throws Exception {
		// The preferences the game reads: tutorial done, English.
		File prefs = Files.createTempDirectory("prefs").toFile();
		// The preferences are written as XML to a file named Infectors in the temporary directory
		// that GameRun.start is given.
		Properties p = new Properties();
		p.setProperty("tutorial", "0");
		p.setProperty("language_data", "0");
		try (OutputStream out = new FileOutputStream(new File(prefs, "Infectors"))) {
			p.storeToXML(out, null);
		}
		GameServer server = new GameServer(0);
		server.start();
		// GameServer keeps its socket.io server in a private field, read by reflection so that one
		// more listener per event can be added.
		SocketIOServer io = (SocketIOServer) field(server, "server");
		for (String event : new String[] { "get_print_room", "status_room" })
			io.addMultiTypeEventListener(event, (client, data, ack) -> {
				List<Object> a = new ArrayList<>(data.getArgs());
				a.add(0, event);
				heard.add(a.toArray());
			}, Object.class, Object.class, Object.class, Object.class, Object.class);
		run = GameRun.start(server, prefs, null, null);
		run.waitFor(Screens.MAIN);
		me = gl(() -> Player.get().getId());
		// Equipped at home, as the server stores it: Sacrifice, level 9, in slot 0.
		standin.server.Player.Item item = new standin.server.Player.Item(7, 9, 0);
		item.equiped = 0;
		// The item is added under the server's monitor; holding that monitor, as test b does,
		// keeps the server from answering.
		synchronized (run.server) {
			run.server.player(me).items.add(item);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// run stays null if startAtHome failed before GameRun.start returned, and then nothing is
		// stopped.
		if (run != null)
			run.stop();
	}

	@Test
	public void a_startFindsARoomListsItsPlayersAndOpensTheGame() throws Exception {
		// A long AI wait keeps each room open with this player seated alone, so the lobby can be
		// checked and then cancelled.
		run.server.setAiWait(600000);
		run.tap(" 3 Players");
		run.tap("START");
		waitUntil("the lobby lists me alone", () -> lobbyNames().equals(List.of("no name")));
		assertNotNull("the popup is for 3 players", run.find("3 Players"));
		// The server's room is read by reflection; a 3-player pick must give the type vs2 with
		// three seats.
		Object room = field(run.server.player(me), "room");
		assertEquals("vs2", field(room, "type"));
		assertEquals(3, ((Object[]) field(room, "seats")).length);

		run.tap("Cancel");
		waitUntil("the popup closes", () -> lobby() == null);
		// Cancel must reach the server as well: the player record no longer points at any room.
		assertNull("I left the room", field(run.server.player(me), "room"));

		run.tap(" 2 Players");
		run.tap("START");
		waitUntil("the lobby lists me alone", () -> lobbyNames().equals(List.of("no name")));
		assertNotNull("the popup is for 2 players", run.find("2 Players"));
		// Sixty frames at the lobby must take under five seconds, so the lobby's polling must not
		// block the render thread.
		long began = System.currentTimeMillis();
		run.device.frames(60);
		assertTrue("the polls' spacing does not hold up the frames", System.currentTimeMillis() - began < 5000);
		// With the AI wait at zero the server fills the open seat and the game screen opens.
		run.server.setAiWait(0);
		waitUntil("the AI joins", () -> lobbyNames().equals(List.of("no name", "ai")));
		run.waitFor(Screens.GAME);

		// Read again, since the player now sits in the 2-player room.
		room = field(run.server.player(me), "room");
		List<String> seats = new ArrayList<>();
		for (Object seat : (Object[]) field(room, "seats"))
			seats.add(((standin.server.Player) seat).id);
		// GameScreen.roomData holds the room print the client received; its id, cells and players
		// must match the server's room.
		JsonValue print = new JsonReader().parse(GameScreen.roomData);
		assertEquals(field(room, "id"), print.getString("_id"));
		// The checks run inside gl so the room is read on the render thread; gl needs a value,
		// hence the null return.
		gl(() -> {
			List<String> players = new ArrayList<>();
			for (Player player : room().getPlayers())
				players.add(player.getId());
			// The client's player order must follow the server's seat order.
			assertEquals(seats, players);
			JsonValue cells = print.get("_cells");
			assertEquals(cells.size, room().getCells().size());
			for (JsonValue c : cells) {
				Cell cell = cell(c.getInt("_id"));
				assertEquals(c.getFloat("_x"), cell.getX(), 0.01);
				assertEquals(c.getFloat("_y"), cell.getY(), 0.01);
				assertEquals(c.getFloat("_ray"), cell.getRay(), 0.01);
				assertEquals(c.get("_team").getInt("_id"), cell.getTeam().getId());
			}
			return null;
		});
	}

	@Test
	public void b_cellsAreSelectedAttackCaptureAndTakeItemsAndTheNoticesFollowTheServer() throws Exception {
		// Playability stays null during the Ready/Go intro, so no touch is sent until it is set.
		waitUntil("Ready/Go ends", () -> screen().getPlayability() != null);
		Cell mine = gl(() -> own().get(0)), target = neutralBetween();
		float energy = target.getEnergy();

		// A pinch over my cell: neither finger that leaves makes a tap.
		Vector2 at = world(mine.getX(), mine.getY());
		int x = Math.round(at.x), y = Math.round(at.y);
		run.device.post(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
		run.device.post(() -> Gdx.input.getInputProcessor().touchDown(x + 300, y, 1, 0));
		run.device.post(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
		run.device.frames(2);
		run.device.post(() -> Gdx.input.getInputProcessor().touchUp(x + 300, y, 1, 0));
		run.device.frames(2);
		assertTrue("nothing selected", gl(() -> screen().getSelected().isEmpty()));

		// tapCell waits two frames, so the selection is already in place when it is read.
		tapCell(mine);
		assertEquals(List.of(mine), gl(() -> new ArrayList<>(screen().getSelected())));
		tapCell(target);
		// The client shows an attack only once the server sends it back, naming mine as its father
		// and target as its target.
		waitUntil("the attack comes back from the server", () -> action(Action.Type.Attack, mine) != null);
		assertEquals(target, gl(() -> action(Action.Type.Attack, mine).getTarget()));
		waitUntil("the attack travels", () -> room().getAttacks().size() > 0);
		waitUntil("the attack lands", () -> target.getEnergy() < energy);
		// Captured cells take GameScreen.playerGroupId as their team id, the same id own() selects
		// by.
		waitUntil("the neutral cell is captured", () -> target.getTeam().getId() == GameScreen.playerGroupId);

		// The box corners lie 100 units beyond each centre, down-left of my cell and up-right of
		// the target.
		Vector2 from = world(mine.getX() - 100, mine.getY() - 100), to = world(target.getX() + 100, target.getY() + 100);
		run.device.drag(from.x, from.y, to.x, to.y, 5);
		waitUntil("the drag selects both cells", () -> screen().getSelected().size() == 2);

		// Footer slot 0: the Sacrifice button (GameScreen.ItemButton's area, in world units).
		Vector2 button = onScreen(312 + 153 / 2f, 18 + 142 / 2f);
		run.device.touch(button.x, button.y);
		waitUntil("the item comes back from the server", () -> action(Action.Type.Sacrifice, mine) != null);
		// The Sacrifice sent back lists both selected cells as fathers, mine first and then the
		// target.
		assertEquals(List.of(mine.getId(), target.getId()), gl(() -> action(Action.Type.Sacrifice, mine).getFatherId()));
		waitUntil("the item takes effect", () -> mine.getSacrifice() > 0 && target.getSacrifice() > 0);

		// The operator holds the server: it stops answering until released.
		synchronized (run.server) {
			// While the monitor is held, the room must first report slowness while still connected
			// and then drop the connection; leaving the block releases the server so both notices
			// can clear.
			waitUntil("Slow shows", () -> room().isConnected() && room().getSlowness() > 0);
			waitUntil("Connecting shows", () -> !room().isConnected());
		}
		waitUntil("the notices go", () -> room().isConnected() && room().getSlowness() == 0);
	}

	@Test
	public void c_theLastTeamLeftWinsOnTheServersWord() throws Exception {
		// Takes any cell whose team is neither neutral, id 0, nor the player's group.
		Cell enemy = gl(() -> {
			for (Cell cell : room().getCells())
				if (cell.getTeam().getId() > 0 && cell.getTeam().getId() != GameScreen.playerGroupId)
					return cell;
			return null;
		});
		for (Cell cell : gl(MatchTest::own))
			tapCell(cell);
		tapCell(enemy);
		// isfinished and getWinner come from the client's own view; the ending must still wait for
		// the server.
		assertTrue("the enemy falls", run.device.waitUntil(() -> room().isfinished(), 120000));
		// The turn at the finish: the client must then ask for a full print of a later turn, which
		// asked checks.
		long turn = gl(() -> room().getTurn());
		assertTrue(gl(() -> room().getWinner()));
		waitUntil("the client asks for the result", () -> asked("get_print_room", turn));
		assertFalse("no ending before the server's word", gl(() -> room().showEnding()));

		// Only now does the server declare the result, and the ending screen may show.
		run.server.winner(me);
		waitUntil("VICTORY, then the finish popup", () -> room().showEnding() && find("Winner!") != null);
		assertNotNull(run.find("x100"));
		assertNotNull(run.find("x30"));
		run.tapSettled("Back");
		run.waitFor(Screens.MAIN);
		// The server record holds the reward once home is back, and home must show the same
		// numbers.
		assertEquals(1100, run.server.player(me).coins);
		assertEquals(30, run.server.player(me).trophies);
		waitUntil("home shows the coins and trophies", () -> find("1100") != null && find("30") != null);
	}

	@Test
	public void d_theLoserSeesDefeatAndRepeatsTheSearch() throws Exception {
		run.tap("START");
		run.waitFor(Screens.GAME);
		waitUntil("Ready/Go ends", () -> screen().getPlayability() != null);
		// Takes the last player id in the room print that is not mine.
		String ai = null;
		for (JsonValue player : new JsonReader().parse(GameScreen.roomData).get("_players"))
			if (!player.getString("_id").equals(me))
				ai = player.getString("_id");
		run.server.winner(ai);
		waitUntil("DEFEAT, then the finish popup", () -> room().showEnding() && find("Loser") != null);
		assertFalse(gl(() -> room().getWinner()));
		assertNotNull(run.find("x20"));
		// Coins rise by the 20 shown, from 1100 to 1120.
		assertEquals(1120, run.server.player(me).coins);
		assertEquals(4, run.server.player(me).lives);

		// Cleared so that only the requests of the repeated search are counted below.
		heard.clear();
		String last = new JsonReader().parse(GameScreen.roomData).getString("_id");
		// As a player meets it: with no AI wait the new room fills at once, while home still fades in.
		run.tapSettled("Repeat");
		waitUntil("the room popup reopens on the full room", () -> lobbyNames().equals(List.of("no name", "ai")));
		run.waitFor(Screens.MAIN);
		run.waitFor(Screens.GAME);
		assertTrue("the new match shows", gl(() -> run.game.getScreen() instanceof GameScreen && room() != null));
		String shown = new JsonReader().parse(GameScreen.roomData).getString("_id");
		// The screen shows the room the server now seats the player in, and it must differ from
		// the last match's room.
		assertEquals(field(field(run.server.player(me), "room"), "id"), shown);
		assertFalse("a new match", last.equals(shown));
		// Each status_room request heard since the clear counts as one poll of the search.
		int polls = 0;
		for (Object[] h : heard.toArray(new Object[0][]))
			polls += h[0].equals("status_room") ? 1 : 0;
		assertTrue("the search waits for six full polls", polls >= 5);
	}

	// Helpers ------------------------------------------------------------------------------------

	private static GameScreen screen() {
		// Unchecked cast, valid only while the game screen is current; callers run it on the
		// render thread.
		return (GameScreen) run.game.getScreen();
	}

	private static Room room() {
		return screen().getRoom();
	}

	private static Cell cell(int id) {
		for (Cell cell : room().getCells())
			if (cell.getId() == id)
				return cell;
		return null;
	}

	private static List<Cell> own() {
		// A fresh list of the player's cells in the room's order on each call.
		List<Cell> own = new ArrayList<>();
		for (Cell cell : room().getCells())
			if (cell.getTeam().getId() == GameScreen.playerGroupId)
				own.add(cell);
		return own;
	}

	/** The neutral cell on the line between my cell and the enemy's. */
	private static Cell neutralBetween() throws InterruptedException {
		// Matches by exact float equality on x with my first cell, and returns null when no
		// neutral cell shares it.
		return gl(() -> {
			for (Cell cell : room().getCells())
				if (cell.getTeam().getId() == 0 && cell.getX() == own().get(0).getX())
					return cell;
			return null;
		});
	}

	/** The action of this type from this cell that the server sent back (on the render thread). */
	private static Action action(Action.Type type, Cell father) {
		// Scans every list in the room's action map and returns the first match, or null.
		for (ArrayList<Action> actions : room().getActions().values())
			for (Action action : actions)
				if (action.getType() == type && action.getFatherId().contains(father.getId()))
					return action;
		return null;
	}

	/** Whether the server heard a full-print request for a turn after this one. */
	private static boolean asked(String event, long after) {
		// Copies the synchronized list to an array first, so the socket thread can keep adding
		// while it is scanned; h[1] is the turn and h[2] the full-print flag, as the listener
		// stored them.
		for (Object[] h : heard.toArray(new Object[0][]))
			if (h[0].equals(event) && Boolean.TRUE.equals(h[2]) && ((Number) h[1]).longValue() > after)
				return true;
		return false;
	}

	/** Screen coordinates (y down) of a point of the play field: the game screen's offsets and viewport. */
	private static Vector2 world(float x, float y) throws InterruptedException {
		// For a point 100, 200 with offsets 10 and 20, the projected point is that of 110, 220.
		return onScreen(x + screen().getAddX(), y + screen().getAddY());
	}

	private static Vector2 onScreen(float x, float y) throws InterruptedException {
		// project gives y measured up from the bottom; subtracting it from the window height turns
		// it into touch coordinates, which run downward.
		Vector2 v = gl(() -> screen().getViewportWorld().project(new Vector2(x, y)));
		return v.set(v.x, gl(() -> Gdx.graphics.getHeight()) - v.y);
	}

	private static void tapCell(Cell cell) throws InterruptedException {
		Vector2 v = world(cell.getX(), cell.getY());
		run.device.touch(v.x, v.y);
		// Two frames let the tap be handled before the caller reads the selection.
		run.device.frames(2);
	}

	/** The room popup's player list: the first cell of the table that holds its Cancel button. */
	private static Group lobby() {
		// The popup is found by its Cancel button, and the first child of that button's parent is
		// taken as the player list; with no Cancel button, lobby() is null.
		Actor cancel = find(a -> a instanceof ImageTextButton && "Cancel".equals(GameRun.textOf(a)));
		return cancel == null ? null : (Group) cancel.getParent().getChildren().first();
	}

	private static List<String> lobbyNames() {
		List<String> names = new ArrayList<>();
		Group lobby = lobby();
		if (lobby != null)
			for (Actor line : lobby.getChildren())
				names.add(GameRun.textOf(((Group) line).getChildren().get(2)));
		return names;
	}

	private static Actor find(String text) {
		return find(a -> text.equals(GameRun.textOf(a)));
	}

	/** The visible actor that passes the test, on the render thread. */
	private static Actor find(java.util.function.Predicate<Actor> test) {
		return run.stage() == null ? null : GameRun.find(run.stage().getRoot(), test);
	}

	private static <T> T gl(Supplier<T> value) throws InterruptedException {
		AtomicReference<T> result = new AtomicReference<>();
		// result is read once post returns, so post must block until the supplier has run on the
		// render thread.
		run.device.post(() -> result.set(value.get()));
		return result.get();
	}

	private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Fails with the description after 60 seconds.
		assertTrue(what, run.device.waitUntil(condition, 60000));
	}

	private static Object field(Object of, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, so the
		// field must be declared there.
		Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}
}
