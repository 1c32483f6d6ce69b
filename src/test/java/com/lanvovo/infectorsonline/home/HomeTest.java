/*
 * Drives the home screen end to end against an in-process GameServer, in one game run shared by
 * every test of the class. The setup seeds the server with the tested player and twelve rivals,
 * then starts the game logged in as that player. Tests run in name order, and later ones build on
 * what earlier ones left, such as the renamed player, the equipped slots and the coin and gem
 * balances. Server fields are edited inside synchronized(server) and then pulled into the client
 * with refresh, while screen lookups and taps go through the inherited helpers.
 */
package com.lanvovo.infectorsonline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lanvovo.infectorsonline.GameRun;
import com.lanvovo.infectorsonline.data.DB;
import com.lanvovo.infectorsonline.engine.Player;
import com.lanvovo.infectorsonline.util.SpecificHandler;

import io.socket.client.Socket;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.GameServer;
import standin.server.Player.Item;

/**
 * The home screen's jobs, in one game run: a player with 1234 trophies, 3 lives, two equipped
 * items (spores can evolve) and 12 players above it in the ranking.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest extends HomeRun {
	/**
	 * Login id used to create and fetch the player on the server; the display name is set
	 * separately below.
	 */
	static final String ME = "phometester";

	@BeforeClass
	public static void startHome() throws Exception {
		GameServer s = new GameServer(0);
		s.setAiWait(600000);
		s.start();
		server = s;
		// A second client creates the player and the rivals through the game's own get_player
		// call, so they exist on the server before their fields are edited.
		Socket other = GameRun.client(server);
		GameRun.call(other, "get_player", ME);
		for (int i = 1; i <= 12; i++) {
			GameRun.call(other, "get_player", "rival" + i);
			synchronized (s) {
				// Rivals get 5001 to 5012 trophies, all above 1234, so the tested player ranks
				// 13th and rival12 (5012) heads the ranking that f_ checks.
				s.player("rival" + i).trophies = 5000 + i;
			}
		}
		other.close();
		synchronized (s) {
			standin.server.Player p = s.player(ME);
			p.name = "Alice";
			p.trophies = 1234;
			p.lives = 3;
			// Life lost ten minutes ago; b_ expects the next-life countdown to read between 19:00
			// and 20:00.
			p.lifeLost = System.currentTimeMillis() - 10 * 60000;
			p.coins = 4321;
			p.gems = 77;
			// Item(id, level, amount): item 0 at level 2 with 1 copy, item 1 (spores) at level 3
			// with 16 copies.
			p.items.add(new Item(0, 2, 1));
			p.items.add(new Item(1, 3, 16));
			// equiped holds the slot index; h_ shows -1 for an item that left its slot.
			p.items.get(0).equiped = 0;
			p.items.get(1).equiped = 1;
		}
		// Unlike StoreTest, which passes null to start a new player, this run logs in as ME, with
		// no ads or billing.
		start(s, null, null, ME);
	}

	/** The four equip slots of the home screen, in order. */
	static List<Actor> homeSlots() {
		// A slot is an Image with a listener that comes first among four siblings; g_ reads
		// sibling 2 as the level label and sibling 3 as the evolve notice.
		return all(home().getWindow(), a -> a instanceof Image && a.getListeners().size > 0 && a.getParent().getChildren().size == 4 && a.getParent().getChildren().first() == a);
	}

	/** The item tile of the items popup showing this icon. */
	static Actor itemButton(String icon) throws InterruptedException {
		// The user object sets the popup's tiles apart from other ImageButtons showing the same
		// icon.
		return top(icon, a -> a instanceof ImageButton && shows(icon).test(a) && a.getUserObject() != null);
	}

	static void openItems() throws Exception {
		List<Actor> slots = new ArrayList<>();
		// The lookup runs through device.post, and the next line reads the list at once; slot 0
		// opens the items popup.
		run.device.post(() -> slots.addAll(homeSlots()));
		tap(slots.get(0));
		waitStatus("itemsPopup", "Show");
	}

	@Test
	public void a_enjoyingPromptOpensAt250TrophiesOnceAndYesAsksForAReview() throws Exception {
		// a_ runs first because 1234 trophies is past the 250 mark, so the enjoying prompt is
		// already up once the run starts.
		waitStatus("messagePopup", "Show");
		top("the prompt", a -> "Enjoying".equals(GameRun.textOf(a)));
		top("the question", a -> "Are you enjoying Infectors?".equals(GameRun.textOf(a)));
		// The like250 flag is read with default true; false means the prompt stored that it has
		// asked.
		assertFalse("asked once: stored as asked", DB.getInstance().get("like250", true));
		run.tap("Yes");
		// Lets frames pass so the first popup can close before the review prompt is awaited.
		run.device.frames(60);
		waitStatus("messagePopup", "Show");
		top("the review prompt", a -> "Review?".equals(GameRun.textOf(a)));
		run.tap("No");
		waitStatus("messagePopup", "Hide");
	}

	@Test
	public void b_headerShowsWhatTheServerSent() throws Exception {
		// Trophies show with a space as thousands separator (1234 as "1 234"), while coins show as
		// "4321".
		for (String text : new String[] {"Alice", "1 234", "5", "Player", "3", "4321", "77"})
			waitHomeLabel(text);
		// Ten minutes after the loss, the remaining time must fall in the 19:00 to 20:00 window.
		run.waitUntil("countdown to the next life", () -> !all(home().getWindow(), a -> a instanceof Label && GameRun.textOf(a).matches("19:[0-5]\\d|20:00")).isEmpty());
		List<Actor> tier = new ArrayList<>();
		run.device.post(() -> tier.addAll(all(home().getWindow(), a -> region(a) != null && region(a).name.startsWith("icon_level"))));
		// Both tier icons must use region index 2.
		assertEquals(2, tier.size());
		for (Actor a : tier)
			assertEquals(region(a).name, 2, region(a).index);
	}

	@Test
	public void c_renameSendsAValidNameAndAsksAgainAfterAnInvalidOne() throws Exception {
		// Only the name label whose parent has a listener is the tappable one.
		Actor name = top("the name", a -> a instanceof Label && "Alice".equals(GameRun.textOf(a)) && a.getParent().getListeners().size > 0);
		// The text input answer is queued before the tap opens the input.
		run.device.answerTextInput("Bobby");
		tap(name);
		run.waitUntil("stored name", () -> "Bobby".equals(me().name));
		waitHomeLabel("Bobby");

		// "Al" is rejected; after Ok the input opens again and takes the queued "Carla".
		run.device.answerTextInput("Al");
		tap(name);
		waitStatus("messagePopup", "Show");
		top("the invalid name message", a -> "Invalid".equals(GameRun.textOf(a)));
		run.device.answerTextInput("Carla");
		run.tap("Ok");
		waitStatus("messagePopup", "Hide");
		run.waitUntil("stored name", () -> "Carla".equals(me().name));
		waitHomeLabel("Carla");
	}

	@Test
	public void d_colourPickSendsAndHighlightsButTheCurrentOneSendsNothing() throws Exception {
		ImageButton leaf = (ImageButton) top("the leaf rune", a -> a instanceof ImageButton && shows("rune_leaf").test(a));
		ImageButton water = (ImageButton) top("the water rune", a -> a instanceof ImageButton && shows("rune_water").test(a));
		tap(leaf);
		// The leaf rune stands for colour 2, and the picked rune is scaled to 1.5 while the others
		// stay at 1.
		run.waitUntil("stored colour", () -> me().color == 2);
		run.waitUntil("highlight", () -> leaf.getImage().getScaleX() == 1.5f && water.getImage().getScaleX() == 1f);

		synchronized (server) {
			// Changed on the server behind the client's back, so the client still believes colour
			// 2 is current.
			me().color = 3;
		}
		// Tapping the rune the client already holds must send nothing.
		tap(leaf);
		ImageButton day = (ImageButton) top("the day rune", a -> a instanceof ImageButton && shows("rune_day").test(a));
		// Had the tap sent colour 2, this fetch (sent after it) would bring 2 back.
		refresh("the server's colour 3", () -> day.getImage().getScaleX() == 1.5f);
		// The server still holds 3, so the second tap was not sent.
		assertEquals(3, me().color);
	}

	@Test
	public void e_gameTypePicksTheRoomStartOpens() throws Exception {
		// The button text starts with a space.
		run.tap(" 3 Players");
		// The radio for 3 players carries user object 2.
		ImageButton radio = (ImageButton) top("the 3 players radio", a -> a instanceof ImageButton && Integer.valueOf(2).equals(a.getUserObject()));
		assertTrue(radio.isChecked());
		run.tap("START");
		waitStatus("roomPopup", "Show");
		top("the room title", a -> "3 Players".equals(GameRun.textOf(a)));
		String name = Player.get().getName();
		// My name must show outside the home window, that is, in the room popup.
		run.waitUntil("my row in the room", () -> !all(run.stage().getRoot(), a -> name.equals(GameRun.textOf(a)) && !isHomeChild(a)).isEmpty());
		Socket other = GameRun.client(server);
		GameRun.call(other, "get_player", "rival1");
		// A second client as rival1 asks for a vs2 room; the room it gets lists my id, so the game
		// queued for that room type.
		String room = GameRun.call(other, "ask_room", "vs2")[0].toString();
		assertTrue(room, room.contains(Player.get().getId()));
		// Leaves the room so no match stays pending for later tests.
		GameRun.call(other, "cancel_room");
		other.close();
		run.tap("Cancel");
		waitStatus("roomPopup", "Hide");
	}

	static boolean isHomeChild(Actor a) {
		// Walks up the parents to tell home actors from popup actors that show the same text.
		for (Actor p = a; p != null; p = p.getParent())
			if (p == home().getWindow())
				return true;
		return false;
	}

	@Test
	public void f_rankingHighlightsAndScrollsToMyRow() throws Exception {
		ScrollPane pane = (ScrollPane) top("the ranking", a -> a instanceof ScrollPane && isHomeChild(a));
		Table list = (Table) pane.getActor();
		List<Table> rows = new ArrayList<>();
		// Waits for 12 rivals plus me, since the list fills only after the server answers.
		run.waitUntil("13 rows", () -> {
			rows.clear();
			for (Actor a : list.getChildren())
				if (a instanceof Table)
					rows.add((Table) a);
			return rows.size() == 13;
		});
		// Child 4 of a row is trophies and child 2 the name; row 0 is rival12 with 5012.
		assertEquals("5 012", GameRun.textOf(rows.get(0).getChildren().get(4)));
		assertEquals(Player.get().getName(), GameRun.textOf(rows.get(12).getChildren().get(2)));
		for (int i = 0; i < 13; i++)
			assertEquals("highlight of row " + i, i == 12, rows.get(i).getBackground() != null);
		Table mine = rows.get(12);
		run.waitUntil("my row in view", () -> {
			// Converts my row's middle into the pane's coordinates; a y inside the pane's height
			// with a positive scroll means the pane scrolled to show it.
			Vector2 v = mine.localToAscendantCoordinates(pane, new Vector2(0, mine.getHeight() / 2));
			return pane.getScrollY() > 0 && v.y > 0 && v.y < pane.getHeight();
		});
	}

	@Test
	public void g_evolveBadgeShowsWhenAnItemCanEvolve() throws Exception {
		List<Actor> slots = new ArrayList<>();
		run.device.post(() -> slots.addAll(homeSlots()));
		// spores (level 3, 16 copies) can evolve: the notice instead of its level
		assertTrue(slots.get(1).getParent().getChildren().get(3).isVisible());
		assertFalse(slots.get(1).getParent().getChildren().get(2).isVisible());
		assertFalse(slots.get(0).getParent().getChildren().get(3).isVisible());
		assertEquals("2", GameRun.textOf(slots.get(0).getParent().getChildren().get(2)));
		openItems();
		assertTrue(itemButton("spores_n").getParent().getChildren().get(3).isVisible());
		assertFalse(itemButton("nutrition_n").getParent().getChildren().get(3).isVisible());
		close("itemsPopup", true);
	}

	@Test
	public void h_equipPutsAnOwnedItemInASlotAndTheSlotsItemLeaves() throws Exception {
		synchronized (server) {
			// Item 5 (shield) at level 1 with no copies, added on the server only.
			me().items.add(new Item(5, 1, 0));
		}
		refresh("shield owned", () -> Player.get().getItems().size() == 3);
		openItems();
		tap(itemButton("shield_n"));
		waitStatus("itemsPopup.itemDetailPopup", "Show");
		top("the shield's detail", a -> "Level: 1".equals(GameRun.textOf(a)));
		// Inside the detail popup, the Image with user object 0 is slot 0.
		tap(top("slot 0", a -> a instanceof Image && Integer.valueOf(0).equals(a.getUserObject())));
		// The shield takes slot 0, item 0 leaves it (-1) and spores keeps slot 1.
		run.waitUntil("stored slots", () -> me().item(5).equiped == 0 && me().item(0).equiped == -1 && me().item(1).equiped == 1);
		// Empty slots show the status_icon_bg region.
		List<String> icons = List.of("shield_n", "spores_n", "status_icon_bg", "status_icon_bg");
		run.waitUntil("home slots", () -> homeSlots().stream().map(a -> region(a).name).collect(Collectors.toList()).equals(icons));
		close("itemsPopup", true);
	}

	@Test
	public void i_itemDetailBuysACopyWithGemsAndEvolvesWithCoins() throws Exception {
		openItems();
		tap(itemButton("spores_n"));
		waitStatus("itemsPopup.itemDetailPopup", "Show");
		run.tap(" 1 x 10");
		// One copy for 10 gems: 77 to 67 gems and 16 to 17 copies.
		run.waitUntil("bought", () -> me().gems == 67 && me().item(1).amount == 17);
		// Reads as 17 copies of 16 needed and an evolve price of 1600 coins.
		run.waitUntil("the detail shows it", () -> !all(run.stage().getRoot(), a -> "17 / 16\n1600".equals(GameRun.textOf(a))).isEmpty());
		run.tap("Evolve");
		// 4321 - 1600 = 2721 coins; evolving uses 16 of the 17 copies, leaving 1, and raises the
		// level to 4.
		run.waitUntil("evolved", () -> me().coins == 2721 && me().item(1).level == 4 && me().item(1).amount == 1);
		waitHomeLabel("2721");
		waitHomeLabel("67");
		run.waitUntil("level 4 on the slot", () -> "4".equals(GameRun.textOf(homeSlots().get(1).getParent().getChildren().get(2))));
		close("itemsPopup", true);
	}

	@Test
	public void j_itemDetailRefusesBuyAndEvolveWhenMoneyIsShort() throws Exception {
		synchronized (server) {
			me().gems = 5;
			me().coins = 0;
			// 25 copies are enough to evolve, so only money can block buy and evolve.
			me().item(1).amount = 25;
		}
		// The client now believes 5 gems and 0 coins, too few for either action.
		refresh("5 gems, no coins", () -> Player.get().getGems() == 5 && Player.get().getCoins() == 0);
		synchronized (server) {
			// credited on the server only: a request the screen sent would be served
			me().gems = 500;
			me().coins = 50000;
		}
		openItems();
		tap(itemButton("spores_n"));
		waitStatus("itemsPopup.itemDetailPopup", "Show");
		run.tap(" 1 x 10");
		run.tap("Evolve");
		// One more fetch after both taps; the unchanged server values then show neither request
		// was sent.
		refresh("500 gems", () -> Player.get().getGems() == 500);
		synchronized (server) {
			assertEquals(500, me().gems);
			assertEquals(50000, me().coins);
			assertEquals(4, me().item(1).level);
			assertEquals(25, me().item(1).amount);
		}
		// false closes the popup by tapping the dark background instead of its X.
		close("itemsPopup", false);
	}

	@Test
	public void k_settingsSwitchesAreStoredWhereTheGameReadsThem() throws Exception {
		List<String> notified = new ArrayList<>();
		// Records the title of each notification the game schedules.
		run.game.setSpecificHandler(new SpecificHandler() {
			public void showNotification(String title, String description, long time) { notified.add(title); }
			public void cancelNotifications() {}
			public void openStore() {}
		});
		tap(top("settings", shows("menu_icon_setting_n")));
		waitStatus("settingPopup", "Show");
		List<Actor> switches = new ArrayList<>();
		// Each switch is a Table whose only child is its switch_point knob.
		run.device.post(() -> switches.addAll(all(run.stage().getRoot(), a -> a instanceof Table && ((Table) a).getChildren().size == 1 && shows("switch_point").test(((Table) a).getChildren().first()))));
		assertEquals(5, switches.size());
		String[] keys = {"sound", "music", "notif", "auto", "keep"};
		// The first three switches start on and the last two off, so round 0 flips each one and
		// round 1 flips them back.
		for (int round = 0; round < 2; round++) {
			for (Actor s : switches)
				tap(s);
			boolean on = round == 1;
			run.waitUntil("knobs", () -> {
				for (int i = 0; i < 5; i++)
					if (((Table) switches.get(i)).getChildren().first().getX() != ((i < 3) == on ? 41 : 0))
						return false;
				return true;
			});
			for (int i = 0; i < 5; i++)
				assertEquals(keys[i], (i < 3) == on, DB.getInstance().get(keys[i], i < 3));
			// lives are short: leaving the game schedules the lives notification only when on
			run.device.post(() -> {
				run.game.pause();
				run.game.resume();
			});
			assertEquals(on ? 1 : 0, notified.size());
		}
		close("settingPopup", true);
	}

	@Test
	public void l_languageSpinnerChangesTheTextsOfTheOpenScreens() throws Exception {
		tap(top("settings", shows("menu_icon_setting_n")));
		waitStatus("settingPopup", "Show");
		// The next language is Spanish, and the texts of the open home screen and popup change at
		// once.
		tap(top("next language", shows("setting_spin_next_n")));
		for (String text : new String[] {"TIENDA", "AJUSTES", "JUGAR", " 3 Jugadores"})
			waitHomeLabel(text);
		top("the popup's title", a -> "AJUSTES".equals(GameRun.textOf(a)) && !isHomeChild(a));
		top("the popup's label", a -> "Efectos de sonido".equals(GameRun.textOf(a)));
		top("the language", a -> "Espanol".equals(GameRun.textOf(a)));
		tap(top("previous language", shows("setting_spin_prev_n")));
		waitHomeLabel("SHOP");
		top("the popup's label", a -> "Sound FX".equals(GameRun.textOf(a)));
		close("settingPopup", true);
	}

	@Test
	public void m_openingAPopupPostsItsAnalyticsEvent() throws Exception {
		// Cleared so only hits from this tap count; reads lock the list because it is filled on
		// another thread.
		requests.clear();
		tap(top("settings", shows("menu_icon_setting_n")));
		run.waitUntil("the settings hit", () -> {
			synchronized (requests) {
				for (String r : requests)
					if (r.startsWith("POST https://www.google-analytics.com/collect ") && r.contains("t=event") && r.contains("ec=Popup") && r.contains("ea=Open") && r.contains("el=Settings"))
						return true;
				return false;
			}
		});
		waitStatus("settingPopup", "Show");
		close("settingPopup", true);
	}

	@Test
	public void n_popupsCloseWithTheirXAndTheDarkBackground() throws Exception {
		// Each pair gives a popup's status name and the home icon that opens it; after h_ the
		// shield shows in slot 0, which opens the items popup.
		String[][] popups = {{"settingPopup", "menu_icon_setting_n"}, {"storePopup", "menu_icon_store_n"}, {"itemsPopup", "shield_n"}};
		for (String[] p : popups) {
			for (int way = 0; way < 2; way++) {
				tap(top(p[1], a -> shows(p[1]).test(a) && isHomeChild(a)));
				waitStatus(p[0], "Show");
				// Way 0 closes with the X, way 1 with the dark background.
				close(p[0], way == 0);
			}
		}
	}

	@Test
	public void o_anItemEvolvedToTheTopLevelShowsItsDetail() throws Exception {
		synchronized (server) {
			// Item 0 at level 9 with 100 copies and enough coins to evolve once more.
			me().coins = 200000;
			me().item(0).level = 9;
			me().item(0).amount = 100;
		}
		refresh("nutrition at level 9", () -> Player.get().getCoins() == 200000);
		openItems();
		tap(itemButton("nutrition_n"));
		waitStatus("itemsPopup.itemDetailPopup", "Show");
		run.tap("Evolve");
		run.waitUntil("evolved", () -> Player.get().getItems().stream().anyMatch(i -> i.getId() == 0 && i.getLevel() == 10));
		// Reaching level 10 hides the detail, and opening it again shows the top level.
		waitStatus("itemsPopup.itemDetailPopup", "Hide");
		tap(itemButton("nutrition_n"));
		waitStatus("itemsPopup.itemDetailPopup", "Show");
		top("the top level", a -> "Level: 10".equals(GameRun.textOf(a)));
		close("itemsPopup", false);
	}
}
