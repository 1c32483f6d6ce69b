/*
 * Reports screen views, events and exceptions as Measurement Protocol hits to the Google Analytics
 * collect endpoint. A lazily made singleton feeds all three through send, which adds shared device
 * and app fields. A static flag marks the first hit after startup or after end with sc=start, and
 * end sends sc=end and resets it. The client id is a random long kept in preferences. Each hit is
 * posted from its own thread, and only failures are logged.
 */
package com.lanvovo.infectorsonline.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpParametersUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GA {
	private static final String trakingId = "YOUR_TRACKING_ID";
	private static final String appName = "Infectors - Online";
	public static final String appVersion = "0.2.11";
	public static final int appBuild = 15;
	private static final String url = "https://www.google-analytics.com/collect";

	private static long _cid;

	private static GA instance;
	/**
	 * 0 means not loaded: a stored id is read once, otherwise a random one is saved and flushed so
	 * later runs reuse it; Gdx.app must be ready.
	 */
	private static long getCID() {
		if (_cid == 0) {
			Preferences preferences = Gdx.app.getPreferences("info.general");
			if (preferences.contains("cid")) {
				_cid = preferences.getLong("cid");
			} else {
				Random r = new Random();
				_cid = r.nextLong();
				preferences.putLong("cid", _cid);
				preferences.flush();
			}
		}
		return _cid;
	}

	public static GA getInstance() {
		if (instance == null) instance = new GA();
		return instance;
	}

	private GA() { getCID(); }

	public void screenView(String title) {
		send(Type.ScreenView, title, null, null, null, 0, null, false);
	}

	public void event(String title, String category, String action, String label, float value) {
		send(Type.Event, title, category, action, label, value, null, false);
	}

	public void exception(String title, Exception exception, boolean fatal) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);

		send(Type.Exception, title, null, null, null, 0, sw.toString(), fatal);
	}

	/**
	 * True until send opens a session, and true again after end closes it.
	 */
	private static boolean first = true;
	private void send(Type type, String title, String category, String action, String label, float value, String stacktrace, boolean fatal) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("v", "1");
		switch (type) {
			case Event:
				para.put("t", "event");
				break;
			case Exception:
				para.put("t", "exception");
				break;

			case ScreenView:
			default:
				para.put("t", "screenview");
				break;
		}
		para.put("tid", trakingId);
		// Sent as signed decimal text, so it can begin with a minus sign.
		para.put("cid", getCID() + "");
		if (first) {
			first = false;
			para.put("sc", "start");
		}
		para.put("ds", Gdx.app.getType().name());
		// Screen size as width x height, such as 1080x1920.
		para.put("sr", Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
		para.put("ul", Locale.getDefault().getLanguage());
		para.put("dh", appName);

		para.put("an", appName);
		para.put("av", appVersion);

		para.put("cd", title);

		if (category != null) para.put("ec", category);
		if (action != null) para.put("ea", action);
		if (label != null) para.put("el", label);
		// An event value of exactly 0 is left out of the hit.
		if (value != 0) para.put("ev", value + "");

		if (stacktrace != null) {
			para.put("exd", stacktrace);
			para.put("exf", (fatal?1:0) + "");
		}

		doRequest(para);
	}

	public void end() {
		// With no session open, end sends nothing.
		if (first) return;

		Map<String, String> para = new HashMap<String, String>();
		para.put("v", "1");
		para.put("t", "screenview");
		para.put("tid", trakingId);
		para.put("cid", getCID() + "");
		para.put("sc", "end");
		first = true;
		para.put("ds", Gdx.app.getType().name());
		para.put("sr", Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
		para.put("ul", Locale.getDefault().getLanguage());
		para.put("dh", appName);

		para.put("an", appName);
		para.put("av", appVersion);

		para.put("cd", "end");

		doRequest(para);
	}

	private void doRequest(final Map<String, String> para) {
		// Hits run on separate threads, so the order in which they arrive is not fixed.
		new Thread() {
			public void run() {
				Net.HttpRequest request = new Net.HttpRequest("POST");
				request.setUrl(url);
				// Parameters go out form-encoded, such as v=1&t=event&ec=...
				request.setContent(HttpParametersUtils.convertHttpParameters(para));
				Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
					}

					public void failed(Throwable t) {
						Gdx.app.log("ga", "failed");
					}

					public void cancelled() {
						Gdx.app.log("ga", "cancelled");
					}
				});
			}
		}.start();

	}


	public enum Type {
		ScreenView,
		Event,
		Exception;
	}
}
