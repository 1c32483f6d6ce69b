/*
 * Robolectric tests that build AndroidLauncher through its whole lifecycle, run the main looper so
 * work posted during setup happens, and then reach the game through the fragment's application
 * listener. They cover the banner's slide animations, interstitial and rewarded reloads, retried
 * ad loads, the lives reminder alarm and notification around pause and resume, the store link and
 * activity results. The ad load failure count is static, so each test that sets it relies on the
 * reset that runs after every test.
 */
package com.lanvovo.infectorsonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.data.DB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's start and the platform services AndroidLauncher, SpecificAdapter and NotificationShow
 * offer the game, in the Android host with the ads and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
	private AndroidLauncher launcher;

	private InfectorsOnline start() {
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// Work posted to the main thread during setup runs here, before the fragment's game is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return (InfectorsOnline) fragment().getApplicationListener();
	}

	private GameFragment fragment() {
		return (GameFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.gameView);
	}

	@After
	public void loadsAnswerAgain() {
		// The count is static; left set, it would make the ad loads of later tests fail too.
		MobileAds.failingLoads = 0;
	}

	@Test
	public void startsTheGameInItsFragment() {
		InfectorsOnline game = start();

		assertNotNull(fragment().getView());
		// The activity itself serves as the game's AdService.
		assertSame(launcher, game.getAdService());
		assertTrue(game.getPurchaseManager() instanceof PurchaseManagerGoogleBilling);
		assertSame(game.getPurchaseManager(), PurchaseSystem.getManager());
	}

	/** The vertical offset an animation gives at its start, as a share of the view's height. */
	private static float startOffset(Animation animation) {
		// A 100 by 100 view and parent make the matrix translation 100 times the share, which the
		// return divides back out.
		animation.initialize(100, 100, 100, 100);
		Transformation transformation = new Transformation();
		// A start time below zero means the animation has not started yet, so time 0 is asked for
		// instead.
		animation.getTransformation(animation.getStartTime() < 0 ? 0 : animation.getStartTime(), transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y] / 100f;
	}

	@Test
	public void bannerSlidesInAndOut() {
		start();
		AdView adView = launcher.findViewById(R.id.adView);
		assertTrue(launcher.isBannerLoaded());
		assertEquals(View.GONE, adView.getVisibility());

		launcher.showBanner();
		assertTrue(launcher.isBannerVisible());
		assertEquals(View.VISIBLE, adView.getVisibility());
		// Sliding in starts one full banner height below its place.
		assertEquals(1f, startOffset(adView.getAnimation()), 0.01f);

		launcher.hideBanner();
		assertFalse(launcher.isBannerVisible());
		assertEquals(View.GONE, adView.getVisibility());
		// Sliding out starts at the banner's own place, offset 0.
		assertEquals(0f, startOffset(adView.getAnimation()), 0.01f);
	}

	/** Asks as the game does, from its own thread: the answer is read on the UI thread. */
	private boolean interstitialLoadedFromGame() throws InterruptedException {
		final AtomicBoolean loaded = new AtomicBoolean();
		// The query runs on a second thread, as the game's would, and the looper is idled only
		// after it returns.
		Thread game = new Thread(() -> loaded.set(launcher.isInterstitialLoaded()));
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
		return loaded.get();
	}

	@Test
	public void interstitialShowsAndTheNextOneLoads() throws Exception {
		start();
		// The first answer is false and the next, after the looper has run once, is true.
		assertFalse(interstitialLoadedFromGame());
		assertTrue(interstitialLoadedFromGame());

		Field field = AndroidLauncher.class.getDeclaredField("interstitialAd");
		field.setAccessible(true);
		InterstitialAd interstitialAd = (InterstitialAd) field.get(launcher);
		launcher.showInterstitial();
		// Showing the interstitial uses it up; the reload runs only once the looper idles.
		assertFalse(interstitialAd.isLoaded());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(interstitialAd.isLoaded());
	}

	@Test
	public void rewardedAdDeliversItsReward() {
		start();
		assertTrue(launcher.isRewardedLoaded());
		final ArrayList<String> events = new ArrayList<>();
		launcher.setAdRewardedListener(new AdService.AdRewardedListener() {
			@Override
			public void onReward(int amount, String type) {
				events.add(amount + " " + type);
			}

			@Override
			public void onClosed() {
				events.add("closed");
			}
		});
		launcher.showRewarded();
		// Reward and close both arrive during showRewarded, in that order.
		assertEquals("[1 life, closed]", events.toString());
		// The next ad loads as the shown one closes, so the game can offer it again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isRewardedLoaded());
		launcher.showRewarded();
		assertEquals("[1 life, closed, 1 life, closed]", events.toString());
	}

	@Test
	public void failedLoadsAreTriedOnceMore() {
		MobileAds.failingLoads = 100;
		start();
		// Banner, interstitial and rewarded ad: a first load and one more each.
		assertEquals(94, MobileAds.failingLoads);
		assertFalse(launcher.isBannerLoaded());
		assertFalse(launcher.isRewardedLoaded());
	}

	@Test
	public void livesReminderIsScheduledShownAndWithdrawn() {
		InfectorsOnline game = start();
		AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);

		// A lives time already past counts as full lives, so pausing schedules no alarm.
		DB.getInstance().set("5lives", String.valueOf(System.currentTimeMillis() - 1000));
		game.pause();
		assertNull("lives are full", shadowAlarms.getNextScheduledAlarm());

		// One hour ahead means lives are still regenerating, but the off switch under "notif"
		// still blocks the alarm.
		DB.getInstance().set("5lives", String.valueOf(System.currentTimeMillis() + 3600000));
		DB.getInstance().set("notif", false);
		game.pause();
		assertNull("notifications are off", shadowAlarms.getNextScheduledAlarm());

		DB.getInstance().set("notif", true);
		game.pause();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm uses elapsed time and wakes the device.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The intent the alarm holds is handed straight to the receiver, which posts notification
		// 10.
		new NotificationShow().onReceive(launcher, fired);
		NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(10);
		assertEquals("Lives recovered", notification.extras.getString(Notification.EXTRA_TITLE));

		// Resuming cancels the pending alarm and clears the shown notification.
		game.resume();
		assertNull(shadowAlarms.getNextScheduledAlarm());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void storeLinkOpensTheStorePage() {
		start().openStore();

		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().contains("store/apps/details?id="));
	}

	@Test
	public void activityResultsReachTheFragment() throws Exception {
		start();
		final int[] received = new int[2];
		fragment().addAndroidEventListener(new AndroidEventListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				received[0] = requestCode;
				received[1] = resultCode;
			}
		});
		// The method is looked up by reflection, since the test cannot call it directly.
		Method onActivityResult = AndroidLauncher.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		onActivityResult.setAccessible(true);
		// A result code of -1 is Activity.RESULT_OK, and it must reach the fragment's listener
		// unchanged.
		onActivityResult.invoke(launcher, 1001, -1, new Intent());

		assertEquals(1001, received[0]);
		assertEquals(-1, received[1]);
	}
}
