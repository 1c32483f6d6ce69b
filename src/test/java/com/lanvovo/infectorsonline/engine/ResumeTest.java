/*
 * Checks that a restarted app goes back into its player's running match. The earlier run is played
 * over a raw socket: get an id, then ask for a vs1 room that an AI fills at once. The game then
 * starts with preferences holding that id and must open that room, with its cells, teams and
 * players, and Player.get() as the saved player. Counting "joined room" in the teed log before and
 * after shows no new room was joined.
 */
package com.lanvovo.infectorsonline.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lanvovo.infectorsonline.GameRun;
import com.lanvovo.infectorsonline.InfectorsOnline.Screens;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import io.socket.client.Socket;
import standin.server.GameServer;

/**
 * The app starts again while its player's match is still running on the server.
 */
public class ResumeTest {
	@Test
	public void aRunningMatchIsResumedOnItsRoom() throws Exception {
		ByteArrayOutputStream log = GameRun.teeOutput();
		GameServer server = new GameServer(0);
		server.setAiWait(0);
		server.start();
		// The app's last run: an id, then a 2 player room, which an AI fills at once.
		Socket last = GameRun.client(server);
		String id = GameRun.call(last, "get_id")[0].toString();
		JsonValue room = new JsonReader().parse(GameRun.call(last, "ask_room", "vs1")[0].toString());
		last.disconnect();
		// split drops trailing empty strings, so this is a piece count rather than a match count;
		// it is only compared with the same count taken later.
		int joined = log.toString().split("joined room").length;

		GameRun run = GameRun.start(server, GameRun.savedPreferences(id), null, null);
		run.waitFor(Screens.GAME);
		GameScreen screen = (GameScreen) run.game.getScreen();
		assertFalse(screen.isTutorial());
		Room resumed = screen.getRoom();
		// The comparisons run inside device.post, on the game's render thread.
		run.device.post(() -> {
			assertEquals(room.getString("_id"), resumed.getId());
			assertEquals(room.get("_cells").size, resumed.getCells().size());
			for (JsonValue c : room.get("_cells")) {
				Cell cell = null;
				for (Cell each : resumed.getCells())
					cell = each.getId() == c.getInt("_id") ? each : cell;
				assertEquals(c.getFloat("_x"), cell.getX(), 0.5f);
				assertEquals(c.getFloat("_y"), cell.getY(), 0.5f);
				assertEquals(c.get("_team").getInt("_id"), cell.getTeam().getId());
			}
			assertEquals(room.get("_players").size, resumed.getPlayers().size());
			for (JsonValue p : room.get("_players")) {
				Player player = resumed.getPlayer(p.getString("_id"));
				assertEquals(p.get("team").getInt("_id"), player.getTeam().getId());
				if (p.getString("_id").equals(id)) {
					assertSame(Player.get(), player);
					assertEquals(p.get("team").getInt("_id"), GameScreen.playerGroupId);
				}
			}
		});
		// No new matchmaking: the game is the running room's.
		assertEquals(joined, log.toString().split("joined room").length);
		run.stop();
	}
}
