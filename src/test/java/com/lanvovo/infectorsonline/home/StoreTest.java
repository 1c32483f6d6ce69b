/*
 * Drives the store popup against an in-process GameServer with a new player, whose ads always have
 * a rewarded video loaded and whose billing fails every purchase unless paid is set. Tests run in
 * name order and carry balances forward: coins go from 1000 to 2000, gems from 100 to 90 and 70,
 * back to 100 in d_, and to 650 in f_. Server fields are edited inside synchronized(server) and
 * pulled with refresh, while sync proves that no request from the screen was served.
 */
package com.lanvovo.infectorsonline.home;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.lanvovo.infectorsonline.GameRun;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.engine.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.server.GameServer;

/**
 * The store's jobs, in one game run of a new player (1000 coins, 100 gems, 5 lives), with a
 * rewarded video always loaded and the billing stand-in, which answers unpaid unless a test says
 * paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest extends HomeRun {
	/**
	 * Static so f_ can switch paid on the very instance handed to start.
	 */
	static final Billing billing = new Billing();

	/** The billing stand-in, which a test may switch to paid. */
	static class Billing extends PurchaseManagerGoogleBilling {
		/**
		 * Volatile because the test thread sets it and the purchase runs on another thread.
		 */
		volatile boolean paid;

		Billing() {
			// The shown base constructor does nothing with its Activity.
			super(null);
		}

		@Override
		public void purchase(String identifier) {
			if (!paid) {
				// Unpaid purchases go to the base class, which reports an error to the observer.
				super.purchase(identifier);
				return;
			}
			Transaction t = new Transaction();
			t.setIdentifier(identifier);
			t.setPurchaseTime(new Date());
			// The observer was set by install; a paid purchase hands it a transaction for the
			// identifier.
			observer.handlePurchase(t);
		}
	}

	/** A rewarded video that is always loaded and, when shown, rewards and closes from another thread. */
	static class Ads implements AdService {
		/**
		 * Volatile because it is set through the game and read on the thread showRewarded starts.
		 */
		volatile AdRewardedListener listener;

		public void showBanner() {}
		public void hideBanner() {}
		public void showInterstitial() {}
		public boolean isBannerVisible() { return false; }
		public boolean isBannerLoaded() { return false; }
		public boolean isInterstitialLoaded() { return false; }
		public boolean isRewardedLoaded() { return true; }
		public void setAdRewardedListener(AdRewardedListener l) { listener = l; }

		public void showRewarded() {
			// Reward and close arrive off the game's thread, and the game must cope with that.
			new Thread(() -> {
				listener.onReward(1, "life");
				listener.onClosed();
			}).start();
		}
	}

	@BeforeClass
	public static void startStore() throws Exception {
		GameServer s = new GameServer(0);
		s.setAiWait(600000);
		s.start();
		start(s, new Ads(), billing, null);
		// Waits for the 100 gems label so the player has loaded before any test starts.
		waitHomeLabel("100");
	}

	/** The "+" of the lives (0), coins (1) and gems (2) gauges. */
	static void tapPlus(int gauge) throws Exception {
		List<Actor> plus = new ArrayList<>();
		// The plus buttons come in the order lives, coins, gems.
		run.device.post(() -> plus.addAll(all(home().getWindow(), a -> a instanceof ImageButton && shows("btn_add_n").test(a))));
		tap(plus.get(gauge));
		waitStatus("storePopup", "Show");
	}

	static void assertTab(String tab) throws Exception {
		for (String t : new String[] {"Coins", "Gems", "Lives"})
			assertEquals(t, t.equals(tab), ((ImageTextButton) top(t, a -> a instanceof ImageTextButton && t.equals(GameRun.textOf(a)))).isChecked());
	}

	/** The store's offer button: 0-2 coins, 3-5 gems, 6 refill, 7 video. */
	static void tapOffer(int offer) throws Exception {
		// Excludes the tab buttons, which are also ImageTextButtons.
		tap(top("offer " + offer, a -> a instanceof ImageTextButton && Integer.valueOf(offer).equals(a.getUserObject()) && !GameRun.textOf(a).matches("Coins|Gems|Lives")));
	}

	/** One more round trip of the home screen's calls, after any request sent before it. */
	static void sync() throws Exception {
		// Another get_player after any request the screen sent, so idle waits for them to be
		// answered.
		run.device.post(() -> home().sendGetPlayer());
		idle();
	}

	static void setLives(int lives, long lostMillisAgo) throws Exception {
		synchronized (server) {
			me().lives = lives;
			// A negative age stores 0 for no pending loss; otherwise the life was lost that many
			// milliseconds ago.
			me().lifeLost = lostMillisAgo < 0 ? 0 : System.currentTimeMillis() - lostMillisAgo;
		}
		refresh(lives + " lives", () -> Player.get().getLives() == lives);
	}

	@Test
	public void a_storeOpensOnItsTabFromEachEntryPoint() throws Exception {
		String[] tabs = {"Lives", "Coins", "Gems"};
		// Gauges are opened in the order 0, 2, 1, so Coins is the last tab opened.
		for (int gauge : new int[] {0, 2, 1}) {
			tapPlus(gauge);
			assertTab(tabs[gauge]);
			close("storePopup", true);
		}
		// the shop button keeps the last tab
		tap(top("the shop", a -> a instanceof ImageButton && shows("menu_icon_store_n").test(a)));
		waitStatus("storePopup", "Show");
		assertTab("Coins");
		close("storePopup", true);

		// With 0 lives, START opens the store on the Lives tab instead of the room.
		setLives(0, 0);
		run.tap("START");
		waitStatus("storePopup", "Show");
		assertTab("Lives");
		assertEquals("Hide", status("roomPopup"));
		close("storePopup", true);
		// Restores 5 lives with no pending loss for later tests.
		setLives(5, -1);
	}

	@Test
	public void b_coinsBoughtWithGemsRefreshTheBalance() throws Exception {
		tapPlus(1);
		// Offer 0 trades 10 gems for 1000 coins: 1000 to 2000 coins and 100 to 90 gems.
		tapOffer(0);
		run.waitUntil("stored", () -> me().coins == 2000 && me().gems == 90);
		waitHomeLabel("2000");
		waitHomeLabel("90");
		close("storePopup", true);
	}

	@Test
	public void c_livesRefilledWithGems() throws Exception {
		setLives(2, 60000);
		tapPlus(0);
		top("lives now", a -> "2 / 5".equals(GameRun.textOf(a)));
		tapOffer(6);
		// The refill costs 20 gems (90 to 70) and fills lives to 5.
		run.waitUntil("stored", () -> me().lives == 5 && me().gems == 70);
		waitHomeLabel("5");
		waitHomeLabel("70");
		close("storePopup", true);
	}

	@Test
	public void d_tooFewGemsOpensTheMessageAndSendsNothing() throws Exception {
		synchronized (server) {
			me().gems = 5;
		}
		// The client now believes 5 gems, fewer than the 10 that offer 0 costs.
		refresh("5 gems", () -> Player.get().getGems() == 5);
		synchronized (server) {
			// credited on the server only: a request the store sent would be served
			me().gems = 100;
		}
		tapPlus(1);
		tapOffer(0);
		waitStatus("messagePopup", "Show");
		top("the message", a -> "Not enough gems".equals(GameRun.textOf(a)));
		sync();
		// Coins are still at the 2000 that b_ left, and gems at the 100 credited on the server.
		assertEquals(2000, me().coins);
		assertEquals(100, me().gems);
		run.tap("Ok");
		waitStatus("messagePopup", "Hide");
		close("storePopup", true);
	}

	@Test
	public void e_unpaidGemPurchaseChangesNothingAndSaysSo() throws Exception {
		waitHomeLabel("100");
		tapPlus(2);
		// Offer 3 is a gem pack; while unpaid, billing answers with an error.
		tapOffer(3);
		waitStatus("messagePopup", "Show");
		top("the message", a -> "Purchase failed".equals(GameRun.textOf(a)));
		sync();
		assertEquals(100, me().gems);
		run.tap("Ok");
		waitStatus("messagePopup", "Hide");
		close("storePopup", true);
	}

	@Test
	public void f_paidGemPurchaseCreditsTheGems() throws Exception {
		billing.paid = true;
		try {
			tapPlus(2);
			tapOffer(4);
			// Offer 4 credits 550 gems: 100 to 650.
			run.waitUntil("stored", () -> me().gems == 650);
			waitHomeLabel("650");
			close("storePopup", true);
		} finally {
			// Reset even on failure, so later tests buy unpaid again.
			billing.paid = false;
		}
	}

	@Test
	public void g_rewardedVideoGrantsALife() throws Exception {
		setLives(3, 60000);
		tapPlus(0);
		// Offer 7 plays the video, which rewards one life (3 to 4) and leaves gems untouched.
		tapOffer(7);
		run.waitUntil("stored", () -> me().lives == 4);
		waitHomeLabel("4");
		top("lives now", a -> "4 / 5".equals(GameRun.textOf(a)));
		assertEquals(650, me().gems);
		close("storePopup", true);
	}
}
